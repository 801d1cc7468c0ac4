/*
 * Plain data for one player's answer: chosen answer, seconds remaining, player.
 */
package at.bs.euro2016.data.multiplayer;

public class Answer {
    public int answerId;
    public int secondsLeft;
    public String playerId;
}
