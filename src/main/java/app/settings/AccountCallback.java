/*
 * Reacts to account and device actions on the settings screen. As a SingleObserver, it receives
 * the device response. Only when the status is 200 and device settings are present does it store
 * the response in SettingsFragment.settingsModel and fill the device name, server and
 * device-feature preferences from it. Later server changes in PreferenceActionHandler read that
 * stored model. As a DialogCallback, it acts on a confirmed choice dialog, and the mode given at
 * construction picks the action. Subscribe, cancel and error events do nothing, so a failed
 * request leaves every preference as it was.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.media3.exoplayer.analytics.q_2;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.HashSet;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import app.callbacks.CallbackAdapter;
import app.logging.LogHolder;
import ui.ScreenHelper;
import app.util.DialogCallback;
import app.util.DialogUtils;
import executor.ExecutorPools;
import watch.kino.App;
import watch.kino.model.DeviceResponse;
import watch.kino.model.SelectableItem;
import watch.kino.model.ServerCapabilities;

public final class AccountCallback implements DialogCallback, SingleObserver {
    /**
     * Selects the action in onConfirmed: 0 clears the image caches, and any other value sends an
     * unlink request.
     */
    public final int mode;
    public final SettingsFragment owner;

    public AccountCallback(SettingsFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onSubscribe(Disposable b1) {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onSuccess(Object obj) {
        DeviceResponse d = (DeviceResponse) obj;
        System.currentTimeMillis();
        Object[] data = new Object[0];
        LogHolder.DebugLog.getClass();
        LogHolder.log.v(data);
        // Each link of the chain is checked before it is used. Any missing part, or a status other
        // than 200, drops the whole response and changes no preference.
        if (d != null && d.getStatus() != null && d.getStatus().intValue() == 200 && d.getDevice() != null && d.getDevice().getSettings() != null) {
            // Stored statically so that PreferenceActionHandler.onPreferenceChange can build its
            // update request from the same device id and capability values.
            SettingsFragment.settingsModel = d;
            final SettingsFragment owner = this.owner;
            Preference namePreference = owner.getPreferenceManager().findPreference("device_name");
            if (namePreference != null) {
                namePreference.setOnPreferenceChangeListener(new q_2(owner, namePreference, 7));
                String str3 = SettingsFragment.settingsModel.getDevice().getTitle();
                // The part in parentheses becomes the editable name. For a title "Living room
                // (TV)", the split yields two pieces and the name is "TV". A title with no
                // parenthesis, or with more than one, leaves the name empty, while the summary
                // still shows the full title.
                int length = str3.split("\\(").length;
                String str4 = "";
                if (length == 2) {
                    str4 = str3.split("\\(")[1].replace(")", "");
                }
                namePreference.setDefaultValue(str4);
                namePreference.setSummary(str3);
                // The extracted name is also written to the default shared preferences, so the
                // stored value matches the default just set.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(owner.activity).edit();
                editor.putString("device_name", str4);
                editor.apply();
                // Enabled only now, once it holds the server's data.
                namePreference.setEnabled(true);
            }
            owner.loadDownloadStorage();
            ListPreference preference = (ListPreference) owner.getPreferenceManager().findPreference("server");
            if (preference != null) {
                ArrayList list = new ArrayList<>();
                ArrayList list2 = new ArrayList<>();
                // Falls back to id "1" when no location is flagged as selected. If several are
                // flagged, the last one wins for both the default and the summary.
                String str6 = "1";
                // Labels and ids are added in the same order, so entry i and entry value i
                // describe the same location.
                for (SelectableItem selectableItem : SettingsFragment.settingsModel.getDevice().getSettings().getServerLocation().getValues()) {
                    list.add(selectableItem.getLabel());
                    list2.add(selectableItem.getId().toString());
                    if (selectableItem.getSelected().intValue() == 1) {
                        str6 = selectableItem.getId().toString();
                        preference.setSummary(selectableItem.getLabel());
                    }
                }
                preference.setEntries((CharSequence[]) list.toArray(new String[0]));
                preference.setDefaultValue(str6);
                preference.setEntryValues((CharSequence[]) list2.toArray(new String[0]));
                // Mode 7 routes changes to PreferenceActionHandler.onPreferenceChange, which sends
                // the chosen server id with the current capabilities.
                preference.setOnPreferenceChangeListener(new PreferenceActionHandler(owner, 7));
                preference.setEnabled(true);
            }
            MultiSelectListPreference dialog = (MultiSelectListPreference) owner.getPreferenceManager().findPreference("device_settings");
            if (dialog != null) {
                // A feature is ticked only when its value equals 1; any other value leaves it off.
                HashSet<String> hashSet3 = new HashSet<>();
                ServerCapabilities scrollState = SettingsFragment.settingsModel.getDevice().getSettings();
                if (scrollState.getHevcSupport().getValue().intValue() == 1) {
                    hashSet3.add("hevc");
                }
                if (scrollState.getFourKSupport().getValue().intValue() == 1) {
                    hashSet3.add("4k");
                }
                // The same set serves as both the default and the current selection, so the dialog
                // opens showing the server's state.
                dialog.setDefaultValue(hashSet3.toArray(new String[0]));
                dialog.setValues(hashSet3);
                dialog.setOnPreferenceChangeListener(new q_2(owner, scrollState, 8));
                dialog.setEnabled(true);
            }
            PreferenceScreen preferenceScreen = owner.getPreferenceScreen();
            owner.screenHelper.getClass();
            // Restyles the whole screen after its preferences have been filled and enabled.
            ScreenHelper.styleScreen(preferenceScreen);
        }
    }

    @Override
    public void onConfirmed() {
        switch (mode) {
            case 0:
                Fragment f = this.owner;
                Context context = f.getActivity().getApplicationContext();
                com.bumptech.glide.Glide glide = com.bumptech.glide.Glide.get(context);
                // The glide call below runs on the calling thread, which must be the main thread.
                // The background task clears the disk cache off it.
                glide.clearMemory();
                ExecutorPools.execute(new androidx.profileinstaller.c_2(context, 5));
                // The message appears as soon as the disk clearing is queued, before that
                // background task has finished.
                DialogUtils.showInfo(f.getActivity(), "Готово! Все чисто.");
                return;
            default:
                // Any non-zero mode sends the unlink request. Its result goes to a CallbackAdapter
                // with tag 11 that wraps this object.
                App.getApiService().unlink().enqueue(new CallbackAdapter(this, 11));
                return;
        }
    }

    /**
     * The long argument is ignored. This form always builds mode 2, which onConfirmed treats like
     * any other non-zero mode.
     */
    public AccountCallback(SettingsFragment owner, long unused) {
        this.mode = 2;
        this.owner = owner;
    }
}
