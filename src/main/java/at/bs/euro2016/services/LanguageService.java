/*
 * Decides which language the quiz questions use and stores it as a string in the default shared
 * preferences. When nothing is saved yet, it derives "de" or "en" from the device locale and saves
 * that value, so later reads return the stored choice. The variant number maps the stored code to
 * 1 or 2.
 */
package at.bs.euro2016.services;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import at.bs.euro2016.util.Constants;

import java.util.Locale;

public class LanguageService {

    private Activity mActivity;

    public LanguageService(Activity activity)
    {
        mActivity = activity;
    }

    public String getQuestionLanguage()
    {
        String questionLanguage = readUserSettingsString(Constants.SETTINGS_QUESTION_LANGUAGE);
        // An empty string means no language is set, because the reader returns "" both for a
        // missing key and for missing preferences.
        if (questionLanguage.equals("")) {
            questionLanguage = getQuestionLanguageFromGuiLanguage();
            saveQuestionLanguage(questionLanguage);
        }
        return questionLanguage;
    }

    public int getQuestionLanguageVariantNumber(){
        String questionLanguage = getQuestionLanguage();
        switch (questionLanguage)
        {
            case "en": return 1;
            case "de": return 2;
            // Any other stored code gets variant 1, the same as "en".
            default: return 1;
        }
    }

    public void saveQuestionLanguage(String language)
    {
        writeUserSettingsString(Constants.SETTINGS_QUESTION_LANGUAGE, language);
    }

    private String readUserSettingsString(String key){
        SharedPreferences userSettings = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Without preferences the result is "", which the caller treats the same as an unset key.
        if (userSettings == null) return "";

        String value = userSettings.getString(key, "");
        return value;
    }

    protected void writeUserSettingsString(String key, String value){
        SharedPreferences userSettings = PreferenceManager.getDefaultSharedPreferences(mActivity);
        if (userSettings == null) return;
        SharedPreferences.Editor settingsEditor = userSettings.edit();

        settingsEditor.putString(key, value);
        // commit writes to storage synchronously before returning; its success flag is not
        // checked.
        settingsEditor.commit();
    }

    private String getQuestionLanguageFromGuiLanguage(){
        Locale l = Locale.getDefault();
        String lang = l.getLanguage();
        // Only the locale's language code is tested. For example, "de" gives "de", while "fr" or
        // "en" give "en".
        if(lang.toLowerCase().contains("de"))
        {
            return "de";
        }
        else
        {
            return "en";
        }
    }}
