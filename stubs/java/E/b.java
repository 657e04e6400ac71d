package E;

/** Stand-in for media3's ParsableByteArray under its shrunk name E.b (called members only). */
public class b {
    private byte[] data = new byte[0];
    private int position;
    private int limit;

    /** reset(data, limit) */
    public void u(byte[] bytes, int limit) {
        this.data = bytes;
        this.limit = limit;
        this.position = 0;
    }

    /** skipBytes */
    public void x(int count) {
        // Unchecked here, whereas media3's skipBytes throws when the new position falls outside 0
        // to the limit.
        position += count;
    }

    /** readUnsignedByte */
    public int m() {
        return data[position++] & 0xFF;
    }

    /** readUnsignedShort */
    public int r() {
        return (m() << 8) | m();
    }

    /** readUnsignedInt */
    public long n() {
        return ((long) r() << 16) | r();
    }

    /** readBytes */
    public void b(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }
}
