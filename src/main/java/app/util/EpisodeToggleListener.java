/*
 * Click listener for one episode row in a selection list. It toggles the episode's key in the
 * shared selection map, prefixes the row label with a check mark while selected, and refreshes the
 * download button with the new selection size.
 */
package app.util;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.LinkedHashMap;

public final class EpisodeToggleListener implements View.OnClickListener {

    public final LinkedHashMap<String, Pair<String, Pair<Integer, Integer>>> selected;
    /**
     * One-element holder, so the listener can be created before the dialog exists and read it at
     * click time; updateDownloadButton ignores a null entry.
     */
    public final AlertDialog[] dialogRef;
    public final String title;
    public final TextView label;
    public final Pair<String, Pair<Integer, Integer>> episode;

    public EpisodeToggleListener(Pair<String, Pair<Integer, Integer>> episode, LinkedHashMap<String, Pair<String, Pair<Integer, Integer>>> selected,
                          TextView label, String title, AlertDialog[] dialogRef) {
        this.episode = episode;
        this.selected = selected;
        this.label = label;
        this.title = title;
        this.dialogRef = dialogRef;
    }

    @Override
    public void onClick(View view) {
        String key = DownloadHelper2.episodeKey(episode);
        // remove returns null only when the key was absent, so one call both deselects and decides
        // whether to add.
        if (selected.remove(key) == null) selected.put(key, episode);
        label.setText(selected.containsKey(key) ? "☑ " + title : title);
        DownloadHelper2.updateDownloadButton(selected.size(), dialogRef[0]);
    }
}
