package at.bs.euro2016.events;

public interface IQuestionFinished {
    void ProcessQuestionResult(int secondsNeeded, int playerAnswerId,
                               int correctAnswerId, int questionId, int secondsLeft);
}
