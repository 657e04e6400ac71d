package r;

import java.io.BufferedInputStream;
import java.io.InputStream;

/** Stand-in for Glide's RecyclableBufferedInputStream: b = release. */
public class w_2 extends BufferedInputStream {
    public w_2(InputStream in, l.f_2 pool) {
        super(in);
        mark(5 * 1024 * 1024);
    }

    /**
     * Does nothing here; Glide's release hands the buffer back to the array pool.
     */
    public void b() {
    }
}
