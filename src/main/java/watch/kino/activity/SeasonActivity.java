/*
 * Lists the seasons of the show held in the intent's state, and opens EpisodeActivity for the
 * season picked. The list is built in code, with no layout file, and the state is written back
 * into the next intent with the chosen season set.
 */
package watch.kino.activity;

import watch.kino.R;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.intent.IntentExtras;
import app.listeners.KeyListener;
import watch.kino.model.MediaItem3;
import watch.kino.model.Season;
import watch.kino.model.ShowState;

/**
 * The seasons of the show in the intent's state as a list; picking one opens its episodes. The
 * D-pad wraps around the list (KeyListener mode 1).
 */
public class SeasonActivity extends AppCompatActivity {
    public ShowState state;
    public ListView listView;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = IntentExtras.readState(getIntent());
        MediaItem3 show = state.getSelectedItem();
        // With no show or no seasons the activity closes at once, so the code below never reads a
        // null or empty list.
        if (show == null || show.getSeasons() == null || show.getSeasons().isEmpty()) {
            finish();
            return;
        }
        final List<Season> seasons = show.getSeasons();
        ArrayList<String> titles = new ArrayList<>();
        for (Season season : seasons) {
            // A null or empty title falls back to the formatted season_number string with the
            // season's number.
            titles.add(TextUtils.isEmpty(season.getTitle()) ? getString(R.string.season_number, season.getNumber()) : season.getTitle());
        }
        listView = new ListView(this);
        setContentView(listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnKeyListener(new KeyListener(this, 1));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Position indexes seasons directly because titles was filled in the same order; the
            // shared state is changed before it goes into the intent.
            state.setSelectedSeason(seasons.get(position));
            Intent intent = new Intent(this, EpisodeActivity.class);
            IntentExtras.put(intent, state);
            startActivity(intent);
        });
    }
}
