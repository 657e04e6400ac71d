/*
 * Change listener for two list preferences, chosen by mode. Mode 0 applies a screen timeout in
 * minutes to the system setting and first asks for the write-settings permission if it is missing.
 * Any other mode sets the fault-emulation mode of FakeErrorInterceptor. Both branches update the
 * summary and return true, so the list keeps the chosen value even when the system write did not
 * happen.
 */
package app.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.util.Set;

import app.logging.LogHolder;
import app.network.FakeErrorInterceptor;
import app.util.PlaybackUtils;
import watch.kino.R;

public final class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener {
    public final int mode;
    public final SettingsFragment owner;
    /**
     * Mode 0 uses this as the timeout list; other modes use it as the emulation list.
     */
    public final ListPreference timeoutPreference;

    public PreferenceChangeHandler(SettingsFragment owner, ListPreference timeoutPreference, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.timeoutPreference = timeoutPreference;
    }

    @Override
    public final boolean onPreferenceChange(final Preference p, Object o) {
        boolean z;
        switch (mode) {
            case 0:
                final SettingsFragment owner = this.owner;
                final String query = (String) o;
                final int i = Integer.parseInt(query);
                Context context = owner.hostActivity;
                // Without the permission the value cannot be written. Instead, the system screen
                // for granting it to this package opens, and the change counts as not applied.
                if (Settings.System.canWrite(context)) {
                    try {
                        ContentResolver contentResolver = context.getContentResolver();
                        // Minutes become milliseconds: "5" gives 5 * 60 * 1000 = 300000.
                        z = Settings.System.putInt(contentResolver, "screen_off_timeout", i * 60 * 1000);
                    } catch (RuntimeException e) {
                        Object[] objArr = new Object[0];
                        LogHolder.DebugLog.getClass();
                        LogHolder.log.i(objArr);
                        z = false;
                    }
                } else {
                    try {
                        String name = context.getPackageName();
                        Uri parse = Uri.parse("package:" + name);
                        Intent addFlags = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", parse).addFlags(268435456);
                        context.startActivity(addFlags);
                    } catch (RuntimeException e) {
                        Toast.makeText(context, context.getString(R.string.write_settings_permission_error, context.getPackageName()), Toast.LENGTH_LONG).show();
                    }
                    z = false;
                }
                // The summary follows the chosen entry whether or not the system accepted the
                // value.
                int indexOfValue = timeoutPreference.findIndexOfValue(query);
                p.setSummary(timeoutPreference.getEntries()[indexOfValue]);
                // The toast appears only when putInt reported success.
                if (z) {
                    PlaybackUtils.showToast(owner.hostActivity, 0, "Пауза изменена");
                }
                return true;
            default:
                final Fragment owner2 = this.owner;
                final String query2 = (String) o;
                // A null choice falls back to "off".
                FakeErrorInterceptor.failureMode = query2 != null ? query2 : "off";
                // Resets the call counter so that the new mode starts counting from zero.
                FakeErrorInterceptor.callCounter.set(0);
                Object[] objArr2 = {FakeErrorInterceptor.failureMode};
                LogHolder.DebugLog.getClass();
                LogHolder.log.v(objArr2);
                SettingsFragment.updateEmulationSummary(timeoutPreference, query2);
                int index = timeoutPreference.findIndexOfValue(query2);
                // Uses the entry title for a known value, or the raw value when findIndexOfValue
                // returns -1.
                CharSequence matchedTitle = index >= 0 ? timeoutPreference.getEntries()[index] : query2;
                PlaybackUtils.showToast(owner2.getActivity(), 0, "Тестирование соединения: " + matchedTitle + " (до перезапуска)");
                return true;
        }
    }
}
