/*
 * The turn-based multiplayer flow runs across the menu, round, status and start screens. as()
 * switches the signed-in player and match state is read back from TurnBasedMultiplayer.MATCHES.
 * The static helpers chain: menu() opens the menu, invite() or inbox() hand it the result of the
 * selection or inbox screen, round() opens the started round, play() answers its questions, and
 * confirm() ends the turn through a yes dialog. Local players player_N appear as participants p_N,
 * and the asserts expect matches to be named match_1, match_2 in creation order. Every helper
 * returns only after the main looper has run, so each step sees the previous one's effects.
 */
package at.bs.euro2016.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import at.bs.euro2016.R;
import at.bs.euro2016.TestSupport;
import at.bs.euro2016.controls.MyViewFlipper;
import at.bs.euro2016.data.Answer;
import at.bs.euro2016.data.multiplayer.MultiplayerGameData;
import at.bs.euro2016.data.multiplayer.Question;
import at.bs.euro2016.data.multiplayer.Round;
import at.bs.euro2016.services.MultiplayerGameDataService;
import at.bs.euro2016.util.ButtonTag;
import at.bs.euro2016.util.Constants;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {

    /**
     * play() uses index i here, so an answer string longer than 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    static final int[] QUESTIONS = {R.id.btn100, R.id.btn200, R.id.btn300, R.id.btn400, R.id.btn500};
    static final int[] ANSWERS = {R.id.btnAnswerA, R.id.btnAnswerB, R.id.btnAnswerC, R.id.btnAnswerD};

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    // player 1 signed in before, settings at their defaults (1 s timers)
    static void prepare() throws Exception {
        Games.reset();
        TestSupport.createDatabase();
        prefs(Constants.EXPLICIT_LOGOUT, false);
        prefs("useSounds", false);
        // Player 2 is set first and player 1 last, so player 1 is the one signed in when a test
        // body starts.
        as(2);
        as(1);
    }

    static void prefs(String key, boolean value) {
        // commit writes synchronously, so a screen built right after reads the new value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
    }

    // the player the next screen signs in
    static void as(int player) {
        // Sets id player_N and name Player N; twoPlayersPlayARound checks "Player 2" on screen.
        Games.setLocalPlayer("player_" + player, "Player " + player);
    }

    static <T extends Activity> T open(Class<T> type, String matchId) throws Exception {
        // menu() passes null, which leaves the match-id extra null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(Constants.EXTRA_MATCH_ID, matchId);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // waitFor(() -> true) idles the main looper once and returns, because the condition is
        // checked after idling.
        TestSupport.waitFor(() -> true);
        return activity;
    }

    static MultiplayerStartActivity menu() throws Exception {
        MultiplayerStartActivity menu = open(MultiplayerStartActivity.class, null);
        // The start button becoming enabled marks the menu as ready.
        TestSupport.waitFor(() -> menu.findViewById(R.id.buttonStartMultiplayerGame).isEnabled());
        return menu;
    }

    static Intent started(Activity screen) throws Exception {
        // peek leaves the intent in place while waiting; get then consumes it. TestSupport gives
        // up after 400 rounds of 25 ms, about 10 s.
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    // clicks the button and delivers the result of the selection/inbox screen it opens; returns the screen started then
    static Intent deliver(Activity screen, int buttonId, Intent result) throws Exception {
        screen.findViewById(buttonId).performClick();
        // Consumes the for-result start, hands RESULT_OK with the given data to the screen's
        // result handling, then waits for the next plain start.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        return started(screen);
    }

    static Intent invite(MultiplayerStartActivity menu, String... players) throws Exception {
        // The selected player ids go in a list under EXTRA_PLAYER_IDS, as a player-selection
        // result.
        return deliver(menu, R.id.buttonStartMultiplayerGame,
                new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Arrays.asList(players))));
    }

    static Intent inbox(MultiplayerStartActivity menu, String matchId) throws Exception {
        // The inbox result carries the TurnBasedMatch object itself, taken from MATCHES.
        return deliver(menu, R.id.buttonMyMultiplayerGames, new Intent().putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, match(matchId)));
    }

    static MultiplayerMainActivity round(Intent intent) throws Exception {
        assertEquals(MultiplayerMainActivity.class.getName(), intent.getComponent().getClassName());
        MultiplayerMainActivity round = open(MultiplayerMainActivity.class, intent.getStringExtra(Constants.EXTRA_MATCH_ID));
        // btn500, the last question button, having a question in its tag marks the board as
        // loaded.
        TestSupport.waitFor(() -> ((ButtonTag) round.findViewById(R.id.btn500).getTag()).question != null);
        return round;
    }

    // plays the questions in turn: R answers right, W wrong
    static void play(MultiplayerMainActivity round, String answers) throws Exception {
        MyViewFlipper flip = round.findViewById(R.id.flip);
        // The i-th character answers QUESTIONS[i]. 'R' picks a correct answer and any other
        // character a wrong one: "RW" answers btn100 right and btn200 wrong.
        for (int i = 0; i < answers.length(); i++) {
            round.findViewById(QUESTIONS[i]).performClick();
            TestSupport.waitFor(() -> true);
            for (int id : ANSWERS) {
                Button answer = round.findViewById(id);
                // Only enabled answers are considered, and every enabled answer that matches is
                // clicked.
                if (answer.isEnabled() && ((Answer) answer.getTag()).isCorrect == (answers.charAt(i) == 'R')) {
                    answer.performClick();
                }
            }
            // Waits for the flipper to return to child 0 before the next question is opened.
            TestSupport.waitFor(() -> flip.getDisplayedChild() == 0);
        }
    }

    // clicks the button and answers its dialog with yes; returns the screen started then
    static Intent confirm(Activity activity, int buttonId) throws Exception {
        activity.findViewById(buttonId).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return started(activity);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static TurnBasedMatch match(String matchId) {
        // Returns null for an id MATCHES does not hold.
        return TurnBasedMultiplayer.MATCHES.get(matchId);
    }

    static MultiplayerGameData data(String matchId) {
        return MultiplayerGameData.fromJson(match(matchId).getData());
    }

    // Play Games' notification starts the launcher activity with the match; returns the screen started then
    static Intent notification(String matchId) throws Exception {
        // The match rides in the intent as EXTRA_TURN_BASED_MATCH.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class).putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, match(matchId));
        return started(Robolectric.buildActivity(StartActivity.class, intent).setup().get());
    }

    @Test
    public void twoPlayersPlayARound() throws Exception {
        Intent roundIntent = invite(menu(), "player_2");
        assertEquals("match_1", roundIntent.getStringExtra(Constants.EXTRA_MATCH_ID));
        MultiplayerMainActivity round = round(roundIntent);
        play(round, "RRRRR");
        assertEquals(MultiplayerGameStatusActivity.class.getName(), started(round).getComponent().getClassName());
        // After player 1's turn, the turn is with player 2.
        assertEquals("p_2", match("match_1").getPendingParticipantId());
        Round first = data("match_1").rounds.get(0);
        assertEquals(1, first.roundNumber);
        assertEquals("p_1", first.scores.get(0).playerId);
        assertEquals(text(round, R.id.tbScore), String.valueOf(first.scores.get(0).score));
        assertEquals(text(round, R.id.tbScore), text(round, R.id.tvPlayer1Score));
        assertEquals("Player 2", text(round, R.id.tvPlayer2Name));
        // Each question holds exactly one answer so far, player 1's correct one.
        for (Question question : first.questions) {
            assertEquals(1, question.answers.size());
            assertEquals(question.correctAnswerId, question.answers.get(0).answerId);
        }

        // player 2 opens the match from the inbox and finishes the round at once
        as(2);
        // Player 2 finishes without answering, and the asserts expect player 1 to win the round.
        confirm(round(inbox(menu(), "match_1")), R.id.buttonFinishRound);
        assertEquals("p_1", match("match_1").getPendingParticipantId());
        MultiplayerGameData data = data("match_1");
        assertTrue(data.rounds.get(0).isFinished);
        assertEquals("p_1", data.rounds.get(0).winner);
        // Player scores count rounds won: 1 for p_1 and 0 for p_2.
        assertEquals(1, data.players.get(0).score);
        assertEquals(0, data.players.get(1).score);
    }

    @Test
    public void aRoundWinToTheFinishScoreEndsTheGame() throws Exception {
        confirm(round(invite(menu(), "player_2")), R.id.buttonFinishRound);
        // player 1 has won four rounds and leads the fifth
        MultiplayerGameDataService service = new MultiplayerGameDataService();
        MultiplayerGameData data = data("match_1");
        // The open round is renumbered 5, and p_1 leads it with 100.
        data.rounds.get(0).roundNumber = 5;
        data.rounds.get(0).scores.get(0).score = 100;
        for (int i = 1; i < Constants.MULTIPLAYER_FINISH_SCORE; i++) {
            Round won = new Round();
            won.roundNumber = i;
            won.isFinished = true;
            won.winner = "p_1";
            service.addScore(100, "p_1", won);
            service.addScore(0, "p_2", won);
            // Inserting at i - 1 places the won rounds 1 to MULTIPLAYER_FINISH_SCORE - 1 in order
            // ahead of the open round.
            data.rounds.add(i - 1, won);
        }
        // p_1 has one round win left to reach the finish score.
        data.players.get(0).score = Constants.MULTIPLAYER_FINISH_SCORE - 1;
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
        client.connect();
        // The rewritten data is stored directly, with p_2 as the next participant.
        Games.TurnBasedMultiplayer.takeTurn(client, "match_1", MultiplayerGameData.toJson(data), "p_2");
        shadowOf(Looper.getMainLooper()).idle();

        as(2);
        // Player 2 finishes round 5 without playing, and the asserts expect the match to complete
        // with a WIN for p_1 and a LOSS for p_2.
        confirm(round(inbox(menu(), "match_1")), R.id.buttonFinishRound);
        TurnBasedMatch match = match("match_1");
        assertEquals(TurnBasedMatch.MATCH_STATUS_COMPLETE, match.getStatus());
        List<ParticipantResult> results = match.getResults();
        assertEquals(2, results.size());
        for (ParticipantResult result : results) {
            assertEquals(result.getParticipantId().equals("p_1") ? ParticipantResult.MATCH_RESULT_WIN : ParticipantResult.MATCH_RESULT_LOSS, result.getResult());
        }
        assertTrue(data("match_1").gameFinished);
        assertEquals("p_1", data("match_1").winner);
    }

    @Test
    public void aMatchNotificationOpensTheMatch() throws Exception {
        confirm(round(invite(menu(), "player_2")), R.id.buttonFinishRound);
        as(2);
        // While the match is running, the notification leads straight to the round screen with the
        // match id.
        Intent intent = notification("match_1");
        assertEquals(MultiplayerMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("match_1", intent.getStringExtra(Constants.EXTRA_MATCH_ID));

        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
        client.connect();
        // Once the match is finished, the same notification leads to the status screen instead.
        Games.TurnBasedMultiplayer.finishMatch(client, "match_1", match("match_1").getData(), new ArrayList<>());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MultiplayerGameStatusActivity.class.getName(), notification("match_1").getComponent().getClassName());
    }

    @Test
    public void aQuestionLeftToTimeOutHasNoAnswer() throws Exception {
        MultiplayerMainActivity round = round(invite(menu(), "player_2"));
        play(round, "R");
        round.findViewById(QUESTIONS[1]).performClick();
        // 31 seconds runs past the countdown of question 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        TestSupport.waitFor(() -> ((MyViewFlipper) round.findViewById(R.id.flip)).getDisplayedChild() == 0);
        confirm(round, R.id.buttonFinishRound);
        // The timed-out question stores answerId -1.
        assertEquals(-1, data("match_1").rounds.get(0).questions.get(1).answers.get(0).answerId);
    }

    @Test
    public void callsOnAMatchTheServerDoesNotHaveChangeNothing() throws Exception {
        confirm(round(invite(menu(), "player_2")), R.id.buttonFinishRound);
        as(2);
        confirm(round(inbox(menu(), "match_1")), R.id.buttonFinishRound);
        for (Class<? extends Activity> screen : Arrays.asList(MultiplayerMainActivity.class, MultiplayerGameStatusActivity.class)) {
            // match_9 exists nowhere, and each screen is expected to finish on its own.
            Activity missing = open(screen, "match_9");
            TestSupport.waitFor(missing::isFinishing);
        }
        // player 1's next turn reaches the screen without a match
        as(1);
        confirm(round(new Intent(RuntimeEnvironment.getApplication(), MultiplayerMainActivity.class).putExtra(Constants.EXTRA_MATCH_ID, "match_1")), R.id.buttonFinishRound);

        // the invitation accepted and the turn taken after the match is gone
        MultiplayerMainActivity round = round(invite(menu(), "player_2"));
        as(2);
        MultiplayerStartActivity menu = menu();
        TurnBasedMatch invitation = match("match_2");
        // Clearing MATCHES removes every match, so both the invitation and the round now refer to
        // matches that are gone.
        TurnBasedMultiplayer.MATCHES.clear();
        menu.findViewById(R.id.buttonMyMultiplayerGames).performClick();
        Intent inbox = shadowOf(menu).getNextStartedActivityForResult().intent;
        // Drops anything already started, so the final assertNull looks only at starts that
        // follow.
        shadowOf(menu).clearNextStartedActivities();
        shadowOf(menu).receiveResult(inbox, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, invitation));
        // Clicked by hand, since confirm() would wait for a screen start that is expected not to
        // happen.
        round.findViewById(R.id.buttonFinishRound).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void quickStartLeavesASlotForAutomatch() throws Exception {
        MultiplayerStartActivity menu = menu();
        menu.findViewById(R.id.buttonQuickStartMultiplayerGame).performClick();
        confirm(round(started(menu)), R.id.buttonFinishRound);
        // The asserts expect no pending participant after the quick-start turn.
        assertNull(match("match_1").getPendingParticipantId());
        MultiplayerGameData data = data("match_1");
        assertEquals(2, data.players.size());
        // The second slot holds the placeholder Automatch_1, marked isAutomatch, and the round
        // stays open.
        assertEquals("Automatch_1", data.players.get(1).playerId);
        assertTrue(data.players.get(1).isAutomatch);
        assertFalse(data.rounds.get(0).isFinished);
    }

    @Test
    public void leavingTheGame() throws Exception {
        MultiplayerStartActivity menu1 = menu();
        confirm(round(invite(menu1, "player_2")), R.id.buttonFinishRound);
        // in round 1 player 2 is taken out with his answers
        as(2);
        MultiplayerStartActivity menu2 = menu();
        MultiplayerMainActivity round = round(inbox(menu2, "match_1"));
        play(round, "W");
        // Player 2 leaves round 1 after a wrong answer, and the asserts expect both him and his
        // answers removed.
        confirm(round, R.id.buttonLeaveGame);
        MultiplayerGameData data = data("match_1");
        assertEquals(1, data.players.size());
        assertEquals("p_1", data.players.get(0).playerId);
        for (Question question : data.rounds.get(0).questions) {
            assertEquals(1, question.answers.size());
            assertEquals("p_1", question.answers.get(0).playerId);
        }
        // one who leaves round 1 after his turn in it takes his score along
        MultiplayerGameDataService service = new MultiplayerGameDataService();
        Round first = data.rounds.get(0);
        // p_2 is added back with 50 points and then leaves through the service directly. p_1 still
        // wins the round, since the leaver's score goes with him.
        service.ensurePlayerAdded("p_2", data);
        service.addScore(50, "p_2", first);
        service.playerLeft("p_2", data, first, null);
        service.checkRoundFinished(first, data);
        assertEquals("p_1", first.winner);

        // in a later round the player stays, marked as left, and the turn passes him by
        as(1);
        confirm(round(invite(menu1, "player_2", "player_3")), R.id.buttonFinishRound);
        as(3);
        MultiplayerStartActivity[] menus = {menu1, menu2, menu()};
        // With three players, 2 and 3 finish round 1. Player 1 is first in round 2 and leaves.
        // Players 2 and 3 then finish round 2 without him.
        for (int player : new int[] {2, 3, 1, 2, 3}) {
            as(player);
            // menus[player - 1] is the menu opened for that player.
            confirm(round(inbox(menus[player - 1], "match_2")), player == 1 ? R.id.buttonLeaveGame : R.id.buttonFinishRound);
            if (player == 1) {
                data = data("match_2");
                assertEquals(2, data.rounds.size());
                assertEquals(3, data.players.size());
                assertTrue(data.players.get(0).hasLeft);
            }
        }
        assertTrue(data("match_2").rounds.get(1).isFinished);
        // Round 2 is finished, and the turn passes over player 1 to p_2.
        assertEquals("p_2", match("match_2").getPendingParticipantId());
    }

    @Test
    public void openMatchCountAndVibration() throws Exception {
        MultiplayerStartActivity menu1 = menu();
        invite(menu1, "player_2");
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Notifications off: the menu built next only shows the count.
        prefs(Constants.SETTINGS_NOTIFY_ON_MP_MATCH_UPDATE, false);
        as(2);
        ActivityController<MultiplayerStartActivity> menu2 = Robolectric.buildActivity(MultiplayerStartActivity.class).setup();
        TestSupport.waitFor(() -> true);
        TextView count = menu2.get().findViewById(R.id.buttonMultiplayerOpenGames);
        assertEquals("1", count.getText().toString());
        assertFalse(shadowOf(vibrator).isVibrating());

        // a second invitation arrives while the menu is open
        prefs(Constants.SETTINGS_NOTIFY_ON_MP_MATCH_UPDATE, true);
        invite(menu1, "player_2");
        // The menu updates its open-match count while it stays open, here from 1 to 2.
        TestSupport.waitFor(() -> count.getText().toString().equals("2"));
        assertTrue(shadowOf(vibrator).isVibrating());
        // With notifications on, the new invitation makes the phone vibrate for 300 ms.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());

        // back on the menu with nothing new: the count stays, no vibration
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu2.pause().stop();
        TestSupport.waitFor(() -> true);
        // Coming back from stop with no new match leaves the count at 2 and does not vibrate.
        menu2.restart().start().resume();
        TestSupport.waitFor(() -> true);
        assertEquals("2", count.getText().toString());
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
