package app.listeners;

import app.functions.ValueSink;

import watch.kino.activity.PlayerActivity;

public final class PositionConsumer implements ValueSink {

    public final PlayerActivity activity;

    public PositionConsumer(PlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * The received value is ignored; each call just refreshes the overlay progress.
     */
    @Override
    public void accept(Object value) {
        activity.overlayController.updateProgress();
    }
}
