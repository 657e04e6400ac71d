package G1;

import java.io.OutputStream;
import java.util.Map;

/** Stand-in for firebase-encoders-proto's ProtobufDataEncoderContext under its shrunk name G1.f_2. */
public class f_2 {
    public static final Object f = new Object();

    /**
     * Keeps nothing, whereas the real context writes the encoded fields to output with these
     * encoders.
     */
    public f_2(OutputStream output, Map<?, ?> objectEncoders, Map<?, ?> valueEncoders, F1.a fallbackEncoder) {
    }
}
