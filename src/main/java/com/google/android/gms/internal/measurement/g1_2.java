/*
 * The constructor picks one of two roles. Built with a folder, F0 and O0 read and write entries
 * stored as files named by the hex SHA-256 of the key, so any key maps to a fixed-length file
 * name. Built with kind, n and o, the object is the item-details callback that opens InfoActivity.
 * Each file holds two longs (fresh-until and keep-until, in epoch milliseconds), a boolean, and
 * then the UTF-8 text up to end of file. F0 and O0 must keep that order.
 */
package com.google.android.gms.internal.measurement;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

import android.content.Context;
import android.content.Intent;

import app.logging.LogHolder;
import app.network.CachedValue;
import app.network.ClockSync;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import watch.kino.activity.ISeeActivity;
import watch.kino.activity.InfoActivity;
import watch.kino.model.ItemResponse;

/**
 * Holder whose use depends on the constructor (kind). Built with a folder it is the metadata disk
 * cache (intro segments, TVmaze): one file per key, named by the key's SHA-256, holding the
 * fresh-until and keep-until times, a negative flag and the text. Kind 15 is the callback of
 * ISeeActivity's item details (n the activity, o a context).
 */
public final class g1_2 implements Callback<ItemResponse> {
    /**
     * 0 for the disk cache.
     */
    public final int kind;
    public final File dir;
    public final Object n;
    public final Object o;

    /**
     * Disk-cache constructor: the callback fields stay null.
     */
    public g1_2(File dir) {
        this.kind = 0;
        this.dir = dir;
        this.n = null;
        this.o = null;
    }

    /**
     * Callback constructor: dir stays null and the boolean is ignored.
     */
    public g1_2(int kind, Object n, Object o, boolean unused) {
        this.kind = kind;
        this.dir = null;
        this.n = n;
        this.o = o;
    }

    /**
     * The entry for key: fresh while its fresh time lasts, stale until its keep time; null when
     * missing, past its keep time or unreadable.
     */
    public CachedValue F0(String key) {
        File file;
        try {
            file = fileFor(key);
        } catch (NoSuchAlgorithmException e) {
            // Without SHA-256 the key cannot be named, so the lookup counts as a miss.
            return null;
        }
        if (!file.exists()) return null;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long freshUntil = in.readLong();
            long keepUntil = in.readLong();
            boolean negative = in.readBoolean();
            long now = System.currentTimeMillis();
            // Expired entries are deleted when they are read, so the folder is pruned lazily. For
            // example, an entry kept one day and read on day two is removed and gives null.
            if (now >= keepUntil) {
                file.delete();
                return null;
            }
            String value = null;
            // A negative entry has no text after the flag, so value stays null.
            if (!negative) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads to the end of the stream. The text has no length prefix, so it must be the
                // last field.
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                value = bytes.toString("UTF-8");
            }
            // Freshness is judged at read time. An entry written with freshMs of 1 h and keepMs of
            // 1 day, then read after 2 h, returns its text with fresh set to false.
            return new CachedValue(value, now < freshUntil, negative);
        } catch (IOException e) {
            // A truncated or unreadable file counts as a miss but is left on disk.
            return null;
        }
    }

    /**
     * Stores value (null for a negative entry), fresh for freshMs and kept for keepMs from now.
     * Failures are ignored; the file is written aside and then renamed over the old one.
     */
    public void O0(String key, String value, long freshMs, long keepMs) {
        try {
            File file = fileFor(key);
            // The folder is created on the first write. If that fails, the write is dropped.
            if (!dir.isDirectory() && !dir.mkdirs()) return;
            // Written beside the target under a .tmp suffix, so a half-written entry never sits
            // under the key's own name.
            File tmp = new File(dir, file.getName() + ".tmp");
            long now = System.currentTimeMillis();
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
                // Stored as absolute times computed now, so the limits survive a restart.
                out.writeLong(now + freshMs);
                out.writeLong(now + keepMs);
                // A null value becomes a negative entry with no text after the flag.
                out.writeBoolean(value == null);
                if (value != null) out.write(value.getBytes(StandardCharsets.UTF_8));
            }
            // If the rename fails, the temporary file is removed and any earlier entry stays.
            if (!tmp.renameTo(file)) tmp.delete();
        } catch (IOException | NoSuchAlgorithmException ignored) {
        }
    }

    /** Kind 15: the loaded details become the selected item and the info screen opens. */
    @Override
    public void onResponse(Call<ItemResponse> call, Response<ItemResponse> response) {
        // n is cast to ISeeActivity and o to Context, and kind is not checked here.
        ISeeActivity activity = (ISeeActivity) n;
        ItemResponse body = response.body();
        // Nothing happens unless the reply holds an item and the activity is still alive.
        if (!response.isSuccessful() || body == null || body.getItem() == null || !activity.isAlive()) return;
        // Set before the start, so the selection is in place before InfoActivity launches.
        activity.history.setSelectedItem(body.getItem());
        activity.startActivityForResult(new Intent((Context) o, InfoActivity.class), 0);
    }

    @Override
    public void onFailure(Call<ItemResponse> call, Throwable t) {
        LogHolder.logError(t.toString());
    }

    /**
     * The key is hashed as UTF-8 bytes, so the same key always gives the same file name.
     */
    private File fileFor(String key) throws NoSuchAlgorithmException {
        return new File(dir, ClockSync.sha256Hex(key.getBytes(StandardCharsets.UTF_8)));
    }
}
