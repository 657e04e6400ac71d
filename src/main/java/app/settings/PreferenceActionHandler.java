/*
 * Handles clicks, value changes and background results for settings preferences, and the int mode
 * set at construction decides the click action. Click modes open update checks, choice dialogs
 * backed by AccountCallback, the changelog, the speed test or system settings screens. Unlisted
 * modes start a background job with a new mode-6 handler, whose accept method turns the API timing
 * log into text and posts it to the UI thread. onPreferenceChange requires
 * SettingsFragment.settingsModel, which AccountCallback.onSuccess sets, and sends the chosen
 * server together with the current device capabilities.
 */
package app.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.exoplayer.analytics.q_2;
import androidx.preference.Preference;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Objects;

import app.callbacks.ServerChangeObserver;
import app.logging.LogHolder;
import app.misc.TaggedWrapper;
import app.network.ApiTimingInterceptor;
import app.util.AppUtils;
import app.util.DialogUtils;
import executor.CancellableTask;
import executor.ExecutorPools;
import executor.ResultListener;
import executor.TaskExecutor;
import watch.kino.App;
import watch.kino.R;
import watch.kino.activity.SpeedtestActivity;
import watch.kino.model.DeviceResponse;
import watch.kino.model.ServerCapabilities;

public final class PreferenceActionHandler implements Preference.OnPreferenceClickListener, ResultListener, Preference.OnPreferenceChangeListener {
    public final int mode;
    public final SettingsFragment owner;

    public PreferenceActionHandler(SettingsFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void accept(CancellableTask t) {
        final Fragment f = this.owner;
        String value;
        // The log is read under the class lock that ConfirmClickListener also takes to clear it.
        synchronized (ApiTimingInterceptor.class) {
            ArrayList logs = ApiTimingInterceptor.recentLogs;
            // An empty log yields a fixed message rather than an empty string.
            if (logs.isEmpty()) {
                value = "Лог тайминга пуст.";
            } else {
                StringBuilder builder = new StringBuilder();
                for (String line : (ArrayList<String>) logs) {
                    builder.append(line);
                    builder.append('\n');
                }
                value = builder.toString();
            }
        }
        // The text is posted only while the task is still open and the fragment is still added, so
        // a cancelled task or a detached fragment gets nothing.
        if (!t.isClosed() && f.isAdded()) {
            f.getActivity().runOnUiThread(new androidx.media3.common.audio.e(f, value, 18));
        }
    }

    @Override
    public final boolean onPreferenceChange(Preference p, Object o) {
        final SettingsFragment owner = this.owner;
        Object[] objArr = {o};
        LogHolder.DebugLog.getClass();
        LogHolder.log.v(objArr);
        System.currentTimeMillis();
        // Precondition: SettingsFragment.settingsModel must already be set.
        // AccountCallback.onSuccess sets it before it enables the server preference that uses this
        // handler.
        int code2 = SettingsFragment.settingsModel.getDevice().getId();
        ServerCapabilities capabilities = SettingsFragment.settingsModel.getDevice().getSettings();
        // The other capabilities are resent unchanged from the stored model, so the request
        // differs from the current state only in the server choice.
        int ssl = capabilities.getSslSupport().getValue();
        int hevc = capabilities.getHevcSupport().getValue();
        int hdr = capabilities.getHdrSupport().getValue();
        int fourk = capabilities.getFourKSupport().getValue();
        int mixed = capabilities.getMixedPlaylist().getValue();
        // The new value must be a numeric string, here the selected location id; any other string
        // makes parseInt throw.
        int i2 = Integer.parseInt((String) o);
        Observable<DeviceResponse> request = App.getApiService().updateSettings(code2, ssl, hevc, hdr, fourk, mixed, 4, i2);
        // The request runs on the io pool, and its results arrive on the main thread.
        Observable scheduled = ExecutorPools.ioPool.asObservable(request).observeOn(AndroidSchedulers.mainThread());
        CompositeDisposable disposables = owner.resources;
        // Fails fast if the fragment's disposable container is missing, before it is handed to the
        // subscribe hook.
        Objects.requireNonNull(disposables);
        androidx.media3.datasource.a onDone = new androidx.media3.datasource.a(disposables, 6);
        Observable chained = scheduled.doOnSubscribe(onDone);
        ServerChangeObserver observer = new ServerChangeObserver();
        // The observer is given the chosen id before it subscribes.
        observer.value = i2;
        chained.subscribe(observer);
        // Returning true lets the preference store the new value at once, without waiting for the
        // server's answer.
        return true;
    }

    @Override
    public final boolean onPreferenceClick(Preference p) {
        final SettingsFragment owner = this.owner;
        switch (mode) {
            case 0:
                AppUtils.checkForUpdateWithDialog(owner.activity);
                return true;
            case 1:
                // This indeterminate dialog stays up until the update check runs the mode-0
                // DialogDismissRunnable passed below.
                ProgressDialog progress = ProgressDialog.show(owner.activity, "Тестирование обновления", "Проверяю версию...", true);
                FragmentActivity activity = owner.getActivity();
                q_2 cb = new q_2(owner, progress, 5);
                Objects.requireNonNull(progress);
                AppUtils.checkForUpdate(activity, true, cb, true, new DialogDismissRunnable(progress, 0));
                return true;
            case 2:
                final SettingsFragment owner2 = this.owner;
                // The confirm action is AccountCallback mode 0, which clears the image caches in
                // onConfirmed.
                DialogUtils.showChoice(owner2.getActivity(), owner2.getResources().getString(R.string.unlink_active_title), owner2.getResources().getString(R.string.unlink_active_message), owner2.getResources().getString(R.string.unlink_active_button), owner2.getResources().getString(R.string.unlink_active_button_cancel), new AccountCallback(owner2, 0));
                return true;
            case 3:
                final SettingsFragment owner3 = this.owner;
                // Confirming runs AccountCallback with mode 1, which onConfirmed handles in its
                // non-zero branch.
                DialogUtils.showChoice(owner3.getActivity(), owner3.getResources().getString(R.string.app_reset_uninstall_title), owner3.getResources().getString(R.string.app_reset_uninstall_message), owner3.getResources().getString(R.string.app_reset_uninstall_button), owner3.getResources().getString(R.string.unlink_active_button_cancel), new AccountCallback(owner3, 1));
                return true;
            case 4:
                new TaggedWrapper(owner.activity, 9).fetchChangelog();
                return true;
            case 5:
                final SettingsFragment owner4 = this.owner;
                Intent speedtest = new Intent(owner4.activity, SpeedtestActivity.class);
                speedtest.putExtra("start", true);
                owner4.startActivity(speedtest);
                return true;
            case 8:
                final SettingsFragment owner5 = this.owner;
                try {
                    // When no screensaver settings screen exists, startActivity throws a
                    // RuntimeException, which becomes a long toast instead of a crash.
                    owner5.startActivity(new Intent("android.settings.DREAM_SETTINGS"));
                } catch (RuntimeException e) {
                    Toast.makeText(owner5.hostActivity, R.string.dream_settings_not_found, Toast.LENGTH_LONG).show();
                }
                return true;
            case 9:
                final SettingsFragment owner6 = this.owner;
                try {
                    // Any exception here is shown in an info dialog and logged, and the click
                    // still counts as handled.
                    owner6.startActivity(new Intent("android.settings.CAPTIONING_SETTINGS"));
                    return true;
                } catch (Exception e2) {
                    DialogUtils.showInfo(owner6.getActivity(), "Ошибка запуска настроек субтитров!");
                    LogHolder.logError();
                    return true;
                }
            default:
                // Every other mode, including 6 and 7, hands a new mode-6 handler to the
                // fragment's disposables as the ResultListener for a job on the io pool.
                TaskExecutor ioPool = ExecutorPools.ioPool;
                PreferenceActionHandler cb2 = new PreferenceActionHandler(owner, 6);
                owner.disposables.submit(ioPool, cb2);
                return true;
        }
    }
}
