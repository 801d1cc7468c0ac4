/*
 * Collects the Google Play Games achievement and leaderboard ID strings in one place. The
 * achievements follow tournament stages from group phase to champion, plus a bonus question. The
 * fields are static but not final, so any code can reassign them.
 */
package at.bs.euro2016.playservices;

public class GoogleAPIConstants {

    // Achievements
    public static String AchievementGroupPhase = "YOUR_ACHIEVEMENT_GROUP_PHASE_ID";
    public static String AchievementRoundof16 = "YOUR_ACHIEVEMENT_ROUND_OF_16_ID";
    public static String AchievementQuarterFinal = "YOUR_ACHIEVEMENT_QUARTER_FINAL_ID";
    public static String AchievementSemiFinal = "YOUR_ACHIEVEMENT_SEMI_FINAL_ID";
    public static String AchievementFinal = "YOUR_ACHIEVEMENT_FINAL_ID";
    public static String AchievementChampion = "YOUR_ACHIEVEMENT_CHAMPION_ID";
    public static String AchievementBonusQuestion = "YOUR_ACHIEVEMENT_BONUS_QUESTION_ID";

    // Leaderboards
    public static String ScoreOptionNone = "YOUR_LEADERBOARD_OPTION_NONE_ID";
    /**
     * Each leaderboard ID matches one combination of the timer and joker options: none, timer,
     * joker or both.
     */
    public static String ScoreOptionTimer = "YOUR_LEADERBOARD_OPTION_TIMER_ID";
    public static String ScoreOptionJoker = "YOUR_LEADERBOARD_OPTION_JOKER_ID";
    public static String ScoreOptionBoth = "YOUR_LEADERBOARD_OPTION_BOTH_ID";

}
