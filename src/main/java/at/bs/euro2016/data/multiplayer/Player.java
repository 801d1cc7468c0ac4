/*
 * Per-player entry in the match state: id, score, leave and automatch flags.
 */
package at.bs.euro2016.data.multiplayer;

public class Player {
    public String playerId;
    public int score;
    public boolean hasLeft;
    public boolean isAutomatch;
}
