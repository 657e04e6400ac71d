package app.listeners;

import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

/**
 * Adds nothing to TrackSelectionParameters; the builder is passed straight to the superclass.
 */
public final class BaseActivityAdapter extends TrackSelectionParameters {

    public BaseActivityAdapter(TrackSelectionParameters.Builder builder) {
        super(builder);
    }
}
