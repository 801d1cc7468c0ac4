/*
 * One round of a match: its number, questions, per-player scores, finished flag and winner. Both
 * lists start empty, so they can be appended to at once.
 */
package at.bs.euro2016.data.multiplayer;

import java.util.ArrayList;

public class Round {
    public int roundNumber;
    public ArrayList<Question> questions;
    public boolean isFinished;
    public ArrayList<Score> scores;
    public String winner;

    public Round() {
        this.questions = new ArrayList<Question>();
        this.scores = new ArrayList<Score>();
    }
}
