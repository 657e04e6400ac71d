/*
 * Serializes a ShowState into four string extras with Gson and rebuilds it from them. put always
 * writes the item and the settings, and writes the season and episode only when they are set.
 * applyFrom restores every extra that is present onto an existing state, and read does the same
 * onto a new ShowState. The other names only forward, so both sides always use the same keys.
 */
package app.intent;

import android.content.Intent;

import com.google.gson.Gson;

import watch.kino.model.MediaItem3;
import watch.kino.model.MediaItem4;
import watch.kino.model.PlayerSettings;
import watch.kino.model.Season;
import watch.kino.model.ShowState;

/**
 * Carries a ShowState between screens as JSON extras: the selected item, season and episode and
 * the player settings. Callers use several names for the same two operations.
 */
public final class IntentExtras {
    public static final String EXTRA_ITEM = "show_state_item";
    public static final String EXTRA_SEASON = "show_state_season";
    public static final String EXTRA_EPISODE = "show_state_episode";
    public static final String EXTRA_SETTINGS = "show_state_settings";

    private IntentExtras() {
    }

    public static void put(Intent intent, ShowState state) {
        // A new Gson is made on every call. Any field that Gson skips, such as a transient one, is
        // lost in the round trip.
        Gson gson = new Gson();
        // getSelectedItem and getSettings never return null; season and episode may be unset.
        MediaItem3 item = state.getSelectedItem();
        intent.putExtra(EXTRA_ITEM, gson.toJson(item));
        intent.putExtra(EXTRA_SETTINGS, gson.toJson(state.getSettings()));
        // An unset season or episode leaves no extra, so applyFrom keeps whatever the receiving
        // state already holds for it.
        if (state.getSelectedSeason() != null) {
            intent.putExtra(EXTRA_SEASON, gson.toJson(state.getSelectedSeason()));
        }
        if (state.getSelectedEpisode() != null) {
            intent.putExtra(EXTRA_EPISODE, gson.toJson(state.getSelectedEpisode()));
        }
    }

    public static void putState(Intent intent, ShowState state) {
        put(intent, state);
    }

    public static void write(Intent intent, ShowState state) {
        put(intent, state);
    }

    /**
     * Fills state with what the intent carries; values the intent lacks are left as they are.
     */
    public static void applyFrom(Intent intent, ShowState state) {
        // A null intent leaves state untouched, so read then returns a fresh ShowState.
        if (intent == null) {
            return;
        }
        Gson gson = new Gson();
        String item = intent.getStringExtra(EXTRA_ITEM);
        if (item != null) {
            // Each value is parsed only when its key is present. Malformed JSON makes Gson throw
            // JsonSyntaxException.
            state.setSelectedItem(gson.fromJson(item, MediaItem3.class));
        }
        String settings = intent.getStringExtra(EXTRA_SETTINGS);
        if (settings != null) {
            state.setSettings(gson.fromJson(settings, PlayerSettings.class));
        }
        String season = intent.getStringExtra(EXTRA_SEASON);
        if (season != null) {
            state.setSelectedSeason(gson.fromJson(season, Season.class));
        }
        String episode = intent.getStringExtra(EXTRA_EPISODE);
        if (episode != null) {
            // The season is parsed as Season and the episode as MediaItem4. The writer must have
            // stored matching types, or fields that do not match are lost.
            state.setSelectedEpisode(gson.fromJson(episode, MediaItem4.class));
        }
    }

    public static ShowState read(Intent intent) {
        // A new ShowState keeps its defaults for every extra the intent lacks.
        ShowState state = new ShowState();
        applyFrom(intent, state);
        return state;
    }

    public static ShowState readState(Intent intent) {
        return read(intent);
    }

    public static ShowState readShowState(Intent intent) {
        return read(intent);
    }

    public static ShowState fromIntent(Intent intent) {
        return read(intent);
    }

    public static ShowState get(Intent intent) {
        return read(intent);
    }
}
