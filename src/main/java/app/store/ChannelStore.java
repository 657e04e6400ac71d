/*
 * Stores preview channels as one JSON list under a single key, one entry per type, and fetches
 * program items for a channel id from the API. Load and save are synchronized on the class, so one
 * save's read-modify-write cannot interleave with another. loadPrograms makes blocking network
 * calls and must run off the main thread.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import channels.ChannelInfo;
import watch.kino.App;
import watch.kino.api.ApiInterface;
import watch.kino.model.Folder;
import watch.kino.model.MediaItem3;

/** The app's preview channels, kept as JSON in the "tv_channels" preferences, and their programs from the API. */
public abstract class ChannelStore {

    public static final String PREFS = "tv_channels";
    public static final String KEY = "channels";

    public static ChannelInfo createChannel(Context context, int type, int nameRes, int descriptionRes) {
        return new ChannelInfo(type, context.getString(nameRes), context.getString(descriptionRes),
                "tvrecommendation://app/channel/" + type, 0);
    }

    public static synchronized ArrayList<ChannelInfo> loadChannels(Context context) {
        String json = prefs(context).getString(KEY, null);
        // The TypeToken keeps the element type, so entries come back as ChannelInfo objects.
        ArrayList<ChannelInfo> channels = json == null ? null
                : new Gson().fromJson(json, new TypeToken<ArrayList<ChannelInfo>>() {}.getType());
        // A missing key or a JSON null yields an empty list, never null.
        return channels != null ? channels : new ArrayList<>();
    }

    /** Replaces the stored channel of the same type, or adds it. */
    public static synchronized void saveChannel(Context context, ChannelInfo channel) {
        ArrayList<ChannelInfo> channels = loadChannels(context);
        // Walks backwards so that removing an entry does not shift the ones not yet checked; every
        // entry of that type is removed.
        for (int i = channels.size() - 1; i >= 0; i--) {
            if (channels.get(i).type == channel.type) channels.remove(i);
        }
        // The new entry goes last, so the list order follows save order.
        channels.add(channel);
        // apply writes to disk asynchronously, while the in-memory preferences change at once.
        prefs(context).edit().putString(KEY, new Gson().toJson(channels)).apply();
    }

    /**
     * The items of one channel's preview programs, fetched from the API as the app's screens list them:
     * bookmarks (type 3), unfinished movies and serials (type 2), newest items (type 1). Runs off the
     * main thread; empty on any error.
     */
    public static ArrayList<MediaItem3> loadPrograms(Context context, long channelId) {
        ArrayList<MediaItem3> programs = new ArrayList<>();
        try {
            ApiInterface api = App.getApiService();
            for (ChannelInfo channel : loadChannels(context)) {
                // Only channels saved with this id contribute, so an unknown id returns an empty
                // list.
                if (channel.channelId != channelId) continue;
                if (channel.type == 3) {
                    // Page 1 of every bookmark folder is added.
                    for (Folder folder : api.getBookmarks().execute().body().getItems()) {
                        programs.addAll(api.getBookmarkItems(folder.getId(), 1).execute().body().getItems());
                    }
                } else if (channel.type == 2) {
                    programs.addAll(api.getHistory("movies", 1).blockingFirst().getItems());
                    programs.addAll(api.getHistory("serials", 1).blockingFirst().getItems());
                } else if (channel.type == 1) {
                    programs.addAll(api.getItems("", "created-", 1).execute().body().getItems());
                }
            }
        } catch (Exception e) {
            // Any error, including a null body, discards the items gathered so far.
            return new ArrayList<>();
        }
        return programs;
    }

    private static SharedPreferences prefs(Context context) {
        // Private mode keeps the file to this app.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
