/*
 * RxJava consumer that ignores each emitted value and only refreshes the player activity's overlay
 * controller.
 */
package app.listeners;

import io.reactivex.functions.Consumer;

import watch.kino.activity.PlayerActivity;

public final class PositionConsumer implements Consumer<Object> {

    public final PlayerActivity activity;

    public PositionConsumer(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object value) {
        activity.overlayController.refresh();
    }
}
