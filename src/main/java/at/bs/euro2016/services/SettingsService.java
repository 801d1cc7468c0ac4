/*
 * Handles app preferences in two one-time steps. CopyOldSettings moves five values from the named
 * preference file into the default preferences, and InitDefaultValues writes first-run defaults
 * into the default preferences. Each step checks and sets its own boolean flag, so it does its
 * work only once.
 */
package at.bs.euro2016.services;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import at.bs.euro2016.util.Constants;

public class SettingsService {

    /**
     * Old values that are missing fall back to an empty name, true for the three switches, and the
     * language that LanguageService returns; the durations and the sound setting are not copied.
     */
    @SuppressWarnings("deprecation")
    public static void CopyOldSettings(Activity activity) {
        //try to copy old settings
        SharedPreferences oldSettings = activity.getSharedPreferences(Constants.SETTINGS, Context.MODE_PRIVATE);
        if(oldSettings == null)
            return;

        //check if already copied
        if(oldSettings.getBoolean(Constants.SETTINGS_COPIED_OLD, false) == true)
            return;

        //get default shared preference through API
        SharedPreferences newSettings = PreferenceManager.getDefaultSharedPreferences(activity);
        if(newSettings == null)
            return;

        //copy old settings to new settings
        SharedPreferences.Editor editor = newSettings.edit();

        editor.putString(Constants.SETTINGS_HIGHSCORE_NAME, oldSettings.getString(Constants.SETTINGS_HIGHSCORE_NAME, ""));
        editor.putBoolean(Constants.SETTINGS_DISPLAY_CORRECT_ANSWER, oldSettings.getBoolean(Constants.SETTINGS_DISPLAY_CORRECT_ANSWER, true));
        editor.putBoolean(Constants.SETTINGS_USE_JOKERS, oldSettings.getBoolean(Constants.SETTINGS_USE_JOKERS, true));
        editor.putBoolean(Constants.SETTINGS_USE_QUESTIONTIMER, oldSettings.getBoolean(Constants.SETTINGS_USE_QUESTIONTIMER, true));
        LanguageService languageService = new LanguageService(activity);
        editor.putString(Constants.SETTINGS_QUESTION_LANGUAGE, oldSettings.getString(Constants.SETTINGS_QUESTION_LANGUAGE, languageService.getQuestionLanguage()));
        editor.commit();

        //mark old settings as copied
        SharedPreferences.Editor editor2 = oldSettings.edit();
        editor2.putBoolean(Constants.SETTINGS_COPIED_OLD, true);
        editor2.commit();
    }

    /**
     * Writes the defaults only while SETTINGS_DEFAULT_SET is unset; its first five keys are the
     * same ones CopyOldSettings fills, so a run here with the flag still unset replaces copied
     * values with these defaults.
     */
    public static void InitDefaultValues(Activity activity) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        if(settings == null)
            return;

        if(!settings.getBoolean(Constants.SETTINGS_DEFAULT_SET, false)) {
            //initialise the settings for the first run of the application

            SharedPreferences.Editor editor = settings.edit();
            editor.putString(Constants.SETTINGS_HIGHSCORE_NAME, "");
            editor.putBoolean(Constants.SETTINGS_DISPLAY_CORRECT_ANSWER, true);
            editor.putBoolean(Constants.SETTINGS_USE_JOKERS, true);
            editor.putBoolean(Constants.SETTINGS_USE_QUESTIONTIMER, true);
            LanguageService languageService = new LanguageService(activity);
            editor.putString(Constants.SETTINGS_QUESTION_LANGUAGE, languageService.getQuestionLanguage());

            // Durations are in seconds; QuestionService multiplies them by 1000, so 2 and 1 become
            // 2000 ms and 1000 ms.
            editor.putInt(Constants.SETTINGS_DISPLAY_CORRECT_ANSWER_DURATION, 2);
            editor.putInt(Constants.SETTINGS_ANSWER_EVALUATION_DURATION, 1);
            editor.putBoolean(Constants.SETTINGS_USE_SOUNDS, true);

            editor.putBoolean(Constants.SETTINGS_DEFAULT_SET, true);
            editor.commit();
        }

    }

}
