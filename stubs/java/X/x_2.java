package X;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 * Stand-in for media3's SonicAudioProcessor: d = speed, e = pitch, b/c/f/g = sample rates and
 * formats, j/k/l = buffers.
 */
public class x_2 implements f_2 {
    /**
     * Starts at 0, as does e, whereas media3 starts speed and pitch at 1.
     */
    public float d;
    public float e;
    public int b;
    public int c;
    public int f;
    public int g;
    public ByteBuffer j;
    public ShortBuffer k;
    public ByteBuffer l;
}
