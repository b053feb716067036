/*
 * Holds one SharedPreferences editor from construction and, for every change, hands it with the
 * preference and new value to a static SettingsFragment method, then returns true so the framework
 * accepts and stores the value.
 */
package app.devicescan;

import android.content.SharedPreferences;

import androidx.preference.Preference;

/* Passes each preference change on to SettingsFragment together with the editor. */
public final class WifiOnEnterListener implements Preference.OnPreferenceChangeListener {
    private final SharedPreferences.Editor editor;

    public WifiOnEnterListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        SettingsFragment.applyWifiOnEnter(this.editor, preference, obj);
        return true;
    }
}
