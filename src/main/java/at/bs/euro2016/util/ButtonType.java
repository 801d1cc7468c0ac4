/*
 * Kinds of question button; ButtonHelper gives the last two single-player buttons the two special
 * kinds.
 */
package at.bs.euro2016.util;

public enum ButtonType {
    Normal,
    SecondToLastQuestoin,
    LastQuestion
}
