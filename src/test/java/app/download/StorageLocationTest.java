/*
 * Checks that a saved download folder the device no longer offers makes getStorageInfo fall back
 * to the app's external files folder.
 */
package app.download;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import watch.kino.App;

/** Downloads go to the app folder when the saved folder (a removed card) is no longer offered. */
@RunWith(RobolectricTestRunner.class)
public class StorageLocationTest {

    @Test
    public void aMissingSavedFolderFallsBackToTheAppFolder() {
        App app = (App) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the preference is stored before getStorageInfo reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("download_storage", "/storage/0000-0000/KinoWatch").commit();
        // getExternalFilesDir(null) is the app's own folder, which the fallback must return.
        assertEquals(app.getExternalFilesDir(null), app.getStorageInfo().file);
    }
}
