package watch.kino.model;

import android.text.Html;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parser/formatter for item's description.
 *
 * Converts from an HTML or HTML-like string to the simple text string.
 * Also detects a styled label and puts it separately in front of the description.
 */
public class DescriptionFormatter {

	/** An HTML tag, that outputs styled label/keyword into the description string */
	private static final Pattern LABEL_PATTERN =
		Pattern.compile("<span class=\"label label-danger\">(.+)</span>");

	/** A source item */
	private MediaItem3 source;

	/** A formatted description */
	public String description = "";

	/** A detected keyword/label */
	public String label = "";

	/*****************************************************************************************
	 * Creates a new formatter for an item.
	 * Note, a source could be null, it would result as in an empty description
	 */
	public DescriptionFormatter(final MediaItem3 item) {
		// A null item is replaced by an empty MediaItem3, so format() never dereferences null.
		this.source = item != null ? item : new MediaItem3();
	}

	/*****************************************************************************************
	 * Actually parses the source and converts the description string
	 *
	 * @return This instance of the description formatter
	 */
	public DescriptionFormatter format() {

		final String desc = this.source.getPlot();
		// With no plot, description and label keep their "" defaults.
		if (!TextUtils.isEmpty(desc)) {
			this.description = Html.fromHtml(desc).toString();
			// The label is matched on the raw HTML, because the span markup is gone after
			// fromHtml. Every occurrence of the label text is cut from the plain text and the
			// label is put in front. For example, "<span class="label label-danger">New</span>
			// Story" gives "New\n\n Story".
			final Matcher matcher = LABEL_PATTERN.matcher(desc);
			if (matcher.find()) {
				this.label = matcher.group(1);
				this.description = this.label + "\n\n" + this.description.replace(this.label, "");
			}
		}

		return this;
	}
}
