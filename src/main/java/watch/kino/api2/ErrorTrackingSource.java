/*
 * Forwards reads and closes to a wrapped okio source, working in one of two modes fixed by the
 * constructor used. Built from a PlayerPatterns (mode 0), it passes reads through but stores any
 * IOException in the owner's error field before rethrowing it. Built from a u4.c_2 (mode 1), reads
 * are untouched and close first closes the owner's n, then the wrapped source.
 */
package watch.kino.api2;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Source;

public final class ErrorTrackingSource extends ForwardingSource {
    public final int mode;
    /**
     * The owner is stored under the shared supertype, and each mode casts it back to the class its
     * own constructor took.
     */
    public final u4.S_2 owner;

    public ErrorTrackingSource(PlayerPatterns playerPatterns, BufferedSource bufferedSource) {
        super(bufferedSource);
        this.mode = 0;
        this.owner = playerPatterns;
    }

    @Override
    public void close() throws IOException {
        switch (this.mode) {
            case 1:
                ((u4.c_2) this.owner).n.close();
                super.close();
                return;
            default:
                super.close();
                return;
        }
    }

    @Override
    public long read(Buffer buffer, long j) throws IOException {
        switch (this.mode) {
            case 0:
                try {
                    return super.read(buffer, j);
                } catch (IOException e) {
                    // Remember the failure on the owner before rethrowing.
                    ((PlayerPatterns) this.owner).error = e;
                    throw e;
                }
            default:
                return super.read(buffer, j);
        }
    }

    public ErrorTrackingSource(Source source, u4.c_2 responseHolder) {
        super(source);
        this.mode = 1;
        this.owner = responseHolder;
    }
}
