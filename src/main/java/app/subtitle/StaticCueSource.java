/*
 * Serves a fixed cue list, either empty or holding one cue, with a single event time of 0. getCues
 * returns that list for any time from 0 onward and an empty list before it.
 */
package app.subtitle;

import java.util.Collections;
import java.util.List;

import v0.a;
import v0.d_2;

public final class StaticCueSource implements d_2 {
    public static final StaticCueSource EMPTY;
    public final List cues;

    static {
        EMPTY = new StaticCueSource();
    }

    public StaticCueSource(a cue) {
        this.cues = Collections.singletonList(cue);
    }

    @Override
    public final List getCues(long timeUs) {
        if (timeUs >= 0) {
            return this.cues;
        }
        return Collections.emptyList();
    }

    @Override
    public final long getEventTime(int n) {
        G0.a.c(n == 0);
        return 0;
    }

    @Override
    public final int getEventTimeCount() {
        return 1;
    }

    @Override
    public final int getNextEventTimeIndex(long timeUs) {
        // Times before 0 point to the single event at index 0; from 0 on, -1 means no event
        // follows.
        if (timeUs >= 0) {
            return -1;
        }
        return 0;
    }

    public StaticCueSource() {
        this.cues = Collections.emptyList();
    }
}
