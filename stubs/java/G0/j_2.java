package G0;

/** Stand-in for media3's ParsableBitArray under its shrunk name G0.j_2 (called members only). */
public class j_2 {
    private byte[] data = new byte[0];
    private int bitPosition;

    public j_2(int unused) {
    }

    /** reset(data, limit) */
    public void m(byte[] bytes, int limit) {
        // The limit is dropped, whereas media3's reset keeps it as the byte limit.
        this.data = bytes;
        this.bitPosition = 0;
    }

    /** skipBits */
    public void q(int bits) {
        bitPosition += bits;
    }

    /** readBits */
    public int h(int bits) {
        int value = 0;
        for (int i = 0; i < bits; i++) {
            int bit = (data[bitPosition >> 3] >> (7 - (bitPosition & 7))) & 1;
            value = (value << 1) | bit;
            bitPosition++;
        }
        return value;
    }
}
