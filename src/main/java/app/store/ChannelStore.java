package app.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import channels.ChannelInfo;
import watch.kino.model.MediaItem3;

/** The app's preview channels and their programs, kept as JSON in the "tv_channels" preferences. */
public abstract class ChannelStore {

    public static final String PREFS = "tv_channels";
    public static final String KEY = "channels";

    public static ChannelInfo createChannel(Context context, int type, int nameRes, int descriptionRes) {
        return new ChannelInfo(type, context.getString(nameRes), context.getString(descriptionRes),
                "tvrecommendation://app/channel/" + type, 0);
    }

    public static synchronized ArrayList<ChannelInfo> loadChannels(Context context) {
        String json = prefs(context).getString(KEY, null);
        ArrayList<ChannelInfo> channels = json == null ? null
                : new Gson().fromJson(json, new TypeToken<ArrayList<ChannelInfo>>() {}.getType());
        return channels != null ? channels : new ArrayList<>();
    }

    /** Replaces the stored channel of the same type, or adds it. */
    public static synchronized void saveChannel(Context context, ChannelInfo channel) {
        ArrayList<ChannelInfo> channels = loadChannels(context);
        for (int i = channels.size() - 1; i >= 0; i--) {
            if (channels.get(i).type == channel.type) channels.remove(i);
        }
        channels.add(channel);
        prefs(context).edit().putString(KEY, new Gson().toJson(channels)).apply();
    }

    /** The items stored for one channel's preview programs; empty when none were stored. */
    public static synchronized ArrayList<MediaItem3> loadPrograms(Context context, long channelId) {
        String json = prefs(context).getString("programs_" + channelId, null);
        ArrayList<MediaItem3> programs = json == null ? null
                : new Gson().fromJson(json, new TypeToken<ArrayList<MediaItem3>>() {}.getType());
        return programs != null ? programs : new ArrayList<>();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
