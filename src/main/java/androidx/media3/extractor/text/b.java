/*
 * Static helpers for a SubtitleParser: a parses a whole byte array into a consumer, c does
 * nothing, and b parses a range and gathers the output into a CuesWithTimingSubtitle.
 */
package androidx.media3.extractor.text;

import androidx.media3.common.util.Consumer;

import collections.ListBuilder;
import collections.Network;

public abstract class b {
    public static void a(SubtitleParser subtitleParser, byte[] bArr, SubtitleParser.OutputOptions outputOptions, Consumer consumer) {
        // Offset 0 and bArr.length cover the entire array, so a zero-length array is parsed as an
        // empty range.
        subtitleParser.parse(bArr, 0, bArr.length, outputOptions, consumer);
    }

    public static void c(SubtitleParser subtitleParser) {
    }

    public static Subtitle b(SubtitleParser subtitleParser, byte[] bArr, int i, int i2) {
        ListBuilder builder = Network.builder();
        // The builder goes into the consumer wrapper with selector 5, and build() runs only after
        // parse returns, so the subtitle holds whatever the builder contains at that point.
        subtitleParser.parse(bArr, i, i2, SubtitleParser.OutputOptions.ALL, new androidx.media3.datasource.a(builder, 5));
        return new CuesWithTimingSubtitle(builder.build());
    }
}
