// Stand-in for kotlin-reflect's LazyJavaPackageFragment under the tree's name: the lazily built
// map of entries that TaggedWrapper kind 18 prints.
package app.model;

import java.util.Map;

public final class Country {
    public Map<?, ?> lazyEntries;
}
