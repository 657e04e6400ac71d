/*
 * Prepares and installs an update APK in two steps: a mode 0 task copies the downloaded file into
 * the app's files directory, then posts a mode 1 task with the copied file to the UI thread, and
 * that task starts installation. The constructor used, told apart by argument order, fixes the
 * mode.
 */
package app.util;

import android.app.Activity;

import java.io.File;
import java.io.IOException;

public final class ApkInstallTask implements Runnable
{
    public final int mode;
    public final Activity activity;
    public final File apkFile;

    public ApkInstallTask(File downlFile, Activity activity)
                                    { this.mode = 0; this.apkFile = downlFile; this.activity = activity; }
    public ApkInstallTask(Activity activity, File installFile)
                                    { this.mode = 1; this.activity = activity; this.apkFile = installFile; }
    @Override
    public void run() {
        switch(mode) {
        case 0: {
            final Activity activity = this.activity;
            try {
                // переносим файл обновления в каталог файлов приложения
                final File installFile = AppUtils.stageUpdateApk(apkFile, activity.getFilesDir());
                // Installation goes back to the UI thread as a new mode 1 task that carries the
                // copied file, not the original download.
                activity.runOnUiThread(new ApkInstallTask(activity, installFile));
            }
            catch(IOException | SecurityException e) {
                app.logging.DebugLog.logError(new Object[0]);
                AppUtils.showToast(activity, "Не удалось подготовить файл обновления для установки");
            }
            break;
        }
        default:
            final Activity activity = this.activity;
            AppUtils.installUpdateApk(activity, apkFile, false);
            break;
        }
    }
}
