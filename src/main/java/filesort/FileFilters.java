/*
 * A file filter passed when listing the details cache directory.
 */
package filesort;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks the cached item-details files ("<id>.json") in cacheDir/item_details.
 */
public final class FileFilters implements FileFilter {
    public final int kind;

    public FileFilters(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File file) {
        // Directories are rejected even if their names end in ".json"; the suffix test is
        // case-sensitive, so "a.JSON" is skipped.
        return file.isFile() && file.getName().endsWith(".json");
    }
}
