/*
 * Runnable posted to the UI thread by DiskCacheWrapper.onResponse during a speed test download. It
 * moves the progress bar to the byte count and writes the current speed.
 */
package app.listeners;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Locale;

public final class SpeedUpdater implements Runnable {

    public final ProgressBar progressBar;

    public final long bytesRead;

    public final double elapsedSeconds;

    public final TextView speedView;

    public SpeedUpdater(ProgressBar progressBar, long bytesRead, double elapsedSeconds, TextView speedView) {
        this.progressBar = progressBar;
        this.bytesRead = bytesRead;
        this.elapsedSeconds = elapsedSeconds;
        this.speedView = speedView;
    }

    @Override
    public void run() {
        ProgressBar progressBar = this.progressBar;
        long j = this.bytesRead;
        // The progress bar's maximum must be in bytes. The int cast wraps for counts above
        // Integer.MAX_VALUE.
        progressBar.setProgress((int) j);
        double d = this.elapsedSeconds;
        // Below 0.3 s the label is left unchanged, so very short intervals, and a 0 divisor, never
        // produce a reading.
        if (d >= 0.3d) {
            Locale.getDefault();
            StringBuilder result = new StringBuilder();
            result.append("C\u043a\u043e\u0440\u043e\u0441\u0442\u044c: ");
            // One decimal digit; the decimal separator follows the default locale.
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            // bytes to megabits per second
            result.append(decimalFormat.format((j * 8.0d) / 1024.0d / 1024.0d / d));
            result.append(" Мбит.с");
            this.speedView.setText(result.toString());
        }
    }
}
