/*
 * Robolectric tests of the question database. The first start creates it with its categories,
 * questions and default settings. An upgrade from an older schema version keeps highscores and
 * question display counts. The SQL script parser joins statements that span lines. The first test
 * waits on the start screen's first-start dialog, and the second builds the database through
 * TestSupport and then lowers its stored version to force the upgrade path.
 */
package at.bs.euro2016.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import at.bs.euro2016.TestSupport;
import at.bs.euro2016.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartCreatesDatabaseAndSettings() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        // The test treats this OK button becoming enabled as the end of the database build.
        Button ok = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor(ok::isEnabled);

        // A separate helper opens the same database file and is closed before the settings are
        // checked.
        DatabaseHelper helper = new DatabaseHelper(mContext);
        List<Category> categories = helper.getCategoryDao().queryForAll();
        assertEquals(2, categories.size());
        String[] languages = {"en", "de"};
        for (Category category : categories) {
            // Category ids start at 1, so id 1 must be English and id 2 German.
            assertEquals(languages[category.id - 1], category.language);
            assertTrue(helper.getQuestionCount(category) > 0);
            // get(0) would throw on a category without questions; the count check above rules that
            // out.
            Question question = helper.getQuestionDao().queryForEq("category_id", category.id).get(0);
            assertFalse(question.value.isEmpty());
            assertFalse(question.answers.isEmpty());
        }
        helper.close();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        assertTrue(settings.getBoolean("userJokers", false));
        assertTrue(settings.getBoolean("useQuestionTimer", false));
        assertTrue(settings.getBoolean("displayCorrectAnswer", false));
        assertTrue(settings.getBoolean("useSounds", false));
        assertEquals("en", settings.getString("questionLanguage", null));
        assertEquals(2, settings.getInt("showCorrectAnswerDuration", 0));
        assertEquals(1, settings.getInt("answerEvaluationDuration", 0));

        ok.performClick();
        // The click's handling runs on the main looper, and only after idling is the
        // acknowledgement flag stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.getBoolean("UpdateInfo_25", false));
    }

    @Test
    public void upgradeKeepsScoresAndDisplayCounts() throws Exception {
        TestSupport.createDatabase();
        DatabaseHelper helper = new DatabaseHelper(mContext);
        ScoreEntry entry = new ScoreEntry();
        entry.name = "Anna";
        entry.score = 420;
        entry.scoremode = 4;
        helper.getHighscoreDao().create(entry);
        // Question 5 gets a display count of 7, which the upgrade has to carry over.
        Question question = helper.getQuestionDao().queryForId(5);
        question.displayCount = 7;
        helper.getQuestionDao().update(question);
        helper.close();
        File file = mContext.getDatabasePath("euro2016.quiz.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Lowering the stored schema version to 3 makes the next initializeDataBase treat the file
        // as old and upgrade it.
        db.setVersion(3);
        db.close();

        helper = new DatabaseHelper(mContext);
        // true means the database was rebuilt; the score row and display count must survive that.
        assertTrue(helper.initializeDataBase());
        List<ScoreEntry> scores = helper.getHighscoreDao().queryForAll();
        assertEquals(1, scores.size());
        assertEquals("Anna", scores.get(0).name);
        assertEquals(420, scores.get(0).score);
        assertEquals(4, scores.get(0).scoremode);
        assertEquals(7, helper.getQuestionDao().queryForId(5).displayCount);
        // No old_ copy of the database may remain next to the file after the upgrade.
        assertFalse(new File(file.getParentFile(), "old_euro2016.quiz.db").exists());
        helper.close();

        // a current database is left as it is
        helper = new DatabaseHelper(mContext);
        // With the version now current, the call returns false and the single score row is
        // untouched.
        assertFalse(helper.initializeDataBase());
        assertEquals(1, helper.getHighscoreDao().countOf());
        helper.close();

        // an SQL script's statements may span lines
        String[] commands = FileHelper.parseSqlFile(new StringReader("-- scores\nDELETE\nFROM scoreentry;\nDROP TABLE\nscoreentry;"));
        // The comment line is dropped and each statement ends at its semicolon, so two commands
        // remain; line breaks inside a statement become spaces, and trim removes leftover
        // whitespace at the ends.
        assertEquals(Arrays.asList("DELETE FROM scoreentry", "DROP TABLE scoreentry"), Arrays.asList(commands[0].trim(), commands[1].trim()));
    }
}
