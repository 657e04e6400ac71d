/*
 * Callback whose kind decides which of its interfaces is used and how the untyped owner and target
 * are cast. The uses are update-check progress (5, 11), preference changes (6, 7, 8, and 9 through
 * the default branch), the answer to the device rename (7), and writing JSON with Gson (13). Each
 * kind expects its own owner and target types, so a wrong pair fails with ClassCastException at
 * the first call. Kind 7 spans two calls: onPreferenceChange stores pendingTitle and enqueues the
 * request with this object as the callback, and onResponse later reads that title.
 */
package androidx.media3.exoplayer.analytics;

import android.app.Activity;
import android.app.ProgressDialog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.OutputStreamWriter;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import java.util.ArrayList;
import java.util.Set;

import app.download.StorageLocation;
import app.logging.LogHolder;
import app.settings.SettingsFragment;
import app.settings.SettingsUpdateCallback;
import app.util.DialogUtils;
import app.util.StreamWriter;
import callbacks.UpdateCallback;
import executor.ExecutorPools;
import io.reactivex.android.schedulers.AndroidSchedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import watch.kino.App;
import watch.kino.model.Device;
import watch.kino.model.SelectableItem;
import watch.kino.model.ServerCapabilities;

/**
 * Callbacks by kind: 5 and 11 show update-check progress, 6 the chosen download storage, 7 sends a
 * new device name, 8 sends the hevc/4k choice, 9 shows or hides the timing-log entry, 13 writes a
 * JSON tree with Gson.
 */
public final class q_2 implements UpdateCallback, Preference.OnPreferenceChangeListener, Callback<Void>, StreamWriter {

    /**
     * Owner and target mean different things per kind. In refresh they are a SettingsFragment and
     * a ProgressDialog, in the default change branch a PreferenceCategory and a Preference, and in
     * write a Gson and a JsonElement.
     */
    public final Object owner;
    public final Object target;
    public final int kind;
    /** Kind 7: the title sent, shown once the server accepts it. */
    public String pendingTitle;

    public q_2(Object owner, Object target, int kind) {
        this.owner = owner;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void refresh(String message, boolean done) {
        if (kind == 11) {
            // Kind 11: the progress dialog of the update check started from the menu. It closes as
            // the check ends, so a final message is shown in a message dialog of its own.
            if (((Activity) target).isFinishing()) return;
            // Only a final message that is not empty opens the info dialog. Progress messages, and
            // a final message that is empty, update the progress dialog's text.
            if (done && !message.isEmpty()) DialogUtils.showInfo((Activity) target, message);
            else ((ProgressDialog) owner).setMessage(message);
            return;
        }
        // Other kinds update the dialog only while the fragment is attached, so progress that
        // arrives after the settings screen has gone is dropped.
        if (((SettingsFragment) owner).isAdded()) {
            ((ProgressDialog) target).setMessage(message);
        }
    }

    /**
     * Gson writes the tree straight into the writer, which is not closed here.
     */
    @Override
    public void write(OutputStreamWriter writer) {
        ((Gson) owner).toJson((JsonElement) target, writer);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Every kind other than 6, 7 and 8 lands in the default branch and treats the new value as
        // a Boolean toggle.
        switch (kind) {
            case 6:
                // Every location whose absolute path equals the chosen value sets the summary, so
                // with duplicates the last one wins. A value that matches no location leaves the
                // summary unchanged.
                for (StorageLocation location : (ArrayList<StorageLocation>) target) {
                    if (location.file.getAbsolutePath().equals(newValue)) {
                        preference.setSummary(location.label);
                    }
                }
                // Returning true lets the preference store the new value.
                return true;
            case 7: {
                Device device = SettingsFragment.settingsModel.getDevice();
                // The name is kept inside "prefix (name)"; the prefix stays as the server sent it.
                String prefix = device.getTitle().split("\\(")[0].trim();
                pendingTitle = prefix + " (" + newValue + ")";
                // The call runs asynchronously. The model and the summary change only in
                // onResponse, after the server accepts the title.
                App.getApiService().updateDeviceInfo(pendingTitle, device.getHardware(), device.getSoftware()).enqueue(this);
                // True is returned before the answer arrives, so the stored preference value
                // changes whatever the server replies.
                return true;
            }
            case 8: {
                ServerCapabilities caps = (ServerCapabilities) target;
                Set<String> values = (Set<String>) newValue;
                // ssl, hdr and mixed are sent again as the model holds them. Only hevc and 4k come
                // from the multi-select set, each 1 when its entry is checked.
                int ssl = caps.getSslSupport().getValue();
                int hevc = values.contains("hevc") ? 1 : 0;
                int hdr = caps.getHdrSupport().getValue();
                int fourK = values.contains("4k") ? 1 : 0;
                int mixed = caps.getMixedPlaylist().getValue();
                // server starts at 1 and takes the id of each selected location, so the last
                // selected one in the list wins. When none is selected, 1 is sent.
                int server = 1;
                for (SelectableItem item : caps.getServerLocation().getValues()) {
                    if (item.getSelected() == 1) server = item.getId();
                }
                SettingsFragment fragment = (SettingsFragment) owner;
                // The request runs on the io pool and its result is observed on the main thread.
                // The subscription is added to the fragment's resources so the fragment can
                // dispose of it.
                ExecutorPools.ioPool.asObservable(App.getApiService().updateSettings(
                                SettingsFragment.settingsModel.getDevice().getId(), ssl, hevc, hdr, fourK, mixed, 4, server))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(d -> fragment.resources.add((io.reactivex.disposables.Disposable) d))
                        .subscribe(new SettingsUpdateCallback(System.currentTimeMillis(), caps, ssl, hevc, hdr, fourK, mixed));
                return true;
            }
            default: {
                // The viewer entry is added when the value is true and removed otherwise, so both
                // null and false hide it.
                PreferenceCategory category = (PreferenceCategory) owner;
                Preference viewer = (Preference) target;
                if (Boolean.TRUE.equals(newValue)) {
                    category.addPreference(viewer);
                } else {
                    category.removePreference(viewer);
                }
                return true;
            }
        }
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // Only a successful answer commits pendingTitle to the model and the summary. A non-2xx
        // answer leaves both unchanged and is not logged.
        if (response.isSuccessful()) {
            SettingsFragment.settingsModel.getDevice().setTitle(pendingTitle);
            ((Preference) target).setSummary(pendingTitle);
        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // A network failure is only logged, and the preference keeps the value it has already
        // stored.
        LogHolder.logError(t);
    }
}
