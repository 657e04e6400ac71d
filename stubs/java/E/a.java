package E;

import java.io.InputStream;
import java.nio.ByteBuffer;

/** Stand-in for Glide's ByteBufferUtil.ByteBufferStream under its shrunk name E.a. */
public class a extends InputStream {
    private final ByteBuffer buffer;

    public a(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Nothing else is overridden, so available is 0, whereas Glide's stream returns the count of
     * remaining bytes.
     */
    @Override
    public int read() {
        return buffer.hasRemaining() ? buffer.get() & 0xFF : -1;
    }
}
