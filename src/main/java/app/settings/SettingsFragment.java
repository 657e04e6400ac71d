/*
 * Builds the settings screen from the preferences XML. It attaches click and change handlers to
 * keyed entries and fills summaries such as the version, the uppercase Android ID, the mirror and
 * poster-proxy status, and the connection-failure emulation. onCreatePreferences does the setup:
 * when a rootKey is given it stops after the screensaver entries. Otherwise it also hides
 * debug-only entries on non-matching devices and requests device settings, which are delivered on
 * the main thread to AccountCallback. Background jobs, subscriptions and posted runnables are held
 * in disposables, resources and mainHandler, and all are released in onDestroy. The
 * shared-preference listener is registered only between onResume and onPause.
 */
package app.settings;

import executor.ExecutorPools;
import executor.JobTracker;
import executor.TaskExecutor;

import app.network.FakeErrorInterceptor;
import app.network.MirrorInterceptor;

import common.FileNameUtil;

import watch.kino.api2.DispatchRunnable;

import ui.ScreenHelper;

import app.util.PlaybackUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.exoplayer.analytics.q_2;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import okhttp3.HttpUrl;

import watch.kino.App;
import watch.kino.R;
import watch.kino.model.DeviceResponse;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static, so one instance is shared by every fragment instance and outlives any single screen.
     */
    public static DeviceResponse settingsModel = new DeviceResponse();
    public final JobTracker disposables = new JobTracker(1);
    /**
     * Holds the device-settings subscription made in onCreatePreferences; disposing it in
     * onDestroy keeps AccountCallback from running after the fragment is gone.
     */
    public final CompositeDisposable resources = new CompositeDisposable();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both this field and hostActivity are set to the same getActivity() result and cleared in
     * onDestroy; onResume checks hostActivity to skip loading download storage once the fragment
     * has been torn down.
     */
    public FragmentActivity activity;
    public FragmentActivity hostActivity;

    public ScreenHelper screenHelper;

    /**
     * With detailed set, returns the full current base URL; otherwise it returns only the
     * shortened host of the selected mirror. In both cases a non-null sticky error is appended in
     * parentheses after an error-code label.
     */
    public static String buildStatusText(boolean detailed) {
        String baseUrl;
        if (detailed) {
            baseUrl = MirrorInterceptor.Companion.currentBaseUrl();
        } else {
            ArrayList hosts = MirrorInterceptor.Companion.getHosts();
            String host;
            if (hosts.isEmpty()) {
                host = null;
            } else {
                // loadSavedHost runs before getIndex is read, so the index used to pick from hosts
                // reflects the saved choice.
                MirrorInterceptor.Companion.loadSavedHost();
                host = ((HttpUrl) hosts.get(MirrorInterceptor.Companion.getIndex())).host();
            }
            baseUrl = shortenHost(host);
        }
        String error = MirrorInterceptor.Companion.getStickyError();
        return (error != null ? baseUrl + " (код ошибки: " + error + ")" : baseUrl);
    }

    /**
     * Builds two lines: the mirror, chosen exactly as in buildStatusText but with the bare error
     * in parentheses, and the poster proxy. With detailed set, the proxy is the full mobile base
     * URL; otherwise it is shortened by shortenHost.
     */
    public static String buildMirrorSummary(boolean detailed) {
        String baseUrl;
        if (detailed) {
            baseUrl = MirrorInterceptor.Companion.currentBaseUrl();
        } else {
            ArrayList hosts = MirrorInterceptor.Companion.getHosts();
            String host;
            if (hosts.isEmpty()) {
                host = null;
            } else {
                MirrorInterceptor.Companion.loadSavedHost();
                host = ((HttpUrl) hosts.get(MirrorInterceptor.Companion.getIndex())).host();
            }
            baseUrl = shortenHost(host);
        }
        String proxy;
        if (detailed) {
            String mobileBaseUrl = PlaybackUtils.getMobileBaseUrl();
            if (!TextUtils.isEmpty(mobileBaseUrl)) {
                mobileBaseUrl = "https://".concat(mobileBaseUrl);
            }
            proxy = mobileBaseUrl;
        } else {
            proxy = shortenHost(PlaybackUtils.getMobileBaseUrl());
        }
        String error = MirrorInterceptor.Companion.getStickyError();
        String mirror = "Зеркало: " + baseUrl;
        return FileNameUtil.concat(error != null ? mirror + " (" + error + ")" : mirror, "\nПрокси постеров: ", proxy);
    }

    /**
     * Character 46 is '.'. The text between the first and last dots is kept, or, with a single
     * dot, everything before it. Results longer than four characters become the first two and last
     * two characters joined by an ellipsis. For example, "api.example.com" has dots at 3 and 11,
     * giving "example" and then "ex…le"; "abc.io" gives "abc", which is returned whole. Null or
     * empty input is returned unchanged.
     */
    public static String shortenHost(String host) {
        if (host != null && !host.isEmpty()) {
            int indexOf = host.indexOf(46);
            int lastIndexOf = host.lastIndexOf(46);
            if (indexOf >= 0 && lastIndexOf > indexOf) {
                host = host.substring(indexOf + 1, lastIndexOf);
            } else if (lastIndexOf > 0) {
                host = host.substring(0, lastIndexOf);
            }
            if (host.length() <= 4) {
                return host;
            }
            return host.substring(0, 2) + "…" + host.substring(host.length() - 2);
        }
        return host;
    }

    /**
     * The value "off" gets a fixed summary. Any other value shows the entry label at that value's
     * index, or the raw value when findIndexOfValue returns -1.
     */
    public static void updateEmulationSummary(ListPreference listPreference, String value) {
        if ("off".equals(value)) {
            listPreference.setSummary("Выключено (активно до перезапуска)");
            return;
        }
        int findIndexOfValue = listPreference.findIndexOfValue(value);
        listPreference.setSummary("Эмуляция: " + (findIndexOfValue >= 0 ? listPreference.getEntries()[findIndexOfValue] : value) + " (до перезапуска приложения)");
    }

    public void loadDownloadStorage() {
        final ListPreference listPreference = (ListPreference) findPreference("download_storage");
        if (listPreference == null) {
            return;
        }
        // Empty arrays are installed first so the list has non-null entries to show while the
        // background job runs.
        if (listPreference.getEntries() == null || listPreference.getEntryValues() == null) {
            listPreference.setEntries(new CharSequence[0]);
            listPreference.setEntryValues(new CharSequence[0]);
        }
        final Context applicationContext = this.hostActivity.getApplicationContext();
        // The job gets the application context rather than the activity, plus the preference it
        // fills.
        ExecutorPools.execute(new DispatchRunnable(this, applicationContext, listPreference, 19));
    }

    @Override
    public RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        return new PreferenceAdapter(preferenceScreen);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        Object instance = ScreenHelper.instance;
        // Fails fast with an exception if the fragment is not attached, before any preference work
        // begins.
        requireContext();
        this.screenHelper = new ScreenHelper(9);
        this.activity = getActivity();
        this.hostActivity = getActivity();
        setPreferencesFromResource(R.xml.preferences, rootKey);
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        ScreenHelper.prepare(preferenceScreen);
        Preference screensaverOpenPreference = findPreference("screensaver_open");
        if (screensaverOpenPreference != null) {
            screensaverOpenPreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, 8));
        }
        String[] listKeys = {"screensaver_quality", "screensaver_duration"};
        // The bound 2 matches the length of listKeys. Each list shows its current entry as summary
        // before its change listener is attached.
        for (int i = 0; i < 2; i++) {
            ListPreference listPreference = (ListPreference) findPreference(listKeys[i]);
            if (listPreference != null) {
                listPreference.setSummary(listPreference.getEntry());
                listPreference.setOnPreferenceChangeListener(new androidx.media3.datasource.a(listPreference, 7));
            }
        }
        ListPreference delayPreference = (ListPreference) findPreference("screensaver_delay");
        if (delayPreference != null) {
            delayPreference.setSummary(delayPreference.getEntry());
            delayPreference.setOnPreferenceChangeListener(new PreferenceChangeHandler(this, delayPreference, 0));
        }
        // A non-null rootKey means a nested screen is shown, and only the screensaver entries
        // above apply to it.
        if (rootKey != null) {
            return;
        }
        Preference versionPreference = findPreference("version");
        Preference idPreference = findPreference("id");
        // These keys must exist on the root screen, because the results of findPreference are used
        // here without null checks.
        findPreference("check_version").setOnPreferenceClickListener(new PreferenceActionHandler(this, 0));
        findPreference("test_update").setOnPreferenceClickListener(new PreferenceActionHandler(this, 1));
        ListPreference connectionPreference = (ListPreference) findPreference("test_connection");
        if (connectionPreference != null) {
            String failureMode = FakeErrorInterceptor.failureMode;
            // The list is seeded from the current failure mode, so it reflects the emulation state
            // held in memory rather than only the stored value.
            connectionPreference.setValue(failureMode);
            updateEmulationSummary(connectionPreference, failureMode);
            connectionPreference.setOnPreferenceChangeListener(new PreferenceChangeHandler(this, connectionPreference, 1));
        }
        findPreference("clear_images").setOnPreferenceClickListener(new PreferenceActionHandler(this, 2));
        findPreference("unlink_device").setOnPreferenceClickListener(new PreferenceActionHandler(this, 3));
        findPreference("changelog").setOnPreferenceClickListener(new PreferenceActionHandler(this, 4));
        findPreference("speedtest").setOnPreferenceClickListener(new PreferenceActionHandler(this, 5));
        findPreference("open_subtitles_settings").setOnPreferenceClickListener(new PreferenceActionHandler(this, 9));
        getPreferenceManager().findPreference("device_name").setEnabled(false);
        getPreferenceManager().findPreference("server").setEnabled(false);
        getPreferenceManager().findPreference("device_settings").setEnabled(false);
        versionPreference.setSummary(App.versionName);
        // The ID is upper-cased with Locale.ROOT so the displayed summary and the hashed bytes do
        // not depend on the device locale.
        String androidId = Settings.Secure.getString(((App) getActivity().getApplication()).getBaseContext().getContentResolver(), "android_id").toUpperCase(Locale.ROOT);
        idPreference.setSummary(androidId);
        // Debug entries are only shown on the device whose ID hashes to this value
        boolean debugDevice = false;
        try {
            // The MD5 digest is written as two lowercase hex digits per byte, 32 characters for 16
            // bytes, before comparison. Any exception leaves debugDevice false.
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02x", Byte.valueOf(b)));
            }
            debugDevice = "761f063898899d2241fb5128ffbb9e06".equals(hex.toString());
        } catch (Exception ignored) {
        }
        Preference mirrorProxyPreference = findPreference("current_mirror_proxy");
        Preference mirrorPreference = findPreference("current_mirror");
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("settings_app_category");
        // The mirror entry is always removed from the category. The reference is still kept and
        // passed to the click listeners built below.
        preferenceCategory.removePreference(mirrorPreference);
        if (debugDevice) {
            mirrorProxyPreference.setSummary(buildMirrorSummary(true));
        } else {
            preferenceCategory.removePreference(mirrorProxyPreference);
        }
        Preference timingLogPreference = findPreference("api_timing_log");
        Preference showTimingLogPreference = findPreference("show_api_timing_log");
        if (!debugDevice) {
            preferenceCategory.removePreference(timingLogPreference);
            preferenceCategory.removePreference(showTimingLogPreference);
        } else if (!timingLogPreference.getSharedPreferences().getBoolean("api_timing_log", false)) {
            preferenceCategory.removePreference(showTimingLogPreference);
        }
        timingLogPreference.setOnPreferenceChangeListener(new q_2(preferenceCategory, showTimingLogPreference, 9));
        showTimingLogPreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, 10));
        // Each one-element array gives its listener a mutable int slot that starts at 0.
        idPreference.setOnPreferenceClickListener(new androidx.media3.exoplayer.analytics.k_2(new int[]{0}, mirrorPreference, debugDevice, preferenceCategory, mirrorProxyPreference));
        mirrorPreference.setOnPreferenceClickListener(new ClickCountListener(new int[]{0}, mirrorPreference, debugDevice));
        mirrorProxyPreference.setOnPreferenceClickListener(new androidx.media3.exoplayer.trackselection.d_2(this, new int[]{0}, mirrorProxyPreference, debugDevice));
        PreferenceScreen finalScreen = getPreferenceScreen();
        ScreenHelper.refresh(finalScreen);
        // The request start time is passed to AccountCallback along with the response.
        final long currentTimeMillis = System.currentTimeMillis();
        Single<DeviceResponse> deviceSettingsSingle = App.getApiService().getDeviceSettingsSingle();
        TaskExecutor background = ExecutorPools.ioPool;
        Observable deferred = deviceSettingsSingle.toObservable();
        Observable scheduled = ExecutorPools.ioPool.asObservable(deferred);
        // singleOrError makes the chain fail unless exactly one item arrives, and observeOn moves
        // delivery to the main thread so AccountCallback can update preferences.
        Single converted = scheduled.singleOrError();
        Scheduler scheduler = AndroidSchedulers.mainThread();
        Single observed = converted.observeOn(scheduler);
        // Built from resources, the CompositeDisposable that onDestroy disposes.
        androidx.media3.datasource.a tracker = new androidx.media3.datasource.a(this.resources, 6);
        observed.doOnSubscribe(tracker).subscribe(new AccountCallback(this, currentTimeMillis));
    }

    @Override
    public void onDestroy() {
        // Jobs, subscriptions and pending main-thread posts are cancelled before the activity
        // references are cleared, so late callbacks find no activity to use.
        this.disposables.close();
        this.resources.dispose();
        this.mainHandler.removeCallbacksAndMessages(null);
        this.activity = null;
        this.hostActivity = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Unregistering on pause pairs with the registration in onResume, so preference changes
        // reach this fragment only while it is visible.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        if (this.hostActivity != null) {
            loadDownloadStorage();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key may belong to a preference that is not on this screen, in which case
        // findPreference returns null.
        Preference findPreference = findPreference(key);
        ScreenHelper.update(findPreference);
        if ("accent_color".equals(key)) {
            final ViewFocusRunnable viewFocusRunnable = new ViewFocusRunnable(this, 1);
            // The accent-color reaction is posted to the main handler rather than run inside the
            // listener callback.
            this.mainHandler.post(new androidx.media3.common.audio.e(this, viewFocusRunnable, 17));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Posting to the list view defers the runnable until the view has been laid out.
        getListView().post(new ViewFocusRunnable(this, 0));
    }
}
