/*
 * A comparator for sorting cache files so the oldest come first; it reads only each file's
 * timestamp.
 */
package filesort;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files oldest first by modification time, so the cache is pruned from the front.
 */
public final class FileComparators implements Comparator<File> {
    public final int kind;

    public FileComparators(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(File a, File b) {
        // Long.compare avoids overflow from subtracting timestamps; a missing file reports 0 and
        // so sorts first.
        return Long.compare(a.lastModified(), b.lastModified());
    }
}
