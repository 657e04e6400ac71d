package analytics;

import V.D_2;
import V.F_2;

import app.media.s;

import java.util.ArrayList;
import java.util.HashMap;

/* Holds the playlist state including entries list and current entry. */
public final class PlaylistState {

    public final ArrayList<PlaylistEntry> entries = new ArrayList<>();
    /**
     * Keyed by mediaPeriodId and kept in step with entries; each add or remove touches both.
     */
    public final HashMap<s, PlaylistEntry> entriesByPeriod = new HashMap<>();
    public final D_2 periodWindow = new D_2();
    public F_2 timeline = F_2.a_2;
    public boolean ignoreTimeline;
    public PlaylistEntry firstEntry;
    public PlaylistEntry currentEntry;

    /* Sets the first entry from the playlist entries list. */
    public final void selectFirstEntry() {
        ArrayList<PlaylistEntry> entries = this.entries;
        if (!entries.isEmpty()) {
            // On an empty list firstEntry keeps its previous value.
            firstEntry = entries.get(0);
        }
    }
}
