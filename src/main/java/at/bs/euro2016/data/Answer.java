/*
 * ORMLite-mapped answer row: a database-generated id, its text, a required link to its Question,
 * and whether it is the correct one.
 */
package at.bs.euro2016.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Answer implements Serializable {

    private static final long serialVersionUID = -850777037927714794L;

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String value;

    @DatabaseField(canBeNull = false, foreign = true)
    public Question question;

    @DatabaseField
    public Boolean isCorrect;

}
