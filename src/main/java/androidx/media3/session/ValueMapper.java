/*
 * Fixes one int so that a single-argument Mapper can call two-argument converters in
 * ConnectionState and LibraryResult, passing the int first and the mapped element second.
 */
package androidx.media3.session;

import android.os.Bundle;

import androidx.media3.common.MediaItem;

import shared.Mapper;

// Converts a value together with a fixed int argument, the kind selecting the conversion.
public final class ValueMapper implements Mapper {
    /**
     * Kinds 0 to 2 expect a Bundle for ConnectionState, kinds 3 to 6 a CommandButton, kind 7 a
     * Bundle for LibraryResult, and any other value a MediaItem. An element of the wrong type
     * throws ClassCastException.
     */
    public final int kind;
    public final int value;

    public ValueMapper(final int value, final int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object apply(final Object o) {
        switch (this.kind) {
            case 0:
                final Bundle bundle = (Bundle)o;
                return ConnectionState.convertFirstBundle(this.value, bundle);
            case 1:
                final Bundle bundle2 = (Bundle)o;
                return ConnectionState.convertSecondBundle(this.value, bundle2);
            case 2:
                final Bundle bundle3 = (Bundle)o;
                return ConnectionState.convertThirdBundle(this.value, bundle3);
            case 3:
                final CommandButton commandButton = (CommandButton)o;
                return ConnectionState.convertFirstButton(this.value, commandButton);
            case 4:
                final CommandButton commandButton2 = (CommandButton)o;
                return ConnectionState.convertSecondButton(this.value, commandButton2);
            case 5:
                final CommandButton commandButton3 = (CommandButton)o;
                return ConnectionState.convertThirdButton(this.value, commandButton3);
            case 6:
                final CommandButton commandButton4 = (CommandButton)o;
                return ConnectionState.convertFourthButton(this.value, commandButton4);
            case 7:
                final Bundle bundle4 = (Bundle)o;
                return LibraryResult.convertBundle(this.value, bundle4);
            default:
                final MediaItem mediaItem = (MediaItem)o;
                return LibraryResult.convertMediaItem(this.value, mediaItem);
        }
    }
}
