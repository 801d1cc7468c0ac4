/*
 * List screen showing the 15 highest score entries read through the ORMLite helper supplied by
 * OrmLiteBaseListActivity. Scores are reloaded and the adapter rebuilt on every onStart. The clear
 * button is enabled only when entries exist. Clearing asks for confirmation, deletes all rows,
 * then reloads so the list and button reflect the empty table.
 */
package at.bs.euro2016.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import at.bs.euro2016.R;
import at.bs.euro2016.data.DatabaseHelper;
import at.bs.euro2016.data.HighScoreAdapter;
import at.bs.euro2016.data.ScoreEntry;

import com.j256.ormlite.android.apptools.OrmLiteBaseListActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HighscoreActivity extends OrmLiteBaseListActivity<DatabaseHelper>
{
    private LinearLayout mBtnClearHighscore;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.highscore);

        mBtnClearHighscore =(LinearLayout)findViewById(R.id.btnClearHighscore);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on each start shows scores added while this screen was stopped.
        Init();
    }

    private void Init() {

        List<ScoreEntry> listEntries = LoadScores();
        HighScoreAdapter adapter = new HighScoreAdapter(this, R.layout.highscore_item, listEntries);
        setListAdapter(adapter);

        // An empty list, for example just after clearing, disables the clear button.
        if (listEntries.size() > 0) {
            mBtnClearHighscore.setClickable(true);
            mBtnClearHighscore.setEnabled(true);
        } else {
            mBtnClearHighscore.setClickable(false);
            mBtnClearHighscore.setEnabled(false);
        }
    }

    private List<ScoreEntry> LoadScores() {
        try {
            Dao<ScoreEntry, Integer> scoreList = getHelper().getHighscoreDao();

            QueryBuilder<ScoreEntry, Integer> qb = scoreList.queryBuilder();
            // Passing false sorts descending, so the highest scores come first; "score" must match
            // the column name in ScoreEntry's table.
            qb.orderBy("score", false);
            // Only the top 15 rows are fetched; for example, 20 stored scores show ranks 1 to 15.
            qb.limit(15L);

            PreparedQuery<ScoreEntry> pq = qb.prepare();

            return scoreList.query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // On a query failure an empty list is returned, so Init shows no rows and disables the
        // clear button.
        return new ArrayList<ScoreEntry>();
    }


    /**
     * Public with a single View parameter, the signature an XML onClick handler requires.
     */
    public void OnClearHighscoreClick(View v) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.clear_highscore_dialog,
                (ViewGroup) findViewById(R.id.clearHighscoreDialogLayout));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setTitle(R.string.clear_highscore_header);

        builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ClearHighscore();
                // Rebuilds the adapter from the now-empty table and disables the button.
                Init();
            }
        }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void ClearHighscore() {
        try {
            Dao<ScoreEntry, Integer> scoreListDao = getHelper().getHighscoreDao();
            // All rows are loaded and then deleted as one collection; if either step throws, the
            // error is printed and the following Init shows whatever rows remain.
            List<ScoreEntry> scoreList = scoreListDao.queryForAll();

            scoreListDao.delete(scoreList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
