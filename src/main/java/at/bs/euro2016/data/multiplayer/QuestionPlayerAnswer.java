/*
 * Pairs a question with one player's answer. The constructor sets only those two fields, so the
 * question number stays 0 and the correctness flag stays false until they are assigned.
 */
package at.bs.euro2016.data.multiplayer;

public class QuestionPlayerAnswer {
    public Question mQuestion;
    public Answer mPlayerAnswer;
    public int mQuestionNumber;
    public boolean mAnswerCorrect;

    public QuestionPlayerAnswer(Question question, Answer playerAnswer) {
        this.mQuestion = question;
        this.mPlayerAnswer = playerAnswer;
    }
}
