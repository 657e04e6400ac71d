/*
 * Three capability flags, all false until set; the class does no detection of its own.
 */
package video;

/**
 * What the device can decode and show, passed to the feed loader to choose clip variants.
 */
public final class HdrSupport {
    public boolean hevc;
    public boolean hdr10;
    public boolean dolbyVision;
}
