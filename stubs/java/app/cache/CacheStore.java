package app.cache;

import com.bumptech.glide.load.Key;

import java.io.File;

/**
 * Stand-in for Glide's DiskCache interface in the form the tree's copy of DiskLruCacheWrapper
 * implements: its writer W is the merged LoadingHandler rather than DiskCache.Writer.
 */
public interface CacheStore<W> {

    File get(Key key);

    void put(Key key, W writer);

    void clear();
}
