/*
 * Holds integer ids for the RIFF, WAVE, fmt and data chunk tags of a WAVE file, computed once by
 * UserAgentProvider.m.
 */
package app.wave;

import util.UserAgentProvider;

public abstract class WaveChunkIds {
    public static final int riffId = UserAgentProvider.m("RIFF");
    public static final int waveId = UserAgentProvider.m("WAVE");
    public static final int fmtId = UserAgentProvider.m("fmt ");
    public static final int dataId = UserAgentProvider.m("data");

}
