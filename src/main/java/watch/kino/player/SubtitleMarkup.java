package watch.kino.player;

import android.text.SpannableStringBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Removes ASS override tags and turns the {@code \N} and {@code \h} escapes into
 * a line break and a space, keeping the spans of the original text.
 */
public abstract class SubtitleMarkup {

    public static final Pattern ASS_TAG_PATTERN =
            Pattern.compile("\\{\\\\[^}]*\\}");
    public static final Pattern LINE_BREAK_PATTERN =
            Pattern.compile("\\\\[Nn]");
    public static final Pattern HARD_SPACE_PATTERN =
            Pattern.compile("\\\\h");

    public static CharSequence stripMarkup(CharSequence text) {
        if (text == null || text.length() == 0) return text;
        String value = text.toString();
        // Without a brace or backslash no pattern can match, so the original text and its spans
        // are returned unchanged.
        if (value.indexOf('{') < 0 && value.indexOf('\\') < 0) return text;
        String plain = ASS_TAG_PATTERN.matcher(value).replaceAll("");
        plain = LINE_BREAK_PATTERN.matcher(plain).replaceAll("\n");
        plain = HARD_SPACE_PATTERN.matcher(plain).replaceAll(" ");
        // If nothing changed, this skips building a spannable copy.
        if (plain.equals(value)) return text;
        SpannableStringBuilder cleaned = new SpannableStringBuilder(text);
        // Tags are removed first, so escapes inside a tag block disappear with the tag.
        replacePattern(cleaned, ASS_TAG_PATTERN, "");
        replacePattern(cleaned, LINE_BREAK_PATTERN, "\n");
        replacePattern(cleaned, HARD_SPACE_PATTERN, " ");
        return cleaned;
    }

    public static void replacePattern(SpannableStringBuilder text, Pattern pattern,
                                      String replacement) {
        // Match on a snapshot so the offsets stay valid while the builder shrinks.
        Matcher matcher = pattern.matcher(text.toString());
        int removed = 0;
        while (matcher.find()) {
            int start = matcher.start() - removed;
            int end = matcher.end() - removed;
            text.replace(start, end, replacement);
            // Tracks how far the builder has shrunk. For example, removing a 5-char tag shifts
            // later matches left by 5, and each \N to newline shifts them by 1.
            removed += matcher.end() - matcher.start() - replacement.length();
        }
    }
}
