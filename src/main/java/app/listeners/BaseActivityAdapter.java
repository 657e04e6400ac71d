package app.listeners;

import app.settings.ParamsBuilder;
import app.tracks.TrackSelectorParams;

/**
 * Adds nothing to TrackSelectorParams; the builder is passed straight to the superclass.
 */
public final class BaseActivityAdapter extends TrackSelectorParams {

    public BaseActivityAdapter(ParamsBuilder builder) {
        super(builder);
    }
}
