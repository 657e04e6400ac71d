/*
 * Maps a MediaItem through one of six static helpers on the captured MediaControllerImplBase,
 * selected by kind, so that the same base can supply several ValueTransform objects. The input is
 * cast to MediaItem, so other types fail before a helper runs.
 */
package androidx.media3.session;

import androidx.media3.common.MediaItem;

import transform.ValueTransform;

public final class MediaItemControllerFunction implements ValueTransform {
    public final int kind;
    public final MediaControllerImplBase base;

    public MediaItemControllerFunction(MediaControllerImplBase mediaControllerImplBase, int i) {
        this.kind = i;
        this.base = mediaControllerImplBase;
    }

    @Override
    public final Object apply(Object mediaItem) {
        // Kinds 0 through 4 map one to one. Kind 5 and every other value, including negative ones,
        // use processMediaItem.
        switch (this.kind) {
            case 0:
                return MediaControllerImplBase.convertMediaItem(this.base, (MediaItem) mediaItem);
            case 1:
                return MediaControllerImplBase.mapMediaItem(this.base, (MediaItem) mediaItem);
            case 2:
                return MediaControllerImplBase.transformMediaItem(this.base, (MediaItem) mediaItem);
            case 3:
                return MediaControllerImplBase.wrapMediaItem(this.base, (MediaItem) mediaItem);
            case 4:
                return MediaControllerImplBase.packMediaItem(this.base, (MediaItem) mediaItem);
            default:
                return MediaControllerImplBase.processMediaItem(this.base, (MediaItem) mediaItem);
        }
    }
}
