/*
 * Single-player games in MainActivity are driven through their real buttons and dialogs. Each test
 * builds the question database and sets both durations to 1 with sounds off. It then starts the
 * activity through start(), which waits for the first question and for the loading dialog to
 * close. The tests open questions, answer them, and check the score, which buttons stay enabled,
 * the bonus offer, the jokers and the saved highscore. The helpers open, answer, waitForResult,
 * dialog and click each idle the main looper after acting, so the next assertion sees the settled
 * screen.
 */
package at.bs.euro2016.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import at.bs.euro2016.R;
import at.bs.euro2016.TestSupport;
import at.bs.euro2016.controls.MyViewFlipper;
import at.bs.euro2016.data.Answer;
import at.bs.euro2016.data.DatabaseHelper;
import at.bs.euro2016.data.Question;
import at.bs.euro2016.data.ScoreEntry;
import at.bs.euro2016.util.ButtonTag;
import at.bs.euro2016.util.Constants;

import com.google.android.gms.games.Games;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Set only by start(); tearDown destroys it.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Called before each test, so every test begins from the same state.
        Games.reset();
        // the version check stays on this machine
        System.setProperty("updatereminder.url", "http://127.0.0.1:9/");
        TestSupport.createDatabase();
        // commit writes synchronously, so the activity built later in start() already reads these
        // values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(Constants.SETTINGS_DISPLAY_CORRECT_ANSWER_DURATION, 1)
                .putInt(Constants.SETTINGS_ANSWER_EVALUATION_DURATION, 1)
                .putBoolean(Constants.SETTINGS_USE_SOUNDS, false).commit();
    }

    @After
    public void tearDown() {
        System.clearProperty("updatereminder.url");
        // releases the database helper, which ORMLite keeps in a static
        mController.destroy();
    }

    private void start(boolean playedBefore) throws Exception {
        if (playedBefore) {
            // earlier games showed every other question once: now the least shown ones are all on the buttons
            DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
            helper.getQuestionDao().updateRaw("UPDATE question SET displayCount = 1 WHERE id % 2 = 1");
            helper.close();
        }
        // setup() takes the activity through create, start and resume.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // The lambda calls isShowing on getLatestDialog without a null check, so it relies on the
        // app having shown a dialog while loading.
        TestSupport.waitFor(() -> tag(R.id.btn10).question != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playsOneGame() throws Exception {
        start(false);
        open(R.id.btn10);
        // Because open() idled once, the countdown has shown its first value, which is at least
        // 29.
        int secondsLeft = number(R.id.textViewTimer);
        assertTrue(secondsLeft >= 29);
        answer(true);
        // A right answer scores 10 plus the seconds left: with 30 seconds left the score is 40.
        assertEquals(10 + secondsLeft, number(R.id.tbScore));
        assertFalse(mActivity.findViewById(R.id.btn10).isEnabled());
        assertTrue(mActivity.findViewById(R.id.btn20).isEnabled());

        open(R.id.btn20);
        answer(false);
        // A wrong answer brings up the bonus dialog, and its positive button accepts the bonus
        // question.
        click(dialog(R.string.bonusQuestionHeader).getButton(AlertDialog.BUTTON_POSITIVE));
        answer(true);
        // The right bonus answer brings the total to twice the first question's score: 40 becomes
        // 80.
        assertEquals(2 * (10 + secondsLeft), number(R.id.tbScore));

        AlertDialog finished = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = finished.findViewById(R.id.tbxUsername);
        assertEquals(mActivity.getString(R.string.default_username), name.getText().toString());
        name.setText("Anna");
        // The negative button saves here. The asserts then expect exactly one stored entry, with
        // the typed name, the total score and ScoreOptionBoth, and the activity finishing.
        click(finished.getButton(AlertDialog.BUTTON_NEGATIVE));
        List<ScoreEntry> entries = mActivity.getHelper().getHighscoreDao().queryForAll();
        assertEquals(1, entries.size());
        assertEquals("Anna", entries.get(0).name);
        assertEquals(2 * (10 + secondsLeft), entries.get(0).score);
        assertEquals(Constants.ScoreOptionBoth, entries.get(0).scoremode);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void timeRunningOutIsWrongAndAWrongBonusHalvesTheScoreRoundingUp() throws Exception {
        start(true);
        open(R.id.btn10);
        // The score is 10 plus the seconds, so odd seconds give an odd score: 30 becomes 29 after
        // one second, which scores 39.
        if (number(R.id.textViewTimer) % 2 == 0) {
            // an odd score, so that halving has to round
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        answer(true);
        int score = number(R.id.tbScore);
        assertEquals(1, score % 2);

        open(R.id.btn20);
        // 31 seconds is longer than the whole countdown, so the question times out without a
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitForResult();
        // A timed-out question counts as wrong and leaves the score unchanged.
        assertEquals(score, number(R.id.tbScore));
        assertFalse(mActivity.findViewById(R.id.btn30).isEnabled());
        click(dialog(R.string.bonusQuestionHeader).getButton(AlertDialog.BUTTON_POSITIVE));
        answer(false);
        // (score + 1) / 2 halves and rounds up: 39 becomes 20.
        assertEquals((score + 1) / 2, number(R.id.tbScore));
    }

    @Test
    public void jokersAndGivingUpAQuestion() throws Exception {
        start(true);
        Question first = open(R.id.btn10);
        mActivity.findViewById(R.id.imageJokerNextQuestion).performClick();
        // The replacement question is loaded from the database through the id on the first answer
        // button's Answer.
        Question next = mActivity.getHelper().getQuestionDao().queryForId(((Answer) answerButtons().get(0).getTag()).question.id);
        assertTrue(next.id != first.id);
        // (difficulty - 1) / 3 groups difficulties in threes (1–3 → 0, 4–6 → 1), so the
        // replacement must come from the same group.
        assertEquals((first.difficulty - 1) / 3, (next.difficulty - 1) / 3);
        assertEquals(next.value, ((TextView) mActivity.findViewById(R.id.textViewQuestion)).getText().toString());

        mActivity.findViewById(R.id.imageJoker50).performClick();
        List<Button> enabled = new ArrayList<>();
        for (Button button : answerButtons()) {
            if (button.isEnabled()) {
                enabled.add(button);
            }
        }
        assertEquals(2, enabled.size());
        // XOR holds only when exactly one of the two remaining answers is correct.
        assertTrue(((Answer) enabled.get(0).getTag()).isCorrect ^ ((Answer) enabled.get(1).getTag()).isCorrect);

        // The back key is sent to onKeyDown directly, and the dialog's positive button gives the
        // question up.
        mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(dialog(R.string.question_back_header).getButton(AlertDialog.BUTTON_POSITIVE));
        // The flipper is back on child 0, the bonus is offered as after a wrong answer, the score
        // stays 0 and btn20 is locked.
        assertEquals(0, ((MyViewFlipper) mActivity.findViewById(R.id.flip)).getDisplayedChild());
        dialog(R.string.bonusQuestionHeader);
        assertEquals(0, number(R.id.tbScore));
        assertFalse(mActivity.findViewById(R.id.btn20).isEnabled());
    }

    @Test
    public void theBonusQuestionIsNotOfferedAgainAfterTheFifteenthQuestion() throws Exception {
        start(false);
        // The private mQuestionCount is set to 13 by reflection. After the wrong answer and the
        // accepted bonus, the name dialog appears instead of another bonus offer.
        Field count = MainActivity.class.getDeclaredField("mQuestionCount");
        count.setAccessible(true);
        count.set(mActivity, 13);
        open(R.id.btn10);
        answer(false);
        click(dialog(R.string.bonusQuestionHeader).getButton(AlertDialog.BUTTON_POSITIVE));
        answer(true);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tbxUsername));
    }

    @Test
    public void withNoQuestionLeftTheNextQuestionJokerStaysUnusedAndTheBonusFinishesTheGame() throws Exception {
        // one question per difficulty: all of them are on the buttons
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Deleting every even id leaves one question per difficulty before start() loads the
        // board.
        helper.getQuestionDao().updateRaw("DELETE FROM question WHERE id % 2 = 0");
        helper.close();
        start(false);
        open(R.id.btn10);
        mActivity.findViewById(R.id.imageJokerNextQuestion).performClick();
        // With no other question of that difficulty, the joker stays enabled.
        assertTrue(mActivity.findViewById(R.id.imageJokerNextQuestion).isEnabled());

        answer(false);
        click(dialog(R.string.bonusQuestionHeader).getButton(AlertDialog.BUTTON_POSITIVE));
        // The accepted bonus ends the game at once with the name dialog.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tbxUsername));
    }

    private ButtonTag tag(int id) {
        return (ButtonTag) mActivity.findViewById(id).getTag();
    }

    // the number a text view shows: the score or the seconds left
    private int number(int textViewId) {
        // parseInt throws NumberFormatException if the view shows anything but an integer.
        return Integer.parseInt(((TextView) mActivity.findViewById(textViewId)).getText().toString());
    }

    // opens the question and lets the countdown show its first second
    private Question open(int buttonId) {
        mActivity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return tag(buttonId).question;
    }

    private List<Button> answerButtons() {
        List<Button> buttons = new ArrayList<>();
        for (int id : new int[]{R.id.btnAnswerA, R.id.btnAnswerB, R.id.btnAnswerC, R.id.btnAnswerD}) {
            buttons.add((Button) mActivity.findViewById(id));
        }
        return buttons;
    }

    /**
     * Clicks only the first button in A–D order whose correctness matches, then waits. If no
     * button matches, it neither clicks nor waits.
     */
    private void answer(boolean correct) throws Exception {
        for (Button button : answerButtons()) {
            if (((Answer) button.getTag()).isCorrect == correct) {
                button.performClick();
                waitForResult();
                return;
            }
        }
    }

    private void waitForResult() throws Exception {
        MyViewFlipper flip = mActivity.findViewById(R.id.flip);
        // Child 0 is the view the flipper returns to once a question's result has been shown.
        TestSupport.waitFor(() -> flip.getDisplayedChild() == 0);
    }

    private AlertDialog dialog(int titleId) {
        // Throws NullPointerException if no AlertDialog was ever shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mActivity.getString(titleId), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private void click(View button) {
        button.performClick();
        // Runs whatever the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
