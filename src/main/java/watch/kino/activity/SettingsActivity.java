/*
 * Shows SettingsFragment as the activity's whole content.
 */
package watch.kino.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.settings.SettingsFragment;
import app.util.AppUtils;

/**
 * Hosts SettingsFragment (device settings, player and screensaver options, speed test, unlink).
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setNavigationBarBlack(this);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would place a second copy on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
