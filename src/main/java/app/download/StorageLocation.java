/*
 * Builds the list of download destinations and picks the saved one. listLocations always puts the
 * primary app files directory first. It then adds writable non-emulated external mounts and, when
 * asked, removable USB volumes found through StorageManager, testing their folders with
 * probeWrite. selectLocation matches the download_storage preference against these lists, with
 * display labels built in Russian.
 */
package app.download;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.format.Formatter;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import watch.kino.App;

public final class StorageLocation {
    public final File file;
    public final String label;
    /**
     * true only for the internal entry; every other entry is built with false, even those that
     * passed a write check.
     */
    public final boolean writable;
    public final boolean isPrimary;
    public final String error;

    public StorageLocation(File file, String label, boolean writable, String error) {
        this.file = file;
        this.label = label;
        this.writable = writable;
        // isPrimary is true exactly when there is no error, so it marks every usable entry, not
        // only the internal one.
        this.isPrimary = error == null;
        this.error = error;
    }

    public static ArrayList listLocations(Context context, boolean usbOnly) {
        ArrayList locations = new ArrayList();
        Context appContext = context.getApplicationContext();
        // Index 0 is the primary external files directory; later entries are per-volume app
        // directories, and any of them may be null when a volume is unavailable.
        File[] mounts = ContextCompat.getExternalFilesDirs(appContext, null);
        File primary = mounts.length > 0 ? mounts[0] : null;
        // Without any external files directory, internal app storage is used, so the list is never
        // empty.
        if (primary == null) {
            primary = context.getFilesDir();
        }
        locations.add(new app.download.StorageLocation(primary,
                "Внутренняя память",
                true,
                null));
        ArrayList result = locations;
        for (int index = 1; index < mounts.length; ++index) {
            File mount = mounts[index];
            if (mount == null) continue;
            boolean emulated = true;
            try {
                // isExternalStorageEmulated throws for paths on no known volume; such mounts keep
                // the default of emulated and are skipped.
                emulated = Environment.isExternalStorageEmulated(mount);
            } catch (IllegalArgumentException ignored) {
            }
            if (emulated) continue;
            if (!"mounted".equals(Environment.getExternalStorageState(mount)))
                continue;
            if (!mount.exists() && !mount.mkdirs()) continue;
            if (!mount.canWrite()) continue;
            String desc = null;
            if (Build.VERSION.SDK_INT >= 24) {
                StorageManager sm = (StorageManager)
                        context.getSystemService(Context.STORAGE_SERVICE);
                StorageVolume vol = sm != null ? sm.getStorageVolume(mount) : null;
                if (vol != null) {
                    desc = vol.getDescription(context);
                }
            }
            if (desc == null || desc.isEmpty()) desc = "Внешний накопитель";
            StringBuilder labelBuilder = new StringBuilder(desc).append(" • свободно ");
            long freeBytes = 0L;
            try {
                freeBytes = new StatFs(mount.getPath()).getAvailableBytes();
            } catch (IllegalArgumentException ignored) {
            }
            result.add(new app.download.StorageLocation(mount,
                    labelBuilder.append(Formatter.formatFileSize(context, freeBytes)).toString(),
                    false, null));
        }
        // USB scanning runs only when requested and on API 24 or later, where getStorageVolumes
        // exists.
        if (!usbOnly) return result;
        if (Build.VERSION.SDK_INT < 24) return result;
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) return result;
        for (StorageVolume vol : sm.getStorageVolumes()) {
            if (vol.isPrimary()) continue;
            if (vol.isEmulated()) continue;
            if (!vol.isRemovable()) continue;
            if (!"mounted".equals(vol.getState())) continue;
            ArrayList roots = new ArrayList();
            String uuid = vol.getUuid();
            if (uuid != null) {
                // Candidate roots are guessed from the volume UUID; the pass_through path uses the
                // user id uid / 100000, so uid 1010123 gives user 10.
                String[] candidatePaths = new String[]{
                        "/storage/" + uuid,
                        "/mnt/pass_through/" + android.os.Process.myUid() / 100000 + "/" + uuid,
                        "/mnt/runtime/write/" + uuid,
                };
                for (String path : candidatePaths) {
                    File f = new File(path);
                    if (f.exists()) roots.add(f);
                }
            }
            File dir = null;
            // getDirectory exists from API 30; older versions call getPath by reflection, and any
            // reflection failure leaves dir null.
            if (Build.VERSION.SDK_INT >= 30) {
                dir = vol.getDirectory();
            } else {
                try {
                    Object path = StorageVolume.class.getMethod("getPath").invoke(vol);
                    if (path != null) dir = new File((String) path);
                } catch (ReflectiveOperationException ignored) {
                }
            }
            if (dir != null && !roots.contains(dir)) roots.add(dir);
            if (roots.isEmpty()) continue;
            boolean already = false;
            // If an app directory from getExternalFilesDirs already lies under this volume's first
            // root, the volume is skipped here.
            String rootPrefix = ((File) roots.get(0)).getAbsolutePath() + "/";
            for (File m : mounts) {
                if (m == null) continue;
                if (m.getAbsolutePath().startsWith(rootPrefix)) {
                    already = true;
                    break;
                }
            }
            if (already) continue;
            StringBuilder failures = new StringBuilder();
            File pick = null;
            // Each root tries the app-specific Android/data folder first, then a KinoWatch folder,
            // stopping at the first that passes probeWrite; a root where both fail adds both
            // messages to failures.
            for (Iterator rootIterator = roots.iterator(); rootIterator.hasNext(); ) {
                File root = (File) rootIterator.next();
                File candidate = new File(root, "Android/data/" + context.getPackageName() + "/files");
                String appDirError = probeWrite(root, candidate);
                if (appDirError == null) {
                    pick = candidate;
                    break;
                }
                candidate = new File(root, "KinoWatch");
                String ownDirError = probeWrite(root, candidate);
                if (ownDirError == null) {
                    pick = candidate;
                    break;
                }
                if (failures.length() > 0) failures.append("\n");
                failures.append(appDirError);
                failures.append("; ");
                failures.append(ownDirError);
            }
            // Label and free space always come from the first root, even when pick came from a
            // later one.
            File root = (File) roots.get(0);
            String desc = vol.getDescription(context);
            if (desc == null || desc.isEmpty()) desc = "USB-накопитель";
            StringBuilder labelBuilder = new StringBuilder(desc).append(" • свободно ");
            long freeBytes = 0L;
            try {
                freeBytes = new StatFs(root.getPath()).getAvailableBytes();
            } catch (IllegalArgumentException ignored) {
            }
            String sizeStr = labelBuilder.append(Formatter.formatFileSize(context, freeBytes)).toString();
            // With no writable folder the volume is still listed at KinoWatch under its first
            // root. On API 30+ without all-files access the label asks for that permission;
            // otherwise it says the drive is not writable. failures becomes the error, so
            // isPrimary is false.
            if (pick == null) {
                boolean needManage = Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager();
                String unavailableLabel = new StringBuilder(sizeStr)
                        .append(needManage
                                ? " — нужно разрешение на доступ к файлам"
                                : " — недоступен для записи")
                        .toString();
                result.add(new app.download.StorageLocation(new File((File) roots.get(0),
                        "KinoWatch"), unavailableLabel, false, failures.toString()));
            } else {
                result.add(new app.download.StorageLocation(pick, sizeStr, false, null));
            }
        }
        return result;
    }

    /**
     * Returns null when dir exists or can be made and a file can be created inside it; otherwise
     * returns a reason, and a failed mkdirs also reports whether the root is writable.
     */
    public static String probeWrite(File volumeRoot, File dir) {

        if (!dir.exists() && !dir.mkdirs()) {
            return new StringBuilder("не удалось создать ")
                            .append(dir).append(", корень ")
                    .append(volumeRoot.canWrite() ? "доступен" : "недоступен")
                    .append(" для записи").toString();
        }

        File probe = new File(dir, ".probe");
        try {
            // An existing .probe file counts as success, and the probe is deleted afterwards;
            // createNewFile returning false or throwing IOException counts as failure.
            if (!probe.exists() && !probe.createNewFile()) {
                return "не удалось создать файл в " + dir;
            }
            probe.delete();
            return null;
        } catch (IOException ioException) {

            return ioException.getMessage();
        }
    }


    /**
     * Looks up download_storage first in the list built without USB scanning, which probes folders
     * on each volume; only a saved path not found there triggers the full scan.
     */
    public static StorageLocation selectLocation(App app) {
        String savedRoot = PreferenceManager.getDefaultSharedPreferences(app).getString("download_storage", null);
        ArrayList internal = listLocations(app, false);
        for (StorageLocation loc : (ArrayList<StorageLocation>) internal) {
            // Entries with an error never match, because isPrimary is false for them.
            if (loc.isPrimary && loc.file.getAbsolutePath().equals(savedRoot)) {

                return loc;
            }
        }
        if (savedRoot == null) {


            return (StorageLocation) internal.get(0);
        }
        ArrayList all = listLocations(app, true);
        for (StorageLocation loc : (ArrayList<StorageLocation>) all) {
            if (loc.isPrimary && loc.file.getAbsolutePath().equals(savedRoot)) {

                return loc;
            }
        }
        // A saved path that matches no usable entry falls back to the first entry, the internal
        // storage.
        return (StorageLocation) all.get(0);
    }

}
