/*
 * Shows the app's settings screen, filling it from the preferences XML resource when the activity
 * is created.
 */
package at.bs.euro2016.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import at.bs.euro2016.R;

public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
