/*
 * Holds video tag header state: two byte buffers, a data offset, and keyframe, sequence-header and
 * codec fields.
 */
package flv;

import a0.s;

public final class VideoTagHeader extends G.c_2 {
    public final E.b header = new E.b(G0.a.d);
    /**
     * A four-byte buffer, separate from header.
     */
    public final E.b scratch = new E.b(4);
    public int dataOffset;
    public boolean keyFrame;
    public boolean sequenceHeader;
    public int videoCodec;

    public VideoTagHeader(s output) {
        super(output);
    }
}
