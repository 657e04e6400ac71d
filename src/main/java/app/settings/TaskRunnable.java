/*
 * Runs one of two unrelated jobs chosen by mode and carries its arguments as untyped fields. Mode
 * 0 fills the download-storage list preference from a list of StorageLocation objects, but only
 * while the fragment and its activity are still alive. Any other mode forwards a load error to a
 * MediaSourceEventListener, using the dispatcher's window index and period id.
 */
package app.settings;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.exoplayer.analytics.q_2;
import androidx.preference.ListPreference;

import app.download.StorageLocation;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import java.io.IOException;
import java.util.ArrayList;

public final class TaskRunnable implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final boolean flag;

    public TaskRunnable(Object a, Object b, Object c, Object d, Object e, boolean bool, int t) {
        this.mode = t;
        this.first = a;
        this.second = b;
        this.third = c;
        this.fourth = d;
        this.fifth = e;
        this.flag = bool;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                SettingsFragment fragment = (SettingsFragment) first;
                // The task may run after the screen has gone away, so a detached fragment, or a
                // finishing or destroyed activity, skips the update.
                if (fragment.isAdded()) {
                    Activity activity = (FragmentActivity) second;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        ArrayList locations = (ArrayList) fourth;
                        String[] list = new String[locations.size()];
                        String[] paths = new String[locations.size()];
                        // Labels and absolute paths share an index, so entry i shows the label
                        // whose path is value i.
                        for (int i = 0; i < locations.size(); i++) {
                            list[i] = ((StorageLocation) locations.get(i)).label;
                            paths[i] = ((StorageLocation) locations.get(i)).file.getAbsolutePath();
                        }
                        ListPreference preference = (ListPreference) third;
                        preference.setEntries(list);
                        preference.setEntryValues(paths);
                        StorageLocation selected = (StorageLocation) fifth;
                        // fifth must be one of the listed locations for this value to match an
                        // entry.
                        preference.setValue(selected.file.getAbsolutePath());
                        String entry;
                        // flag takes priority and marks a fallback to internal memory. Otherwise,
                        // a single location means no external drive was found, and with two or
                        // more locations only the selected label is shown.
                        if (flag) {
                            entry = "Накопитель не подключён, используется внутренняя память";
                        } else if (locations.size() == 1) {
                            entry = selected.label + " (внешний накопитель не найден)";
                        } else {
                            entry = selected.label;
                        }
                        preference.setSummary(entry);
                        // Enabled only once its entries, value and summary are set.
                        preference.setEnabled(true);
                        preference.setOnPreferenceChangeListener(new q_2(fragment, locations, 6));
                    }
                }
                return;
            default:
                MediaSourceEventListener.EventDispatcher entry2 = (MediaSourceEventListener.EventDispatcher) first;
                // The window index and period id come from the dispatcher and are passed to the
                // listener alongside the load info, data, error and flag.
                int a = entry2.windowIndex;
                MediaSource.MediaPeriodId b = (MediaSource.MediaPeriodId) entry2.mediaPeriodId;
                ((MediaSourceEventListener) second)
                        .onLoadError(a, b, (LoadEventInfo) third, (MediaLoadData) fourth, (IOException) fifth, flag);
                return;
        }
    }
}
