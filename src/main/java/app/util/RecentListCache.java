/*
 * Stores media-item lists as JSON files in the app cache directory, each an object with a "time"
 * and an "items" field. readCache parses a file back into a CachedList. saveCache builds the JSON
 * object and writes it through PlaybackUtils.writeFileAtomically. The save entry points submit
 * their work to ExecutorPools.diskPool. saveCache and saveRecent are static synchronized, so
 * writes made through them do not interleave.
 */
package app.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import app.core.CachedList;
import app.logging.LogHolder;
import executor.ExecutorPools;
import watch.kino.model.MediaItem3;

// Управляем кэшем списков (recent + именованные списки)
public abstract class RecentListCache {

    /**
     * Gson type for List<MediaItem3>, used for both writing and reading "items".
     */
    public static final Type listType = TypeToken.getParameterized(List.class, MediaItem3.class).getType();

    // execute on disk executor; a rejected task is only logged
    public static void executeAsync(Runnable runnable) {
        try {
            ExecutorPools.diskPool.submit(runnable);
        } catch (RejectedExecutionException cannotExecute) {
            LogHolder.log.i();
        }
    }

    @NonNull
    public static String listFileName(String listName) {
        // null and "recent" share one file. Other names keep only lowercase letters and
        // underscores, so "My-List_2" becomes "isee_list_yist_.json", and distinct names can map
        // to the same file.
        if (listName == null || listName.equals("recent")) {
            return "isee_recent.json";
        }
        String safeName = listName.replaceAll("[^a-z_]", "");
        return "isee_list_" + safeName + ".json";
    }

    @Nullable
    public static CachedList readCache(@NonNull Context context, @NonNull String fileName) {
        File cacheFile = new File(context.getApplicationContext().getCacheDir(), fileName);

        // Returns null when the file is missing, the root is not an object, "items" is absent, the
        // list is null or empty, or parsing throws, so null means no usable cache. A missing
        // "time" reads as 0.
        if (!cacheFile.exists()) return null;

        try (Reader reader = new InputStreamReader(new FileInputStream(cacheFile), StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonObject() || !root.getAsJsonObject().has("items")) return null;
            JsonObject json = root.getAsJsonObject();
            CachedList list = new CachedList();
            list.time = json.has("time") ? json.get("time").getAsLong() : 0L;
            List<MediaItem3> items = new Gson().fromJson(json.get("items"), listType);
            list.items = items;
            return items != null && !items.isEmpty() ? list : null;
        } catch (Exception e) {
            LogHolder.log.i();
        }
        return null;
    }

    public static void saveRecentList(Context context, ArrayList<MediaItem3> items) {
        CachedList recent = new CachedList();
        recent.time = System.currentTimeMillis();
        // At most the first 30 items, copied into a new list, with the current time attached; the
        // write happens on the disk pool.
        recent.items = new ArrayList<>(items.subList(0, Math.min(30, items.size())));
        executeAsync(new androidx.media3.common.audio.e(context, recent, 26));
    }

    public static void saveHistoryItem(Context context, MediaItem3 mediaItem) {
        // Items that are null, or whose id is null, zero or negative, are not saved.
        if (mediaItem == null || mediaItem.getId() == null || mediaItem.getId() <= 0) return;
        executeAsync(new RecentUpdateTask(context, mediaItem, 1));
    }

    public static synchronized void saveRecent(Context context, CachedList cacheData) {
        saveCache(context, "isee_recent.json", cacheData);
    }

    public static synchronized void saveCache(@NonNull Context context, @NonNull String fileName, CachedList cacheData) {
        File cacheFile = new File(context.getApplicationContext().getCacheDir(), fileName);
        try {
            Gson gson = new Gson();
            JsonObject wrapper = new JsonObject();
            wrapper.addProperty("time", cacheData.time);
            // Serialized with listType, the same type readCache uses to parse "items".
            wrapper.add("items", gson.toJsonTree(cacheData.items, listType));
            // Any exception during serializing or writing is caught, so a failed save leaves the
            // caller unaffected.
            PlaybackUtils.writeFileAtomically(cacheFile, new androidx.media3.exoplayer.analytics.q_2(gson, wrapper, 13));
        } catch (Exception e) {
            LogHolder.log.i();
        }
    }
}
