/*
 * Builds and updates the state of a turn-based multiplayer match: players, rounds, their
 * questions, the answers given and the per-round scores. A new state gets one player per match
 * participant plus numbered automatch placeholders, which ensurePlayerAdded later hands to real
 * players as they join. Each round is appended by addRound and filled through addAnswer,
 * fillUpAnswersForRound and addScore. checkRoundFinished closes the round once there are as many
 * scores as active players, and gives the round winner a point. checkGameFinished then names the
 * match winner when a player reaches the finish score, and getParticipantResult turns that into
 * match results.
 */
package at.bs.euro2016.services;

import at.bs.euro2016.data.multiplayer.Answer;
import at.bs.euro2016.data.multiplayer.MultiplayerGameData;
import at.bs.euro2016.data.multiplayer.Player;
import at.bs.euro2016.data.multiplayer.Question;
import at.bs.euro2016.data.multiplayer.QuestionPlayerAnswer;
import at.bs.euro2016.data.multiplayer.Round;
import at.bs.euro2016.data.multiplayer.Score;
import at.bs.euro2016.util.Constants;

import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import java.util.ArrayList;
import java.util.List;

public class MultiplayerGameDataService {

    public MultiplayerGameData CreateNewGameData(TurnBasedMatch match)
    {
        MultiplayerGameData gameData = new MultiplayerGameData();
        addPlayers(match, gameData);
        return gameData;
    }

    //region Player methods
    // Überprüft ob ein Player in der Mehrspielerpartie bereits hinterlegt ist
    public boolean isPlayerAdded(String loggedOnPlayerId, MultiplayerGameData gameData) {
        // Placeholders are searched too, so an id such as "Automatch_1" counts as added.
        for (Player p : gameData.players) {
            if (p.playerId.equals(loggedOnPlayerId)) return true;
        }
        return false;
    }

    // Stellt sicher dass der Spieler in der Partie enthalten ist
    public void ensurePlayerAdded(String playerId, MultiplayerGameData gameData) {
        if (isPlayerAdded(playerId, gameData) == false) {
            // Ersetzt den ersten Automatch-Spieler durch den echten Spieler
            Player automatchPlayerToReplace = null;
            // The placeholder is changed in place rather than removed and re-added, so the real
            // player keeps that slot's position in the player list.
            for (Player p: gameData.players) {
                if (p.isAutomatch) {
                    automatchPlayerToReplace = p;
                    break;
                }
            }

            if (automatchPlayerToReplace != null) {
                automatchPlayerToReplace.isAutomatch = false;
                automatchPlayerToReplace.playerId = playerId;
            }
            else
            {
                // Wenn kein Automatchspieler ersetzt werden kann dann einen neuen hinterlegen
                addPlayer(playerId, false, gameData);
            }
        }
    }

    /**
     * In round 1 the player is erased from the player list, from every question's answers and from
     * the round's scores, so the remaining players can still complete the round. In later rounds
     * the history is kept and only hasLeft is set, which makes getActivePlayers skip the player.
     */
    public void playerLeft(String playerId, MultiplayerGameData gameData, Round round, TurnBasedMatch match)
    {
        Player leavingPlayer = getPlayer(playerId, gameData);
        if (round.roundNumber == 1)
        {
            // Wenn die erste Runde noch läuft wird der Spieler einfach komplett aus der Partie genommen
            gameData.players.remove(leavingPlayer);
            for (Question q: round.questions)
            {
                Answer foundAnswer = null;
                // Only the player's first answer on each question is removed.
                for(Answer a: q.answers)
                {
                    if (a.playerId.equals(playerId))
                    {
                        foundAnswer = a;
                        break;
                    }
                }
                if (foundAnswer != null)
                {
                    q.answers.remove(foundAnswer);
                }
            }
            Score foundScore = null;
            for (Score s: round.scores)
            {
                // There is no break, so if the player has several scores the last one is removed.
                if (s.playerId.equals(playerId)) foundScore = s;
            }
            round.scores.remove(foundScore);
        }
        else {
            // Wenn bereits mehr als 1 Runde vergangen ist wird ein Status hinterlegt dass Die nimmer weiterspielt
            leavingPlayer.hasLeft = true;
        }
    }
    /**
     * Returns null when no player has that id.
     */
    public Player getPlayer(String playerId, MultiplayerGameData gameData) {
        for (Player p : gameData.players) {
            if (p.playerId.equals(playerId)) return p;
        }
        return null;
    }
    //endregion

    //region Round-Methods
    public Round getOngoingRound(MultiplayerGameData gameData) {

        // Only the newest round is considered. It counts as ongoing while its isFinished flag is
        // false.
        Round currentRound = getLatestRound(gameData);

        if (currentRound != null && currentRound.isFinished == false) return currentRound;
        return null;
    }

    public Round getLatestRound(MultiplayerGameData gameData) {
        // addRound appends rounds in order, so the last element is the newest round.
        if (gameData.rounds.size() == 0) return null;

        return gameData.rounds.get(gameData.rounds.size() - 1);
    }

    /**
     * Only the first maxRoundCount rounds are checked. For example, with 3 rounds stored and
     * maxRoundCount 2, only rounds 0 and 1 can add a win.
     */
    public int getPlayerWinsToRound(MultiplayerGameData gameData, Player p, int maxRoundCount) {
        int count = 0;
        for (int i = 0; i < gameData.rounds.size(); i++) {
            if (i >= maxRoundCount) break;

            Round round = gameData.rounds.get(i);
            Score s = getHighestScore(round);
            if (s.playerId.equals(p.playerId)) count++;
        }
        return count;
    }

    private Score getHighestScore(Round round) {
        Score topScore = null;
        for (Score s : round.scores) {
            // The comparison is strict, so on a tie the earliest score in the list wins. For
            // example, A 5 then B 5 gives A.
            if (topScore == null || topScore.score < s.score) {
                topScore = s;
            }
        }
        return topScore;
    }

    /**
     * Returns 0 both for a zero score and for no score at all; playerHasScore tells these apart.
     */
    public int getPlayerScore(Round round, Player p) {
        for (Score s : round.scores) {
            if (s.playerId.equals(p.playerId)) return s.score;
        }
        return 0;
    }

    public boolean playerHasScore(Round round, Player p) {
        for (Score s : round.scores) {
            if (s.playerId.equals(p.playerId)) return true;
        }
        return false;
    }

    /**
     * Gives one entry per answer by the player, in question order. Questions the player has not
     * answered add nothing, so the list can be shorter than the question list.
     */
    public ArrayList<Boolean> getPlayerQuestionStatus(Round round, Player p) {
        ArrayList<Boolean> questionStatus = new ArrayList<>();
        for (Question q : round.questions) {
            for (Answer a : q.answers) {
                if (a.playerId.equals(p.playerId)) {
                    if (a.answerId == q.correctAnswerId) {
                        questionStatus.add(true);
                    } else {
                        questionStatus.add(false);
                    }
                }
            }
        }
        return questionStatus;
    }

    public ArrayList<QuestionPlayerAnswer> getPlayerAnswers(Round round, Player player) {
        ArrayList<QuestionPlayerAnswer> questionStatus = new ArrayList<>();
        // The counter advances for every question, answered or not, so each number is the
        // question's 1-based position in the round.
        int questionNr = 1;
        for (Question q : round.questions) {
            for (Answer a : q.answers) {
                if (a.playerId.equals(player.playerId)) {
                    QuestionPlayerAnswer qpa = new QuestionPlayerAnswer(q, a);
                    qpa.mQuestionNumber = questionNr;
                    // Wenn nicht Correct dann bleibt einfach false
                    if (a.answerId == q.correctAnswerId) {
                        qpa.mAnswerCorrect = true;
                    }
                    questionStatus.add(qpa);
                }
            }
            questionNr++;
        }
        return questionStatus;
    }
    //endregion

    //region Add-Methods
    private void addPlayers(TurnBasedMatch match, MultiplayerGameData gameData) {
        // Add real players
        for (String playerId : match.getParticipantIds()) {
            // Match participant ids are used directly as player ids.
            addPlayer(playerId, false, gameData);
        }
        // Add automatch players
        addAutomatchPlayers(match, gameData);
    }

    /**
     * Matching players are collected first and removed afterwards, because removing from the list
     * inside its own for-each loop would break the iteration.
     */
    private void removeAutomatchPlayers(MultiplayerGameData gameData) {
        ArrayList<Player> automatchPlayers = new ArrayList<>();
        for (Player p : gameData.players) {
            if (p.isAutomatch == true) automatchPlayers.add(p);
        }
        for (Player p : automatchPlayers) {
            gameData.players.remove(p);
        }
    }

    private void addAutomatchPlayers(TurnBasedMatch match, MultiplayerGameData gameData) {
        // One placeholder is added per free automatch slot. For example, 2 slots give
        // "Automatch_1" and "Automatch_2".
        for (int i = 0; i < match.getAvailableAutoMatchSlots(); i++) {
            String autoPlayerId = "Automatch_" + (i + 1);
            addPlayer(autoPlayerId, true, gameData);
        }
    }

    private void addPlayer(String playerId, boolean isAutomatch, MultiplayerGameData gameData) {
        Player p = new Player();
        p.playerId = playerId;
        p.isAutomatch = isAutomatch;
        gameData.players.add(p);
    }

    /**
     * Players who have left are always excluded; placeholders are included only when
     * includeAutomatch is true.
     */
    private ArrayList<Player> getActivePlayers(MultiplayerGameData gameData, boolean includeAutomatch) {
        ArrayList<Player> activePlayers = new ArrayList<>();
        for (Player p : gameData.players) {
            if (p.hasLeft == false) {
                if (p.isAutomatch == false) activePlayers.add(p);
                else if (includeAutomatch) activePlayers.add(p);
            }
        }
        return activePlayers;
    }

    public void checkRoundFinished(Round round, MultiplayerGameData gameData)
    {
        ArrayList<Player> activePlayers = getActivePlayers(gameData, true);
        // Placeholders count as active, so a match with one real player and one placeholder needs
        // two score entries. It is the number of score entries that is compared, not distinct
        // players.
        if (activePlayers.size() <= round.scores.size())
        {
            round.isFinished = true;
            Score highestScore = getHighestScore(round);
            round.winner = highestScore.playerId;
            // Set new Score
            Player leader = getPlayer(highestScore.playerId, gameData);
            // This match-level point is what checkGameFinished compares with
            // MULTIPLAYER_FINISH_SCORE.
            leader.score++;
        }
    }

    public List<ParticipantResult> getParticipantResult(MultiplayerGameData gameData)
    {
        ArrayList<ParticipantResult> participantResult = new ArrayList<>();
        for(Player p: gameData.players)
        {
            // The winner test comes first, so a winner who has left is still reported as a win
            // with placing 1. Other players who left get a disconnect, and everyone else gets a
            // loss, both with placing -1.
            if (p.playerId != null && p.playerId.equals(gameData.winner))
                participantResult.add(new ParticipantResult(p.playerId, ParticipantResult.MATCH_RESULT_WIN, 1));
            else if (p.hasLeft == true)
                participantResult.add(new ParticipantResult(p.playerId, ParticipantResult.MATCH_RESULT_DISCONNECT,-1));
            else
                participantResult.add(new ParticipantResult(p.playerId, ParticipantResult.MATCH_RESULT_LOSS,-1));
        }
        return participantResult;
    }

    // Überprüft ob das Spiel (Multiplayer) beendet ist
    public boolean checkGameFinished(MultiplayerGameData gameData) {
        // Requires at least one round, since getLatestRound returns null for an empty round list.
        Round round = getLatestRound(gameData);
        // No winner while the latest round is still running
        if (round.isFinished == false) return false;
        // The first player in list order who has reached the finish score becomes the winner, and
        // the flags on gameData are set as a side effect.
        for (Player p : gameData.players) {
            if (p.score >= Constants.MULTIPLAYER_FINISH_SCORE) {
                gameData.gameFinished = true;
                gameData.winner = p.playerId;
                return true;
            }
        }
        return false;
    }

    public Round addRound(ArrayList<at.bs.euro2016.data.Question> questions, MultiplayerGameData gameData) {
        // Round numbers are 1-based. With 2 rounds stored, the new round is number 3.
        int roundNumber = gameData.rounds.size();
        Round round = new Round();
        round.roundNumber = roundNumber + 1;
        for (at.bs.euro2016.data.Question q : questions) {
            Question dbQuestion = new Question();
            dbQuestion.id = q.id;
            // Only the id and the correct answer id are copied into the stored question.
            dbQuestion.correctAnswerId = q.getCorrectAnswerId();
            round.questions.add(dbQuestion);
        }
        gameData.rounds.add(round);
        return round;
    }

    // Standard methode um restliche Playerdaten mit korrekten Keinantworten zu füllen
    // Damit überall immer alle Antworten vorhanden sind (auch die Playerdaten die später kommen)
    public void fillUpAnswersForRound(String currentUserId, Round round) {
        for (Question q : round.questions) {
            boolean hasAnswered = false;
            for (Answer a : q.answers) {
                // Current player has already answered this question
                if (a.playerId.equals(currentUserId)) {
                    hasAnswered = true;
                    break;
                }
            }

            // If he has not answered the Question he gets a 'No-Answer' for his player
            if (hasAnswered == false) {
                // After this loop the player has an answer on every question, so getPlayerAnswers
                // and getPlayerQuestionStatus give one entry per question for this player.
                addAnswer(q.id, Constants.MULTIPLAYER_NOANSWER_GIVEN, currentUserId, 0, round);
            }
        }
    }

    // Fügt eine Antwort bei einer Frage ein
    public void addAnswer(int questionId, int answerIdUserHasGiven, String playerId, int secondsLeft, Round round) {
        Question foundQuestion = null;
        for (Question dataQuestion : round.questions) {
            if (dataQuestion.id == questionId) {
                foundQuestion = dataQuestion;
                break;
            }
        }

        // An answer for a question id that is not in the round is silently dropped.
        if (foundQuestion != null) {
            Answer answer = new Answer();
            answer.answerId = answerIdUserHasGiven;
            answer.playerId = playerId;
            answer.secondsLeft = secondsLeft;
            foundQuestion.answers.add(answer);
        }
    }

    /**
     * Each call appends a new entry without checking for an existing score, and checkRoundFinished
     * counts these entries.
     */
    public void addScore(int score, String playerId, Round round) {
        Score s = new Score();
        s.score = score;
        s.playerId = playerId;
        round.scores.add(s);
    }
    //endregion
}
