/*
 * Two screens are checked: the highscore list and the options screen. The first test stores 17
 * scores with cycling modes, then opens the list. It checks the 15 best in descending order with
 * their timer and joker icons, and checks that confirming the clear button empties both the list
 * and the table. The second test goes from the start screen into the options and turns off jokers.
 * It picks the second question language and starts a game, then checks the game's first question
 * category and that all jokers are disabled.
 */
package at.bs.euro2016.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import at.bs.euro2016.R;
import at.bs.euro2016.TestSupport;
import at.bs.euro2016.data.DatabaseHelper;
import at.bs.euro2016.data.ScoreEntry;
import at.bs.euro2016.util.ButtonTag;

import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HighscoreTest {

    /**
     * Holds whichever activity the test built last; tearDown destroys it.
     */
    private ActivityController<?> mController;

    @After
    public void tearDown() {
        // releases the app's shared DatabaseHelper
        mController.destroy();
        System.clearProperty("updatereminder.url");
    }

    @Test
    public void listShowsBestScoresAndClears() throws Exception {
        TestSupport.createDatabase();
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Dao<ScoreEntry, Integer> scores = helper.getHighscoreDao();
        // Entry i gets score i × 10 and mode modes[i % 4], so the scores run 0 to 160 and the
        // modes go 0, 1, 2, 4, 0, …
        int[] modes = {0, 1, 2, 4};
        for (int i = 0; i < 17; i++) {
            ScoreEntry entry = new ScoreEntry();
            entry.name = "p" + i;
            entry.date = new Date();
            entry.score = i * 10;
            entry.scoremode = modes[i % 4];
            scores.create(entry);
        }

        mController = Robolectric.buildActivity(HighscoreActivity.class).setup();
        HighscoreActivity activity = (HighscoreActivity) mController.get();
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        // Only 15 of the 17 entries are listed, so the two lowest (0 and 10) are left out.
        assertEquals(15, adapter.getCount());
        for (int i = 0; i < 15; i++) {
            View row = adapter.getView(i, null, list);
            // Row i shows entry 16 - i. Row 0 is score 160 with mode 0 and no icons; row 1 is
            // score 150 with mode 4 and both icons.
            int mode = modes[(16 - i) % 4];
            assertEquals(String.valueOf((16 - i) * 10), ((TextView) row.findViewById(R.id.textViewHighScoreScore)).getText().toString());
            // Mode 1 shows the timer icon, 2 the joker icon, 4 both and 0 neither.
            assertEquals(mode == 1 || mode == 4, row.findViewById(R.id.imageViewHighScoreTimer).getVisibility() == View.VISIBLE);
            assertEquals(mode == 2 || mode == 4, row.findViewById(R.id.imageViewHighScoreJoker).getVisibility() == View.VISIBLE);
        }

        View clear = activity.findViewById(R.id.btnClearHighscore);
        assertTrue(clear.isEnabled());
        clear.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter is fetched again because clearing can install a new one, and the button is
        // then disabled.
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(clear.isEnabled());
        // The table itself is empty too, not just the list.
        assertEquals(0, scores.countOf());
        helper.close();
    }

    @Test
    public void optionsChangeTheNextGame() throws Exception {
        StartActivity start = StartScreenTest.start();
        start.findViewById(R.id.buttonOptions).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());

        mController = Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
        ListView list = ((PreferencesActivity) mController.get()).getListView();
        click(list, "userJokers");
        click(list, "questionLanguage");
        // the user picks "Deutsch" once the dialog is on screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView languages = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Clicks position 1, the second language, with id 1.
        languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Destroyed here because mController is reassigned below, and tearDown only reaches the
        // last one.
        mController.destroy();

        start.findViewById(R.id.buttonStartGame).performClick();
        mController = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        MainActivity game = (MainActivity) mController.get();
        // The lambda calls isShowing on getLatestDialog without a null check, so it relies on the
        // game having shown a dialog by then.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The test ties picking the second language to questions from category id 2.
        assertEquals(2, ((ButtonTag) game.findViewById(R.id.btn10).getTag()).question.category.id);
        for (int id : new int[]{R.id.imageJoker50, R.id.imageJokerTime, R.id.imageJokerNextQuestion}) {
            assertFalse(game.findViewById(id).isEnabled());
        }
        // With jokers off, the count reads "0x".
        assertEquals("0x", ((TextView) game.findViewById(R.id.tbJokerCount)).getText().toString());
    }

    /** Clicks the preference with that key in the options list. */
    private static void click(ListView list, String key) {
        // Clicks every item whose key matches, not just the first, and does nothing if none
        // matches. Each item must be a Preference or the cast throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }
}
