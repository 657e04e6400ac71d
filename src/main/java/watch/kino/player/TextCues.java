package watch.kino.player;

import androidx.media3.common.text.Cue;

/**
 * Filters Media3 cues that can actually be displayed as text.
 */
public abstract class TextCues {
    /**
     * Returns true when the cue has no bitmap and carries non-empty text.
     */
    public static boolean isTextCue(Cue cue) {
        // Bitmap cues and cues with empty or null text are excluded.
        return cue.bitmap == null && cue.text != null && cue.text.length() > 0;
    }
}
