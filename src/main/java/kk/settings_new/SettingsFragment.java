/*
 * Builds the settings screen from its preference XML and wires each entry that opens another
 * screen. Every such screen is started through the host activity, after the host's finishOnPause
 * is cleared when the host is a BaseActivity. Turning pattern_lock on is refused here and sent to
 * the pattern screen in create mode. onResume then reads the stored value back, so the switch
 * shows whatever that screen saved.
 */
package kk.settings_new;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.midatec.filelocker.R;

import common.ui.BaseActivity;
import kk.gallerylock.OurAppsActivity;
import kk.gallerylock.PasswordChangeActivity;
import kk.gallerylock.PatternChangesActivity;
import kk.gallerylock.RecoveryEmailActivity;

/**
 * The settings list. Plain values ("pattern_visible", "intruder_time", "slideshow") are stored by
 * the preferences themselves; the other entries open their screens.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_preferences, rootKey);

        // Each Intent is built once here and reused on every click. A key missing from the XML is
        // skipped by openOnClick.
        openOnClick("change_pin", new Intent(getActivity(), PasswordChangeActivity.class));
        openOnClick("change_pattern", new Intent(getActivity(), PatternChangesActivity.class));
        openOnClick("recovery_email", new Intent(getActivity(), RecoveryEmailActivity.class)
                .putExtra("coming_from", "settings"));
        openOnClick("intruder_selfies", new Intent(getActivity(), IntruderViewActivity.class));
        openOnClick("about", new Intent(getActivity(), OurAppsActivity.class));

        SwitchPreferenceCompat patternLock = findPreference("pattern_lock");
        if (patternLock != null) {
            patternLock.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Returning false keeps the switch off for now. Switching off is allowed at
                    // once by returning true.
                    if (Boolean.TRUE.equals(newValue)) {
                        // The pattern screen switches the lock on once a pattern is saved.
                        openScreen(new Intent(getActivity(), PatternChangesActivity.class)
                                .putExtra("from", "create"));
                        return false;
                    }
                    return true;
                }
            });
        }
    }

    /** Shows the stored pattern lock state, which the pattern screen may have changed. */
    @Override
    public void onResume() {
        super.onResume();
        SwitchPreferenceCompat patternLock = findPreference("pattern_lock");
        if (patternLock != null) {
            // Reads the stored preference rather than trusting the switch's own state. A missing
            // value reads as off.
            patternLock.setChecked(getPreferenceManager().getSharedPreferences()
                    .getBoolean("pattern_lock", false));
        }
    }

    private void openOnClick(String key, final Intent intent) {
        Preference preference = findPreference(key);
        // No listener is set when the key is absent from the XML, so a missing entry is skipped
        // quietly.
        if (preference == null) {
            return;
        }
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openScreen(intent);
                return true;
            }
        });
    }

    /**
     * Started from the activity, so a 1234 result reaches SettingsActivity and passes up; its
     * finishOnPause is cleared so the pause this causes does not close settings.
     */
    private void openScreen(Intent intent) {
        Activity activity = requireActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).finishOnPause = false;
        }
        // Every screen uses request code 0. Results arrive at the activity's onActivityResult, not
        // at this fragment.
        activity.startActivityForResult(intent, 0);
    }
}
