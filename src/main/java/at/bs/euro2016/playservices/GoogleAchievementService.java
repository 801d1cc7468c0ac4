/*
 * Maps the number of a correctly answered question to the achievement it counts toward. Only
 * questions 5, 8, 11, 13, 14 and 15 map to an achievement; every other number returns an empty
 * string.
 */
package at.bs.euro2016.playservices;

public class GoogleAchievementService {

    public GoogleAchievementService()
    {
    }

    public String GetAchievmentIDOnCorrectAnswer(int questionNumber)
    {
        // GoogleAPIService.onCorrectAnswer increments the returned achievement by one step.
        if(questionNumber == 5)
            return GoogleAPIConstants.AchievementGroupPhase;
        else if(questionNumber == 8)
            return GoogleAPIConstants.AchievementRoundof16;
        else if(questionNumber == 11)
            return GoogleAPIConstants.AchievementQuarterFinal;
        else if(questionNumber == 13)
            return GoogleAPIConstants.AchievementSemiFinal;
        else if(questionNumber == 14)
            return GoogleAPIConstants.AchievementFinal;
        else if(questionNumber == 15)
            return GoogleAPIConstants.AchievementChampion;

        return "";
    }

    private int mLastScore = 0;
}
