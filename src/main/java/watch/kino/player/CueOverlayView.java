/*
 * Frame layout hosting a SubtitleView that shows the preview cues when they are set and the
 * player's cues otherwise, always after passing them through prepareCues. prepareCues drops
 * repeated text cues and merges the remaining text cues into one at the first one's position. It
 * then strips markup, draws the style's background colour as a rounded per-line span, and clears
 * explicit line positions. setStyle keeps the background colour here and gives SubtitleView a
 * style with a transparent background, so that colour appears only through the span. Every setter
 * redraws at once.
 */
package watch.kino.player;

import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.text.Cue;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.SubtitleView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class CueOverlayView extends FrameLayout {

	public final SubtitleView subtitleView;
	public List<Cue> cues;
	/**
	 * When non-null, these replace cues in every redraw. setCues then only stores the player's
	 * cues until the preview is cleared.
	 */
	public List<Cue> previewCues;
	/**
	 * Drawn as a span only when its alpha is non-zero, so the transparent default adds no span.
	 */
	public int backgroundColor = Color.TRANSPARENT;

	public CueOverlayView(AppCompatActivity context) {
		super(context, null);
		subtitleView = new SubtitleView(context);
		addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void refreshCues() {
		// Resets to the user's default style and a transparent background, so no background span
		// is drawn until setStyle is called again.
		backgroundColor = Color.TRANSPARENT;
		subtitleView.setUserDefaultStyle();
		subtitleView.setUserDefaultTextSize();
		subtitleView.setBottomPaddingFraction(0.08f);
		var current = previewCues != null ? previewCues : cues;
		subtitleView.setCues(prepareCues(current));
	}

	public ArrayList<Cue> prepareCues(List<Cue> current) {
		if (current != null) {
			// Drop textual cues whose trimmed text repeats an earlier one.
			var seen = new HashSet<String>();
			// Created only at the first duplicate, as a copy of the cues before it, so a list
			// without duplicates is kept as given. Example: texts "A", "B", "A " give [A, B],
			// because the third trims to "A". Non-text cues are never duplicates.
			List<Cue> deduped = null;
			for (int i = 0; i < current.size(); i++) {
				var cue = current.get(i);
				boolean duplicate = TextCues.isTextCue(cue)
						&& !seen.add(cue.text.toString().trim());
				if (duplicate && deduped == null) deduped = new ArrayList<>(current.subList(0, i));
				if (!duplicate && deduped != null) deduped.add(cue);
			}
			current = deduped != null ? deduped : current;

			int textCount = 0;
			boolean spanned = false;
			Cue firstText = null;
			for (var c : current) {
				if (TextCues.isTextCue(c)) {
					if (firstText == null) firstText = c;
					textCount++;
					// If any text cue carries spans, a SpannableStringBuilder keeps them in the
					// merge; otherwise a plain StringBuilder is used.
					spanned |= c.text instanceof Spanned;
				}
			}
			// Merge several textual cues into one, placed where the first one was.
			if (textCount >= 2) {
				var merged = spanned ? new SpannableStringBuilder() : null;
				var unspanned = spanned ? null : new StringBuilder();
				int j = 0;
				for (var cue : current) {
					if (TextCues.isTextCue(cue)) {
						if (merged != null) {
							if (j++ > 0) merged.append('\n');
							merged.append(cue.text);
						} else {
							if (j++ > 0) unspanned.append('\n');
							unspanned.append(cue.text);
						}
					}
				}
				var mergedText = merged != null ? (CharSequence) merged : unspanned.toString();
				// The merged cue keeps every property of the first text cue and changes only its
				// text.
				var mergedCue = firstText.buildUpon().setText(mergedText).build();
				// One slot for the merged cue plus all non-text cues. For example, 3 text cues and
				// 1 bitmap give 4 - 3 + 1 = 2.
				var result = new ArrayList<Cue>(current.size() - textCount + 1);
				boolean added = false;
				// The merged cue takes the first text cue's place in the order, and the later text
				// cues are dropped.
				for (var cue : current) {
					if (TextCues.isTextCue(cue)) {
						if (!added) {
							result.add(mergedCue);
							added = true;
						}
					} else {
						result.add(cue);
					}
				}
				current = result;
			}
		}

		// A null list stays null and is passed to SubtitleView as it is.
		if (current == null) return null;

		var out = new ArrayList<Cue>(current.size());
		for (var cue : current) {
			if (cue.bitmap == null && cue.text != null) {
				var stripped = SubtitleMarkup.stripMarkup(cue.text);
				// The cue is rebuilt only when stripMarkup returned a different object.
				if (stripped != cue.text) {
					cue = cue.buildUpon().setText(stripped).build();
				}
			}
			if (cue.bitmap == null && cue.text != null && cue.text.length() > 0 && Color.alpha(backgroundColor) != 0) {
				var spannable = new SpannableStringBuilder(cue.text);
				// Multi-row alignment is preferred, then text alignment, then centre.
				var alignment = cue.multiRowAlignment != null ? cue.multiRowAlignment
						: cue.textAlignment != null ? cue.textAlignment
								: Layout.Alignment.ALIGN_CENTER;
				spannable.setSpan(new RoundedLineBackgroundSpan(backgroundColor, alignment), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				cue = cue.buildUpon().setText(spannable).build();
			}
			// Cues without a bitmap lose any explicit line and anchor, so SubtitleView places them
			// at its default position. Bitmap cues keep theirs.
			if (cue.bitmap == null && cue.line != Cue.DIMEN_UNSET) {
				out.add(cue.buildUpon()
						.setLine(Cue.DIMEN_UNSET, Cue.TYPE_UNSET)
						.setLineAnchor(Cue.TYPE_UNSET)
						.build());
			} else {
				out.add(cue);
			}
		}
		return out;
	}

	public void setBottomPaddingFraction(float fraction) {
		subtitleView.setBottomPaddingFraction(fraction);
	}

	public void setCues(@Nullable List<Cue> cues) {
		this.cues = cues;
		if (previewCues == null) subtitleView.setCues(prepareCues(cues));
	}

	public void setFractionalTextSize(float size) {
		subtitleView.setFractionalTextSize(size);
	}

	public void setPreview(@Nullable List<Cue> previewCues) {
		this.previewCues = previewCues;
		var current = previewCues != null ? previewCues : cues;
		subtitleView.setCues(prepareCues(current));
	}

	public void setStyle(CaptionStyleCompat compat) {
		backgroundColor = compat.backgroundColor;
		// The background is made transparent here because prepareCues draws it as a span.
		var textStyle = new CaptionStyleCompat(compat.foregroundColor, Color.TRANSPARENT,
				compat.windowColor, compat.edgeType, compat.edgeColor, compat.typeface);
		subtitleView.setStyle(textStyle);
		var current = previewCues != null ? previewCues : cues;
		subtitleView.setCues(prepareCues(current));
	}
}
