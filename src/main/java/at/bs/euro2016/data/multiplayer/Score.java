/*
 * Pairs a player id with a score, as kept in each round's list.
 */
package at.bs.euro2016.data.multiplayer;

public class Score {
    public String playerId;
    public int score;
}
