package app.qrencoder;

import com.google.zxing.qrcode.decoder.Mode;
import com.google.zxing.qrcode.decoder.Version;

/**
 * Stand-in for zxing MinimalEncoder.Edge (package-private): one step of an encoding path, with
 * its mode, the characters it covers, the encoder used and the bit cost of the path so far.
 */
public final class VisualNode {

    public final Mode mode;
    public final int fromPosition;
    public final int encoderIndex;
    public final int length;
    public final VisualNode previous;
    public final int cost;

    public VisualNode(Object owner, Mode mode, int fromPosition, int encoderIndex, int length,
                      VisualNode previous, Version version) {
        this.mode = mode;
        this.fromPosition = fromPosition;
        this.encoderIndex = mode == Mode.BYTE || previous == null ? encoderIndex : previous.encoderIndex;
        this.length = length;
        this.previous = previous;
        int size = previous != null ? previous.cost : 0;
        boolean newMode = previous == null || mode != previous.mode;
        if (newMode) {
            size += 4 + mode.getCharacterCountBits(version);
        }
        switch (mode) {
            case KANJI:
                size += 13;
                break;
            case ALPHANUMERIC:
                size += length == 1 ? 6 : 11;
                break;
            case NUMERIC:
                size += length == 1 ? 4 : length == 2 ? 7 : 10;
                break;
            case BYTE:
                // Counts one byte per character and adds no ECI bits; zxing's Edge counts the
                // bytes the charset encodes.
                size += 8 * length;
                break;
            default:
                break;
        }
        this.cost = size;
    }
}
