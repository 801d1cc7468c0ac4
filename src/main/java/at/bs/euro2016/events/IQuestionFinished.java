/*
 * Callback receiving a question's result, seconds left, given and correct answer ids, and question
 * id.
 */
package at.bs.euro2016.events;

public interface IQuestionFinished {
    void ProcessQuestionResult(int result, int secondsLeft, int givenAnswerId,
                               int correctAnswerId, int questionId);
}
