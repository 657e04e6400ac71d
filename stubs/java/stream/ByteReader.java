// Stand-in for Glide's DefaultImageHeaderParser.Reader (package-private in the served jar), which
// TaggedWrapper's StreamReader kind implements.
package stream;

import java.io.IOException;

public interface ByteReader {
    short readByte() throws IOException;

    int readUnsignedShort() throws IOException;

    int readFully(int length, byte[] bytes) throws IOException;

    long skip(long amount) throws IOException;

    final class EndOfFileException extends IOException {
        public EndOfFileException() {
            super("Unexpectedly reached end of a file");
        }
    }
}
