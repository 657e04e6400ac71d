/*
 * Callbacks a PlaybackSession invokes when it starts and stops.
 */
package watch.kino.model;

import android.content.Context;

public interface PlaybackListener {
    void onStart(Context context, PlaybackSession session);

    void onStop(Context context, PlaybackSession session);
}
