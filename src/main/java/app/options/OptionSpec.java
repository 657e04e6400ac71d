/*
 * Immutable description of one choice list, where defaultIndex is an index into labels.
 */
package app.options;

/**
 * One subtitle-appearance option: its title, preference key, default choice and choice labels.
 */
public final class OptionSpec {

    public final int titleRes;
    public final String key;
    public final int defaultIndex;
    public final String[] labels;
    /** The labels under the name the legacy player's caption list reads. */
    public final String[] entries;

    public OptionSpec(int titleRes, String key, int defaultIndex, String[] labels) {
        this.titleRes = titleRes;
        this.key = key;
        this.defaultIndex = defaultIndex;
        this.labels = labels;
        // The same array object, not a copy, so a change made through one field shows in the
        // other.
        this.entries = labels;
    }
}
