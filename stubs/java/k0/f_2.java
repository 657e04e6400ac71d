package k0;

import java.nio.ByteBuffer;

/** Stand-in for media3's MetadataInputBuffer: o = data, p = timeUs, r = subsampleOffsetUs. */
public class f_2 {
    public ByteBuffer o;
    public long p;
    public long r;
}
