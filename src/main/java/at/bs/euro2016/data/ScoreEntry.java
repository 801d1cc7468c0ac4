/*
 * ORMLite-mapped high score row: a generated id, a scoremode whose column defaults to 0, a
 * timestamp, the player name and the score.
 */
package at.bs.euro2016.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class ScoreEntry {
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(canBeNull = true, defaultValue = "0")
    public int scoremode;

    @DatabaseField
    public Date date;

    @DatabaseField
    public String name;

    @DatabaseField
    public int score;
}
