/*
 * Robolectric tests of the Google Play Games features: sign-in and sign-out on the start screen,
 * and what a finished game submits. The sign-out choice is kept in the explicitLogout preference
 * and survives new start screens. Games, Achievements and Leaderboards are used through static
 * members (reset, INCREMENTS, SUBMITTED_SCORES) that the tests read to see what was sent. answer
 * plays one question from its button, decline and declineBonusQuestion close the end-of-game
 * dialogs, and startGame waits for the loading dialog.
 */
package at.bs.euro2016.playservices;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import at.bs.euro2016.R;
import at.bs.euro2016.TestSupport;
import at.bs.euro2016.activity.MainActivity;
import at.bs.euro2016.activity.StartActivity;
import at.bs.euro2016.controls.MyViewFlipper;
import at.bs.euro2016.data.Answer;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    private SharedPreferences mPrefs;

    @Before
    public void setUp() {
        // Games is reset through a static call before each test.
        Games.reset();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        mPrefs.edit().putBoolean("UpdateInfo_25", true).commit();
    }

    @Test
    public void signInIsRememberedAndSignOutToo() {
        StartActivity start = startScreen();
        start.findViewById(R.id.sign_in_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSignedIn(start, true);
        // The default true would make this fail if the key were missing, so sign-in must have
        // written explicitLogout as false.
        assertFalse(mPrefs.getBoolean("explicitLogout", true));

        start.findViewById(R.id.highscoreImage).performClick();
        // The leaderboard and achievement icons open the Play Games screens for a result.
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(start).getNextStartedActivityForResult().intent.getAction());
        start.findViewById(R.id.awardImage).performClick();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(start).getNextStartedActivityForResult().intent.getAction());

        // A fresh start screen must restore the signed-in state on its own.
        StartActivity again = startScreen();
        assertSignedIn(again, true);
        again.findViewById(R.id.logoutImage).performClick();
        assertSignedIn(again, false);
        // The default false here proves that logging out wrote the flag as true, and the next
        // start screen stays signed out.
        assertTrue(mPrefs.getBoolean("explicitLogout", false));
        assertSignedIn(startScreen(), false);
    }

    @Test
    public void finishedGameSubmitsScoreAndRightAnswersAchievements() throws Exception {
        TestSupport.createDatabase();

        // signed out on purpose: nothing is submitted, no error dialog
        mPrefs.edit().putBoolean("explicitLogout", true).commit();
        MainActivity game = startGame();
        answer(game, 0, false);
        AlertDialog finish = declineBonusQuestion();
        decline(finish);
        // Declining while signed out opens no error dialog, so the finish dialog is still the
        // latest one.
        assertSame(finish, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(Leaderboards.SUBMITTED_SCORES.isEmpty());

        mPrefs.edit().putBoolean("explicitLogout", false).commit();
        game = startGame();
        for (int i = 0; i < 5; i++) {
            // Checked before each answer: nothing is incremented during the first five right
            // answers, only after the fifth.
            assertTrue(Achievements.INCREMENTS.isEmpty());
            answer(game, i, true);
        }
        // Exactly one achievement, the group-phase one, was incremented by 1.
        assertEquals(Map.of(GoogleAPIConstants.AchievementGroupPhase, 1), Achievements.INCREMENTS);
        answer(game, 5, false);
        finish = declineBonusQuestion();
        // The score is read from the finish dialog so the submitted value can be compared with it.
        long score = Long.parseLong(((TextView) finish.findViewById(R.id.textViewFinishedScore)).getText().toString());
        assertTrue(score > 0);
        decline(finish);
        // The score is submitted once, to the ScoreOptionBoth leaderboard only.
        assertEquals(Map.of(GoogleAPIConstants.ScoreOptionBoth, List.of(score)), Leaderboards.SUBMITTED_SCORES);
    }

    private StartActivity startScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    private static void assertSignedIn(Activity start, boolean in) {
        // Signed in hides sign-in and help and shows the player, highscore, award and logout
        // icons; signed out reverses this. The multiplayer layout uses INVISIBLE instead of GONE,
        // so it keeps its space.
        int out = in ? View.GONE : View.VISIBLE;
        int shown = in ? View.VISIBLE : View.GONE;
        assertEquals(out, start.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(out, start.findViewById(R.id.questionImage).getVisibility());
        for (int id : new int[]{R.id.playerImage, R.id.highscoreImage, R.id.awardImage, R.id.logoutImage}) {
            assertEquals(shown, start.findViewById(id).getVisibility());
        }
        assertEquals(in ? View.VISIBLE : View.INVISIBLE, start.findViewById(R.id.layoutButtonMultiplayer).getVisibility());
    }

    private static MainActivity startGame() throws Exception {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the game's loading dialog no longer shows.
        TestSupport.waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
        return game;
    }

    // plays the question of the i-th question button with a right or a wrong answer
    private static void answer(MainActivity game, int i, boolean right) throws Exception {
        // Multiplication binds before concatenation, so button i has the id named btn followed by
        // (i+1)*10: i = 0 gives btn10, i = 5 gives btn60.
        game.findViewById(game.getResources().getIdentifier("btn" + (i + 1) * 10, "id", game.getPackageName())).performClick();
        for (int id : new int[]{R.id.btnAnswerA, R.id.btnAnswerB, R.id.btnAnswerC, R.id.btnAnswerD}) {
            View button = game.findViewById(id);
            // Clicks the first enabled answer whose correctness matches the request. If none
            // matches, nothing is clicked and the wait below waits on the flipper regardless.
            if (button.isEnabled() && ((Answer) button.getTag()).isCorrect == right) {
                button.performClick();
                break;
            }
        }
        MyViewFlipper flip = game.findViewById(R.id.flip);
        // The flipper returning to child 0 marks the answer as handled before the next question is
        // played.
        TestSupport.waitFor(() -> flip.getDisplayedChild() == 0);
    }

    // the dialog hands the click to its listener through the main looper
    private static void decline(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog declineBonusQuestion() {
        // The first dialog after the last answer offers the bonus question; declining it leads to
        // the finish dialog with its username field.
        decline(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog finish = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(finish.findViewById(R.id.tbxUsername));
        return finish;
    }
}
