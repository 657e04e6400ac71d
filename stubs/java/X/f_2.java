package X;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Stand-in for media3's AudioProcessor under its shrunk name: a = EMPTY_BUFFER. */
public interface f_2 {
    ByteBuffer a = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());
}
