/*
 * Opens the quiz SQLite database and fills it from a copy shipped in the app assets. onCreate and
 * onUpgrade only set flags. initializeDataBase opens the database so those callbacks can fire,
 * then acts on the flags. On first creation it creates the tables and overwrites the file with the
 * asset copy. On a version change it backs up the file, overwrites it, and carries score entries
 * and question display counts over from the backup. The DAO getters create each DAO once and cache
 * it.
 */
package at.bs.euro2016.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import at.bs.euro2016.util.Constants;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * The constructor replaces DB_PATH and OLD_DB_PATH with paths from the context; because they
     * are static, they hold whatever the last constructed helper set.
     */
    private static String DB_DIR = "/data/data/at.bs.euro2016/databases/";

    private static String DB_NAME = "euro2016.quiz.db";

    private static String DB_PATH = DB_DIR + DB_NAME;

    private static String OLD_DB_PATH = DB_DIR + "old_" + DB_NAME;

    /**
     * Raising this above the version stored in the file makes opening call onUpgrade, which
     * selects the copy-and-migrate branch of initializeDataBase.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Set by onCreate or onUpgrade during getWritableDatabase and read afterwards by
     * initializeDataBase; nothing resets them.
     */
    private boolean createDatabase = false;
    private boolean upgradeDatabase = false;

    private Dao<Category, Integer> categoryDao;
    private Dao<Question, Integer> questionDao;
    private Dao<ScoreEntry, Integer> highScoreDao;

    private Context mContext;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        mContext = context;
        File dbPath = mContext.getDatabasePath(DB_NAME);
        DB_PATH = dbPath.getAbsolutePath();
        OLD_DB_PATH = new File(dbPath.getParentFile(), "old_" + DB_NAME).getAbsolutePath();
    }

    public boolean initializeDataBase() throws SQLException {
        // Opening here is what fires onCreate or onUpgrade, so the flags are valid only after this
        // call; the method returns false when neither fired.
        getWritableDatabase();

        if(createDatabase) {
            TableUtils.createTable(getConnectionSource(), Category.class);
            TableUtils.createTable(getConnectionSource(), Question.class);
            TableUtils.createTable(getConnectionSource(), Answer.class);
            TableUtils.createTable(getConnectionSource(), ScoreEntry.class);
            try {
                copyDataBase();
                return true;
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
        else if(upgradeDatabase) {
            try {
                // The backup must come first, because copyDataBase overwrites DB_PATH and the
                // backup is then the only source of the saved scores and display counts.
                FileHelper.copyFile(DB_PATH, OLD_DB_PATH);
                copyDataBase();
                SQLiteDatabase oldDb = SQLiteDatabase.openDatabase(OLD_DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
                SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
                updateScoreEntries(oldDb, db);
                updateQuestionDisplayCount(oldDb, db);
                oldDb.close();
                db.close();
                boolean deletedOldFile = new File(OLD_DB_PATH).delete();
                Log.i(Constants.LOG_NAME, "Old db file deleted on db update: " + String.valueOf(deletedOldFile));
                return true;
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
        return false;
    }

    /**
     * Copies every scoreentry row from the backup into the new file by column position (0
     * scoremode, 1 date, 2 name, 4 score), so it depends on the old table's column order; ids are
     * not copied, so new ones are generated beside any rows the asset copy already holds.
     */
    private void updateScoreEntries(SQLiteDatabase oldDb, SQLiteDatabase db) {
        String table = "scoreentry";
        Cursor c = oldDb.query(table, null, null,null,null,null,null);
        if((c.getCount() > 0) && c.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                values.put("scoremode", c.getInt(0));
                values.put("date", c.getString(1));
                values.put("name", c.getString(2));
                values.put("score", c.getInt(4));
                db.insert(table, null, values);

            } while(c.moveToNext());
        }
        c.close();
        Log.i(Constants.LOG_NAME, "Upgraded ScoreEntries");
    }

    /**
     * Writes the displayCount of each question shown at least once in the backup onto the row with
     * the same id in the new file, so question ids must match between the two; questions with a
     * count of 0 keep the asset's value.
     */
    private void updateQuestionDisplayCount(SQLiteDatabase oldDb, SQLiteDatabase db) {
        String table = "question";
        String whereClause = "displayCount > 0";
        String columns[] = { "id", "displayCount" };
        Cursor c = oldDb.query(table, columns, whereClause,null,null,null,null);
        if((c.getCount() > 0) && c.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                int id = c.getInt(0);
                values.put("displayCount", c.getString(1));
                db.update(table, values, "id = " + String.valueOf(id), null);
            } while(c.moveToNext());
        }
        c.close();
        Log.i(Constants.LOG_NAME, "Upgraded ScoreEntries");
    }

    /**
     * Closes the helper before overwriting the file so no open connection points at the replaced
     * data, copies the asset stream into DB_PATH, then opens and closes the new file once through
     * the helper.
     */
    private void copyDataBase() throws IOException {
        close();
        FileHelper.copyFile(mContext.getAssets().open(DB_NAME), new FileOutputStream(DB_PATH));
        getWritableDatabase().close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        createDatabase = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        upgradeDatabase = true;
    }

    @Override
    public void onOpen(SQLiteDatabase sqLiteDatabase) {
        super.onOpen(sqLiteDatabase);
    }


    public Dao<Category, Integer> getCategoryDao() throws SQLException {
        if(categoryDao == null)
            categoryDao = getDao(Category.class);
        return categoryDao;
    }

    public Dao<Question, Integer> getQuestionDao() throws SQLException {
        if(questionDao == null)
            questionDao = getDao(Question.class);
        return questionDao;
    }

    /**
     * Builds a COUNT query for questions whose category_id equals c.id, runs it raw and parses the
     * single value; for a category with 12 questions the first row is ["12"], giving 12. Any
     * SQLException is printed and 0 is returned.
     */
    public long getQuestionCount(Category c) {
        long count = 0;

        try {
            Dao<Question, Integer> questionDao = getQuestionDao();
            QueryBuilder<Question, Integer> qb = questionDao.queryBuilder();
            qb.where().eq("category_id", c.id);
            qb.setCountOf(true);
            String s = qb.prepareStatementString();
            GenericRawResults<String[]> result = questionDao.queryRaw(s);
            List<String[]> resultList = result.getResults();
            String[] resultFirst = resultList.get(0);
            count = Long.parseLong(resultFirst[0]);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public Dao<ScoreEntry, Integer> getHighscoreDao() throws SQLException {
        if(highScoreDao == null) {
            highScoreDao = getDao(ScoreEntry.class);
        }
        return highScoreDao;
    }

}
