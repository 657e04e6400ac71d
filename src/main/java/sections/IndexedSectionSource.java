/*
 * A table-driven SectionSource: index picks a row of the parallel TYPES and TYPE_INDEXES arrays,
 * and the form of the type string decides which list table fills the spinner. Every lookup is a
 * plain array read, so an index outside 0..8 or a position outside 0..3 throws
 * ArrayIndexOutOfBoundsException.
 */
package sections;

/**
 * The catalogue sections by index: 0 concerts, 1 documentary films, 2 cartoons, 3 documentary
 * serials, 4 films in 4K, 5 films, 6 serials, 7 TV shows, 8 3D. A type is the items type, a
 * "type:genre" pair or a "type&quality=..." filter; a list is either an items shortcut or a sort.
 */
public final class IndexedSectionSource implements SectionSource {
    /**
     * Parallel to TYPE_INDEXES entry by entry; both must keep nine entries in the same order for a
     * section to map to its code.
     */
    private static final String[] TYPES = {"concert", "documovie", "movie:23", "docuserial", "movie&quality=4k",
            "movie", "serial", "tvshow", "3d"};
    /**
     * Section codes, as RootActivity maps a saved "type_spinner" back to a section and
     * ContentFilter.CATEGORY_INDEXES to a filter type: 1 films, 2 serials, 3 cartoons, 4 4K, 5 3D,
     * 6 concerts, 7 documentary films, 8 documentary serials, 9 TV shows.
     */
    private static final int[] TYPE_INDEXES = {6, 7, 3, 8, 4, 1, 2, 9, 5};
    /** Label, items shortcut and sort of each list. */
    private static final String[][] SHORTCUT_LISTS = {
            {"Обновления", "", "updated-"}, {"Новинки", "fresh", ""}, {"Горячие", "hot", ""}, {"Популярные", "popular", ""}};
    /** Genre and quality sections take no shortcut, only a sort. */
    private static final String[][] SORT_LISTS = {
            {"Обновления", "", "updated-"}, {"Новинки", "", "created-"}, {"Просмотры", "", "views-"}, {"Рейтинг", "", "rating-"}};

    /**
     * Fixed for the object's life; every method reads it without a range check.
     */
    public final int index;

    public IndexedSectionSource(int index) {
        this.index = index;
    }

    private String[][] lists() {
        // Example: "movie:23" and "movie&quality=4k" get SORT_LISTS, while plain "movie" gets
        // SHORTCUT_LISTS.
        return TYPES[index].contains(":") || TYPES[index].contains("&") ? SORT_LISTS : SHORTCUT_LISTS;
    }

    @Override
    public int getTypeIndex() {
        // Example: index 5 ("movie") returns code 1, films.
        return TYPE_INDEXES[index];
    }

    @Override
    public String[] getLabels() {
        // Labels come from column 0 of whichever table lists() picks, so they always line up with
        // the query and sort positions.
        String[][] lists = lists();
        String[] labels = new String[lists.length];
        for (int i = 0; i < lists.length; i++) labels[i] = lists[i][0];
        return labels;
    }

    @Override
    public String getType(int position) {
        // The position is ignored: all lists of a section share one type, and only the query and
        // the sort differ.
        return TYPES[index];
    }

    @Override
    public String getSearchQuery(int position) {
        // Column 1 is the items shortcut, empty when a list works by sort alone; for index 6,
        // position 1 gives "fresh".
        return lists()[position][1];
    }

    @Override
    public String getSortKey(int position) {
        // Column 2 is the sort key; for index 0, position 0 gives "updated-" and position 1 an
        // empty sort.
        return lists()[position][2];
    }
}
