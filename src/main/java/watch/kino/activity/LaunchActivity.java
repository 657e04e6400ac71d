/*
 * Shows a splash logo animation, then opens one screen and finishes itself. Without a network
 * connection it opens RootActivity or DownloadsActivity, depending on the downloads section
 * setting. When the repository title is empty it opens ActivateActivity. Otherwise the target
 * comes from a "browse" deep-link path or from the stored "start_activity" preference. The
 * navigated flag makes openNextScreen act only once, however often it is called.
 */
package watch.kino.activity;

import app.logging.DebugLog;

import app.listeners.ViewRunnable;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.util.List;

import app.util.HomeSection;
import app.util.AppUtils;

import watch.kino.App;
import watch.kino.R;
import watch.kino.download.DownloadsActivity;

@SuppressLint("CustomSplashScreen")
public class LaunchActivity extends AppCompatActivity {

    /**
     * Sent as the "mode" extra to RootActivity for the offline route and for preference-based
     * starts.
     */
    public static final int DEFAULT_MODE = 0;
    /**
     * Set on the first pass through openNextScreen, so later calls return at once.
     */
    public boolean navigated = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in effect when the layout is inflated.
        setTheme(R.style.Theme_Kinotv_NoActionBar);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        AppUtils.setNavigationBarBlack(this);

        ImageView logo = findViewById(R.id.launch_logo);
        if (logo != null) {
            // Target scale for the end action: 1 in portrait, 1.25 in any other orientation.
            float endScale = getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT ? 1f : 1.25f;
            logo.setScaleX(0.15f);
            logo.setScaleY(0.15f);
            logo.setAlpha(0.2f);
            // Grows the logo from 0.15 scale and 0.2 alpha to 1.4 scale and full opacity over 250
            // ms, then hands endScale to a ViewRunnable as the end action.
            logo.animate()
                    .scaleX(1.4f).scaleY(1.4f).alpha(1f)
                    .setDuration(250)
                    .setInterpolator(new DecelerateInterpolator(1.5f))
                    .withEndAction(new ViewRunnable(this, logo, endScale, 0))
                    .start();
        } else {
            // Without a logo view there is nothing to animate, so navigation happens at once.
            openNextScreen();
        }
    }

    public final void openNextScreen() {
        if (navigated || isFinishing()) {
            return;
        }
        navigated = true;

        if (!AppUtils.isNetworkConnected(getApplicationContext())) {

            // Offline, the downloads screen opens only when a downloads section other than NONE is
            // configured.
            if (AppUtils.getDownloadsSection(getApplicationContext()) == HomeSection.NONE) {
                Intent intent = new Intent(this, RootActivity.class);
                intent.putExtra("mode", DEFAULT_MODE);
                startActivity(intent);
            } else {
                startActivity(new Intent(this, DownloadsActivity.class).putExtra("start", true));
            }

            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }

        // An empty title from the repository sends the user to activation instead of any start
        // screen.
        if (App.getRepository(getApplicationContext()).getTitle().isEmpty()) {
            startActivity(new Intent(this, ActivateActivity.class));
        } else {
            // Kept only when a deep link is present and no known shortcut segment matches; the
            // no-link branch always replaces it.
            Pair<String, Integer> defaultState = new Pair<>("library", 1);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            String screen = prefs.getString("start_activity", "library");

            Uri uri = getIntent().getData();
            if (uri == null) {
                String version = prefs.getString("current_version", "");
                // First launch: reset the start screen to the library
                if (TextUtils.isEmpty(version)) {
                    prefs.edit().putString("start_activity", "library").apply();
                    prefs.edit().putString("current_version", App.versionName).apply();
                    screen = "library";
                }
                // A stored screen name goes to the switch below with mode 0.
                defaultState = new Pair<>(screen, DEFAULT_MODE);
            } else {
                uri = getIntent().getData();
                // Only paths whose first segment is "browse" are inspected; any other link keeps
                // ("library", 1).
                boolean isBrowserAction = !uri.getPathSegments().isEmpty()
                        && "browse".equals(uri.getPathSegments().get(0));
                if (isBrowserAction) {
                    List<String> segments = uri.getPathSegments();
                    // A path with fewer than two segments yields null, which matches none of the
                    // shortcut strings.
                    String downloadAuthority = segments.isEmpty() || segments.size() < 2
                            ? null : segments.get(1);
                    // The second segment picks the target, e.g. "browse" followed by the history
                    // shortcut string gives ("history", 0), and the download shortcut gives
                    // ("library", 2).
                    if (getString(R.string.shortcut_history).equals(downloadAuthority)) {
                        defaultState = new Pair<>("history", DEFAULT_MODE);
                    } else if (getString(R.string.shortcut_library).equals(downloadAuthority)) {
                        defaultState = new Pair<>("library", 1);
                    } else if (getString(R.string.shortcut_download).equals(downloadAuthority)) {
                        defaultState = new Pair<>("library", 2);
                    }
                }
            }

            DebugLog.logVerbose(new Object[]{defaultState.first});
            // "history" and "bookmarks" get their own activities; any other name, including
            // "library" or an unrecognised stored value, opens RootActivity with the pair's mode.
            switch (defaultState.first) {
                case "history": {
                    Intent intent = new Intent(this, ISeeActivity.class);
                    intent.putExtra("start", true);
                    startActivity(intent);
                    break;
                }
                case "bookmarks": {
                    Intent intent = new Intent(this, BookmarksActivity.class);
                    intent.putExtra("start", true);
                    startActivity(intent);
                    break;
                }
                default: {
                    Intent intent = new Intent(this, RootActivity.class);
                    intent.putExtra("mode", defaultState.second);
                    // These flags bring an existing RootActivity to the top and deliver the intent
                    // to it instead of stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    break;
                }
            }
        }

        // Finishing after startActivity removes the splash from the back stack; the fade replaces
        // the default transition.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
