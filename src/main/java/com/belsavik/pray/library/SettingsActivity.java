package com.belsavik.pray.library;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preference screen. Its keys are the prefs_* strings that MainActivity reads and listens to.
 */
public class SettingsActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
