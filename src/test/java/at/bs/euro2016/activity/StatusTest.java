/*
 * Robolectric tests of the multiplayer status screen, driven by MultiplayerTest's helpers that
 * switch the acting player, open the menu, invite, play and confirm rounds. A match against a
 * second player is played from both sides. The screen is then checked for round text, score
 * pictures, the start button and the review dialog for a single answer. status opens the screen
 * for match_1 and waits for its progress dialog to close. picture reads back which drawable
 * resource an image view shows.
 */
package at.bs.euro2016.activity;

import static at.bs.euro2016.activity.MultiplayerTest.as;
import static at.bs.euro2016.activity.MultiplayerTest.confirm;
import static at.bs.euro2016.activity.MultiplayerTest.inbox;
import static at.bs.euro2016.activity.MultiplayerTest.invite;
import static at.bs.euro2016.activity.MultiplayerTest.menu;
import static at.bs.euro2016.activity.MultiplayerTest.play;
import static at.bs.euro2016.activity.MultiplayerTest.round;
import static at.bs.euro2016.activity.MultiplayerTest.started;
import static at.bs.euro2016.activity.MultiplayerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import at.bs.euro2016.R;
import at.bs.euro2016.TestSupport;
import at.bs.euro2016.data.Answer;
import at.bs.euro2016.data.Question;
import at.bs.euro2016.data.multiplayer.QuestionPlayerAnswer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    /**
     * The four answer text views of the review dialog, in display order.
     */
    static final int[] ANSWER_TEXTS = {R.id.answer1Text, R.id.answer2Text, R.id.answer3Text, R.id.answer4Text};

    @Before
    public void setUp() throws Exception {
        MultiplayerTest.prepare();
    }

    // the status screen once its progress dialog is gone: all pictures are set
    static MultiplayerGameStatusActivity status() throws Exception {
        MultiplayerGameStatusActivity status = MultiplayerTest.open(MultiplayerGameStatusActivity.class, "match_1");
        // The dialog is captured before the wait, so the wait follows this screen's progress
        // dialog even if a later dialog becomes the latest one.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !progress.isShowing());
        return status;
    }

    static int picture(Activity activity, int id) {
        // Robolectric records the resource a bitmap was created from, so images are compared by
        // resource id, not by pixels. The cast throws ClassCastException if the drawable is not a
        // BitmapDrawable.
        return shadowOf(((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap()).getCreatedFromResId();
    }

    @Test
    public void statusOfARound() throws Exception {
        MultiplayerMainActivity round = round(invite(menu(), "player_2"));
        // Player 1 answers question 1 right and question 2 wrong, as the ok and wrong pictures
        // checked later show.
        play(round, "RW");
        confirm(round, R.id.buttonFinishRound);
        MultiplayerGameStatusActivity waiting = status();
        assertEquals("Waiting for Player 2.", text(waiting, R.id.tvRoundStatus1));
        // Start stays disabled while it is the other player's turn.
        assertFalse(waiting.findViewById(R.id.btnStart).isEnabled());

        // before playing the round player 2 can't review player 1's answers
        as(2);
        MultiplayerGameStatusActivity status = status();
        status.findViewById(R.id.player1Question1Image).performClick();
        assertEquals(status.getString(R.string.roundNotPlayedDialogText), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Player 2 opens match_1 from the inbox and finishes round 1.
        confirm(round(inbox(menu(), "match_1")), R.id.buttonFinishRound);
        // player 1's open status screen hears of the turn
        assertEquals("Player 1 wins round 1.", text(waiting, R.id.tvRoundStatus1));
        status = status();
        assertEquals("Player 1 wins round 1.", text(status, R.id.tvRoundStatus1));
        // Player 1 won, so their progress shows the first won step and player 2's stays empty.
        assertEquals(R.drawable.multiplayer_progress_1st_won, picture(status, R.id.player1ScoreImage));
        assertEquals(R.drawable.multiplayer_progress_empty, picture(status, R.id.player2ScoreImage));
        assertEquals(R.drawable.ok_button, picture(status, R.id.player1Question1Image));
        assertEquals(R.drawable.wrong_button, picture(status, R.id.player1Question2Image));
        // Each answer image keeps its QuestionPlayerAnswer in its tag; the click handler reads it
        // for the review, as the next block shows.
        assertTrue(status.findViewById(R.id.player2Question5Image).getTag() instanceof QuestionPlayerAnswer);

        // the review of player 1's wrong answer
        ImageView image = status.findViewById(R.id.player1Question2Image);
        QuestionPlayerAnswer played = (QuestionPlayerAnswer) image.getTag();
        image.performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        assertTrue(review.isShowing());
        assertEquals("Question 2", ((TextView) review.findViewById(R.id.tvQuestionNumber)).getText().toString());
        // The question is loaded from the same local table the dialog reads, so expected text and
        // answers match what the dialog can show.
        Question question = status.getHelper().getQuestionDao().queryForId(played.mQuestion.id);
        assertEquals(question.value, ((TextView) review.findViewById(R.id.tvQuestion)).getText().toString());
        int marked = 0;
        for (int id : ANSWER_TEXTS) {
            TextView answerText = review.findViewById(id);
            for (Answer answer : question.answers) {
                if (answer.value.equals(answerText.getText().toString())) {
                    // The correct answer gets the correct colour, the answer player 1 picked gets
                    // the wrong colour, and every other answer gets the plain text colour.
                    int colour = answer.isCorrect ? R.color.textColorCorrect
                            : answer.id == played.mPlayerAnswer.answerId ? R.color.textColorWrong : R.color.textColor;
                    assertEquals(status.getColor(colour), answerText.getCurrentTextColor());
                    marked += colour == R.color.textColor ? 0 : 1;
                }
            }
        }
        // Player 1's pick was wrong, so exactly two answers are coloured, the correct one and the
        // picked one; a right pick would count only one.
        assertEquals(2, marked);

        // a question missing from the local table isn't reviewed
        review.dismiss();
        // After the delete the lookup finds no question, so a second click must not open the
        // review again.
        status.getHelper().getQuestionDao().deleteById(played.mQuestion.id);
        image.performClick();
        assertFalse(review.isShowing());
    }

    @Test
    public void roundSelectorShowsAnEarlierRound() throws Exception {
        MultiplayerMainActivity round = round(invite(menu(), "player_2"));
        play(round, "R");
        confirm(round, R.id.buttonFinishRound);
        // The score after round 1 is kept to recognise round 1 when it is selected later.
        String firstScore = text(round, R.id.tbScore);
        as(2);
        confirm(round(inbox(menu(), "match_1")), R.id.buttonFinishRound);
        // player 1 starts round 2 from the status screen
        as(1);
        MultiplayerGameStatusActivity turn = status();
        // Both players have finished round 1, so it is player 1's turn and start is enabled.
        assertTrue(turn.findViewById(R.id.btnStart).isEnabled());
        turn.findViewById(R.id.btnStart).performClick();
        confirm(round(started(turn)), R.id.buttonFinishRound);

        MultiplayerGameStatusActivity status = status();
        // Round 2 was confirmed without any answers, so player 1 shows a score of 0.
        assertEquals("0", text(status, R.id.tvPlayer1Score));
        ((Spinner) status.findViewById(R.id.spinnerRoundSelector)).setSelection(0);
        // The selection and the reload it triggers run on the main looper, so each poll advances
        // it by 50 ms until the score shows round 1's value.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return text(status, R.id.tvPlayer1Score).equals(firstScore);
        });
    }
}
