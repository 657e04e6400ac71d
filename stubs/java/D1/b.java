package D1;

import java.io.IOException;

/** Stand-in for firebase-encoders' Encoder under its shrunk name D1.b. */
public interface b {
    void encode(Object value, Object context) throws IOException;
}
