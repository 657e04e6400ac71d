/*
 * Retrofit callback for the version-check request. It either reports "up to date" or an error
 * through the UpdateCallback, or it stores the download URL and checksum in AppUtils and opens the
 * update dialog. Both onResponse and onFailure end by running onComplete when it is set, whatever
 * the outcome.
 */
package updatecheck;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.kino.util.TaskHolder;
import app.util.AppUtils;
import app.util.DialogUtils;
import callbacks.UpdateCallback;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;
import watch.kino.App;

/**
 * Reads api2/download/version.info ({"version", "url", "md5"}). A newer version is offered in a
 * dialog: update downloads it, the neutral button ignores this version.
 */
public final class UpdateCheckCallback implements Callback<ResponseBody> {
    public final boolean withProgress;
    public final Runnable onComplete;
    public final FragmentActivity activity;
    public final UpdateCallback callback;

    public UpdateCheckCallback(boolean withProgress, Runnable onComplete, FragmentActivity activity, UpdateCallback callback) {
        this.withProgress = withProgress;
        this.onComplete = onComplete;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            if (!response.isSuccessful() || response.body() == null) {
                report("Ошибка проверки версии: HTTP " + response.code());
                return;
            }
            JsonObject info = JsonParser.parseString(response.body().string()).getAsJsonObject();
            String version = info.has("version") ? info.get("version").getAsString() : "";
            // Versions are compared by plain equality: any version string other than
            // App.versionName is offered, and a missing or empty one counts as up to date.
            if (version.isEmpty() || version.equals(App.versionName)) {
                report("Установлена последняя версия");
                return;
            }
            // These values are stored before the dialog opens, so the update action can read them.
            // A missing url makes get return null, and the resulting exception lands in the catch
            // below as an error report; a missing md5 becomes an empty string.
            AppUtils.baseUrl = info.get("url").getAsString();
            AppUtils.updateChecksum = info.has("md5") ? info.get("md5").getAsString() : "";
            // The reply can arrive after the screen has closed. In that case no dialog is shown
            // and nothing is reported.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            DialogUtils.showDialog(activity, "Доступно обновление",
                    "Доступна новая версия " + version + ". Установить?",
                    "Обновить", "Позже", "Пропустить", true,
                    new TaskHolder(11, callback, activity, false),
                    new androidx.media3.common.audio.e(activity, callback, 23));
        } catch (Exception e) {
            Timber.w(e);
            report("Ошибка проверки версии: " + AppUtils.getErrorMessage(e));
        } finally {
            // This sits in finally, so onComplete runs after a report, a shown dialog, an early
            // return or a caught exception alike.
            if (onComplete != null) {
                onComplete.run();
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Timber.w(t);
        report("Ошибка проверки версии: " + AppUtils.getErrorMessage(t));
        if (onComplete != null) {
            onComplete.run();
        }
    }

    // Every caller's callback hears the outcome: the silent check on start passes one that shows
    // nothing, a check the user asked for shows it.
    private void report(String message) {
        if (callback != null) {
            callback.refresh(message, true);
        }
    }
}
