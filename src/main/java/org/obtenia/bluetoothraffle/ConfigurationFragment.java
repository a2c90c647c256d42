package org.obtenia.bluetoothraffle;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * The settings that RaffleFragment reads, stored in the default shared preferences.
 */
public class ConfigurationFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
    }
}
