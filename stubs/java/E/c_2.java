package E;

import java.nio.ByteBuffer;

/** Stand-in for Glide's ByteBufferUtil under its shrunk name E.c_2: c = rewind. */
public final class c_2 {
    public static ByteBuffer c(ByteBuffer buffer) {
        buffer.position(0);
        return buffer;
    }
}
