/*
 * Turns the current subtitle cues into one text for the activity. Cues without text are skipped,
 * cues whose trimmed text already appeared in this call are dropped, markup is stripped, and the
 * rest are joined with newlines. An empty result is stored as null, and showSubtitle is called on
 * every update.
 */
package app.listeners;

import android.text.SpannableStringBuilder;

import java.util.HashSet;
import java.util.List;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.text.TextOutput;
import watch.kino.activity.LegacyPlayerActivity;
import watch.kino.player.SubtitleMarkup;

/** Handles subtitle cue rendering */
public final class SubtitleCuesListener implements TextOutput {
    public final LegacyPlayerActivity activity;

    public SubtitleCuesListener(LegacyPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCues(List list) {
        float[] values = LegacyPlayerActivity.playbackSpeeds;
        LegacyPlayerActivity activity = this.activity;
        activity.getClass();
        SpannableStringBuilder cleanedText = new SpannableStringBuilder();
        HashSet seenTexts = new HashSet();
        for (Cue cue : (List<Cue>) list) {
            // Duplicates are detected by trimmed text, but what is appended is the untrimmed cue
            // text with markup stripped.
            if (cue.text != null && seenTexts.add(cue.text.toString().trim())) {
                CharSequence stripped = SubtitleMarkup.stripMarkup(cue.text);
                cleanedText.append(cleanedText.length() > 0 ? "\n" : "").append(stripped);
            }
        }
        activity.subtitleText = cleanedText.length() > 0 ? cleanedText : null;
        activity.showSubtitle(activity.subtitleText);
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        // CueGroup updates delegate to the list overload, so both entry points share one path.
        onCues(cueGroup.cues);
    }
}
