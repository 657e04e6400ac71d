/*
 * Runs the network speed test from Settings by downloading one test file per server through
 * OkHttp. onCreate wires the skip, done and progress-bar listeners, and starts a test only when
 * the intent carries start=true. The first server comes from the stream_node preference. startTest
 * resets the progress bar to a byte scale and fills a DiskCacheWrapper with this activity, the
 * bar, the speed label, the step callback and the start time. It then enqueues the download with
 * that wrapper as its callback. The live call stays in taskHandle so onDestroy can cancel it, and
 * onStart and onStop toggle running as the screen is shown and hidden.
 */
package watch.kino.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import java.util.Random;

import app.callbacks.BooleanCallback;
import app.listeners.ActionClickListener;
import app.listeners.ButtonClickHandler;
import app.listeners.DiskCacheWrapper;
import app.speedtest.SpeedtestStep;
import app.util.AppUtils;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import watch.kino.R;
import watch.kino.utility.ServerUrls;

/**
 * Network speed test from Settings: downloads a test file from the stream node (pref
 * stream_node), then from "ams", showing progress and speed. The skip button cancels the current
 * download and goes on with the next server; a tap on the progress bar cancels it.
 */
public class SpeedtestActivity extends AppCompatActivity {
    public static final int DEFAULT_INT = 0;
    /**
     * Size of the test download: 100 chunks of 1 MiB.
     */
    private static final int TEST_BYTES = 100 * 1024 * 1024;

    /**
     * The download in flight; each startTest overwrites it, and onDestroy cancels whatever it
     * holds last.
     */
    public Call taskHandle;
    /**
     * Set while the screen is gone; DiskCacheWrapper then posts no completion.
     */
    public boolean running;
    /**
     * Time of the last progress update, so updates come at most every 80 ms.
     */
    public long lastUpdate;
    /**
     * One client for every test on this screen, so all downloads share its connection pool and
     * dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speedtest);
        AppUtils.setNavigationBarBlack(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ProgressBar progressBar = findViewById(R.id.speedtest_progress);
        TextView speedView = findViewById(R.id.speedtest_result);
        Button skipButton = findViewById(R.id.speedtest_start);
        Button nextButton = findViewById(R.id.speedtest_next);
        skipButton.setText("Пропустить");
        nextButton.setText("Готово");
        // Done stays disabled until the test steps enable it; the back arrow still closes the
        // screen at any time.
        nextButton.setEnabled(false);
        skipButton.setOnClickListener(new ButtonClickHandler(this, skipButton, nextButton, 0));
        nextButton.setOnClickListener(v -> finish());
        // The progress bar is itself a click target, handled with mode 1 of ActionClickListener.
        progressBar.setOnClickListener(new ActionClickListener(this, 1));

        // Without the start extra the screen opens idle: buttons are wired but no download begins.
        if (getIntent().getBooleanExtra("start", false)) {
            String node = PreferenceManager.getDefaultSharedPreferences(this).getString("stream_node", null);
            // A missing preference counts as "ams", so that server alone is tested and the step
            // gets 1; any other node is tested first with a step given 0, so "ams" is never
            // downloaded twice in a row.
            if (node == null || node.equals("ams")) {
                startTest("ams", progressBar, speedView, new SpeedtestStep(this, nextButton, skipButton, 1));
            } else {
                startTest(node, progressBar, speedView, new SpeedtestStep(this, nextButton, skipButton, 0));
            }
        }
    }

    /**
     * Downloads the test file of server; DiskCacheWrapper reports progress and, at the end, calls
     * done.
     */
    public void startTest(String server, ProgressBar progressBar, TextView speedView, BooleanCallback done) {
        // Every run starts from an empty bar, whether it is the first server or the next one after
        // a skip.
        progressBar.setVisibility(View.VISIBLE);
        // The bar counts bytes, not percent: after 50 MiB of the 100 MiB it stands at half.
        progressBar.setMax(TEST_BYTES);
        progressBar.setProgress(0);
        // The label shows the server name in capitals until the download writes a speed over it.
        speedView.setText(server.toUpperCase());
        DiskCacheWrapper download = new DiskCacheWrapper();
        download.diskCache = this;
        download.keyFactory = progressBar;
        download.directory = speedView;
        download.sessionList = done;
        // sizeBytes receives the wall-clock start time in milliseconds, taken just before the
        // request is queued.
        download.sizeBytes = System.currentTimeMillis();
        // The random r value makes every request URL different, so no cached reply is reused
        // between runs.
        Request request = new Request.Builder()
                .url(ServerUrls.speedTestUrl(server) + "garbage.php?r=" + new Random().nextDouble() + "&ckSize=100")
                .build();
        // The previous call is not cancelled here; whoever starts the next server cancels the old
        // one first.
        taskHandle = client.newCall(request);
        // enqueue returns at once; OkHttp runs the download and the callback on its own worker
        // thread, not on the UI thread.
        taskHandle.enqueue(download);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared once the screen is visible again, so completions are posted again.
        running = false;
    }

    @Override
    protected void onStop() {
        // Set before super.onStop so a download that finishes during the stop no longer posts its
        // completion.
        running = true;
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow finishes the screen like the back button; returning true marks the
        // navigation as handled.
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        if (taskHandle != null) {
            // Cancelling makes OkHttp end the call with a failure to the callback instead of
            // further data, so nothing keeps reading into a destroyed screen.
            taskHandle.cancel();
        }
        super.onDestroy();
    }
}
