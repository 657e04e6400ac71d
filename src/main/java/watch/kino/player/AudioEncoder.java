/*
 * Encodes one byte buffer into another; close ends its use.
 */
package watch.kino.player;

import java.nio.ByteBuffer;

public interface AudioEncoder {
    void encode(ByteBuffer inputBuffer, ByteBuffer outputBuffer);

    void close();
}
