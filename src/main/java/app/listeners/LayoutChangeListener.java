/*
 * Forwards a layout change to one of three targets picked by kind. Kind 0 re-lays out the legacy
 * player activity, kind 1 invalidates a letterbox view, and any other value invalidates a player
 * binder. The target is stored as a KeyEvent.Callback, so callers must pair each kind with the
 * matching type. Otherwise the cast in onLayoutChange throws ClassCastException.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import app.player.adaptive.LetterboxView;

import watch.kino.activity.LegacyPlayerActivity;

import watch.kino.player.PlayerBinder;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;

    public LayoutChangeListener(KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.target = callback;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        KeyEvent.Callback callback = this.target;
        switch (this.kind) {
            case 0:
                float[] fArr = LegacyPlayerActivity.speedSteps;
                ((LegacyPlayerActivity) callback).updateLayout();
                return;
            case 1:
                ((LetterboxView) callback).invalidate();
                return;
            default:
                ((PlayerBinder) callback).invalidate();
                return;
        }
    }

    public final KeyEvent.Callback target;
}
