/*
 * Forwards every change of the preference it is attached to into SettingsFragment.applyMyAppPref,
 * using the editor given at construction; that result decides whether the change is accepted.
 */
package app.devicescan;

import android.content.SharedPreferences;

import androidx.preference.Preference;

public final class MyAppPrefListener implements Preference.OnPreferenceChangeListener {

    private final SharedPreferences.Editor editor;

    public MyAppPrefListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        return SettingsFragment.applyMyAppPref(editor, preference, value);
    }
}
