/*
 * ORMLite-mapped question that must belong to a category, with an optional image, a difficulty, a
 * display count, and its answers loaded eagerly with the question.
 */
package at.bs.euro2016.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class Question implements Serializable {

    private static final long serialVersionUID = 2065523077046117082L;

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String value;

    @DatabaseField(canBeNull = false, foreign = true)
    public Category category;

    @DatabaseField
    public String image;

    @DatabaseField
    public int difficulty;

    @DatabaseField
    public int displayCount;

    @ForeignCollectionField(eager = true)
    public Collection<Answer> answers = new ArrayList<>();

    /**
     * A null image and an empty image both count as no image.
     */
    public boolean hasImage() {
        return image != null && !image.isEmpty();
    }

    /**
     * Returns the id of the first answer flagged correct in collection order, or -1 when none is.
     */
    public int getCorrectAnswerId() {
        for(Answer a : answers) {
            if(a.isCorrect) {
                return a.id;
            }
        }
        return -1;
    }
}
