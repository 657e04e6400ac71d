/*
 * Shared resources for poster titles: text patterns, a 400-entry LruCache and a single-thread
 * executor, each also published under a second name. setViewFocused mirrors focus into a title
 * view's selected state.
 */
package app.util;

import android.util.LruCache;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import watch.kino.utility.PosterTitleTextView;

public abstract class TitleTextUtils {
    public static final Pattern hyphenatedWordPattern = Pattern.compile("[^\\s\u00A0]+‑[^\\s\u00A0]+");
    /**
     * Zero-width position before a word's last letter: in "word" it matches between "r" and "d".
     */
    public static final Pattern letterBoundaryPattern = Pattern.compile("(?<=\\p{L})(?=\\p{L}(?!\\p{L}))");
    /**
     * A one- or two-character word at the start or after whitespace, followed by whitespace, such
     * as "of " in "of the".
     */
    public static final Pattern shortWordPattern = Pattern.compile("(^|[\\s\u00A0])(\\S{1,2})\\s+");
    public static final LruCache cache = new LruCache<>(400);
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    // The names PosterAdapter2 uses for the fields above.
    public static final LruCache TITLE_CACHE = cache;
    public static final Pattern SHORT_WORD_PATTERN = shortWordPattern;
    public static final Pattern WORD_JOINER_PATTERN = letterBoundaryPattern;
    public static final ExecutorService EXECUTOR = executor;

    public static void setViewFocused(TextView textView, boolean isFocused) {
        if (textView == null) return;
        textView.setSelected(isFocused);
        // Poster title views additionally receive the focus state through setPosterFocused.
        if (textView instanceof PosterTitleTextView) ((PosterTitleTextView) textView).setPosterFocused(isFocused);
    }

}
