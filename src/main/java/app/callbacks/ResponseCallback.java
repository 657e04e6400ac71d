/*
 * Retrofit callback for the segments of the item that is playing. The body is parsed into the
 * controller's current (intro) and next (outro) segments, which are copied into the shared player
 * state before the controller refreshes.
 */
package app.callbacks;

import com.google.gson.JsonObject;

import app.controls.SkipButtonController;
import app.player.PlayerState;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;
import watch.kino.model.TimeSpan;

/**
 * Intro and outro segments for the skip button (kind 9). An answer to a call that is no longer the
 * controller's current one is dropped.
 */
public final class ResponseCallback implements Callback<JsonObject> {
    public final SkipButtonController controller;
    public final int kind;

    public ResponseCallback(SkipButtonController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // This is an identity check against the controller's latest call. A late answer to a call
        // that segmentsCall no longer points to must not overwrite the newer item's segments.
        if (call != controller.segmentsCall) return;
        // An unsuccessful status hands null to both parsers. The stored segments are then replaced
        // with whatever the parsers make of no body, rather than kept.
        JsonObject body = response.isSuccessful() ? response.body() : null;
        controller.currentSegment = TimeSpan.parseIntro(body);
        controller.nextSegment = TimeSpan.parseSegment(body, "outro");
        // The controller and the player state receive the same objects, so both views of the
        // segments agree.
        PlayerState state = controller.playerState.playerState;
        state.currentItem = controller.currentSegment;
        state.nextItem = controller.nextSegment;
        controller.update();
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // Failures of stale calls are ignored. For the current call only a warning is logged, and
        // the previous segments stay.
        if (call != controller.segmentsCall) return;
        Timber.w(t, "intro segments");
    }
}
