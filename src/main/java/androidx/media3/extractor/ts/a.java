/*
 * Two static methods that accept an ElementaryStreamReader and return at once without using it.
 */
package androidx.media3.extractor.ts;

public abstract class a {
    public static void a(ElementaryStreamReader elementaryStreamReader) {
    }

    public static void b(ElementaryStreamReader elementaryStreamReader) {
    }
}
