/*
 * Per-button state kept in a view tag: score, kind, label view id, and the question and context
 * assigned to it.
 */
package at.bs.euro2016.util;

import at.bs.euro2016.data.Question;

public class ButtonTag {
    public ButtonType buttonType = ButtonType.Normal;
    public int score;
    public int textBoxId;

    public Question question;
    public QuestionContextBase questionContext;
}
