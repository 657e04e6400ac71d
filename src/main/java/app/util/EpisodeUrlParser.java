/*
 * Parses a URI's path segments into an item id, season, episode and part. Values not found keep 0
 * for the id and -1 for the others.
 */
package app.util;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.logging.LogHolder;

@SuppressWarnings("WeakerAccess")
public final class EpisodeUrlParser {

    /**
     * Lowercase only and applied with find, so they match anywhere inside the segment.
     */
    public static final Pattern episodePattern = Pattern.compile("s([0-9]+)e([0-9]+)");
    public static final Pattern partPattern = Pattern.compile("p([0-9]+)");

    public int itemId;
    public int season;
    public int episode;
    public int part;

    /**
     * Leaves every field at 0, unlike the parsing constructor's -1 defaults.
     */
    public EpisodeUrlParser() {}

    public EpisodeUrlParser(@NonNull Uri uri) {
        itemId = 0;
        season = -1;
        episode = -1;
        part = -1;
        uri.toString();
        List<String> segments = uri.getPathSegments();
        LogHolder.tag("UrlParser").v(segments);
        int ofs = segments.size();

        // The third segment counts as the id only if it is all digits. For example,
        // "/a/b/42/s2e5p1" yields itemId 42, season 2, episode 5 and part 1. A digit string beyond
        // int range makes parseInt throw.
        itemId = ofs >= 3 && TextUtils.isDigitsOnly(segments.get(2)) ? Integer.parseInt(segments.get(2)) : 0;

        if (ofs >= 4) {
            String se = segments.get(3);
            Matcher matcher = episodePattern.matcher(se);
            if (matcher.find()) {
                season = Integer.parseInt(matcher.group(1));
                episode = Integer.parseInt(matcher.group(2));
            }

            matcher = partPattern.matcher(se);
            if (matcher.find())
                part = Integer.parseInt(matcher.group(1));
        }
    }
}
