/*
 * Holds audio tag header state: a sample-rate table plus flags for sample size, channel count and
 * format.
 */
package flv;

import a0.s;

public final class AudioTagHeader extends G.c_2 {
    /**
     * Four rates in hertz, indexed 0 to 3; index 3 gives 44100.
     */
    public static final int[] sampleRates = {5512, 11025, 22050, 44100};

    public boolean sixteenBit;
    public boolean stereo;
    public int format;

    public AudioTagHeader(s output) {
        super(output);
    }
}
