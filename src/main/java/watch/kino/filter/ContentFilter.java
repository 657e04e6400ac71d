/*
 * Filters a loaded library of media items by a content-type key and can drop items with repeated
 * titles. The result is a new ItemListResponse. The Russian label arrays and the numeric fields
 * hold the rest of the filter's state, but only typeKeys, library and the two arguments of filter
 * take part in filtering. The constructor fills timeThresholds once, from the clock at
 * construction time.
 */
package watch.kino.filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import watch.kino.model.CountryList;
import watch.kino.model.ItemListResponse;
import watch.kino.model.ItemsResponse;
import watch.kino.model.MediaItem2;

public final class ContentFilter {

    public final String[] sortKeys =
            new String[]{"updated", "year", "created", "rating", "views", "kinopoisk_rating", "imdb_rating"};
    /**
     * Index 0 is the empty key, which filter treats as accepting every type.
     */
    public final String[] typeKeys = new String[]{"", "movie", "serial", "documovie", "docuserial","tvshow", "concert", "3d"};
    // Unix-second thresholds: now, one day, one week, 30 days and 90 days ago.
    public final int[] timeThresholds;
    public ItemListResponse library = null;
    public CountryList sourceList = null;
    public ItemsResponse settings = null;
    public boolean enabled = false;
    public int typeIndex = 0;
    public int sortIndex = 0;
    public int kinopoiskFrom = 0;
    public int sortOrder = 0;
    public int viewsFrom = 0;
    public int pageSize = 0;
    public int pageIndex = 0;
    public int periodIndex = 0;
    public int statusIndex = 0;
    public int viewsTo = 0;
    public int yearFrom = 0;
    public int yearTo = 0;
    public int kinopoiskTo = 0;
    public int ratingFrom = 0;
    public int ratingTo = 0;
    public int genreIndex = 0;
    public int countryIndex = 0;
    public boolean hasMore = false;

    /**
     * filterSettings indexes typeKeys directly, so a value outside 0 to 7 throws
     * ArrayIndexOutOfBoundsException. With library null, an empty response is returned.
     */
    public final ItemListResponse filter(
            final int filterSettings, final boolean allItems) {
        final Set<String> allItemsSet = new HashSet<>();
        ItemListResponse response = new ItemListResponse();

        final String typeKey = this.typeKeys[filterSettings];
        // Selects which item type a key accepts. The film group admits only items typed "movie",
        // and the documentary group only items typed "docu".
        final boolean filterFilms = (typeKey.equals("movie")) || typeKey.equals("serial") || typeKey.equals("3d") || typeKey.equals("4k");
        final boolean filterSeries = (typeKey.equals("documovie")) || typeKey.equals("docuserial");
        if (library != null) {
            response = new ItemListResponse();
            final ArrayList<MediaItem2> toShow = new ArrayList<>();
            final ArrayList<MediaItem2> showFirst = new ArrayList<>();
            // Items typed "concert" or "music" are moved to the end. Both groups keep their
            // original relative order.
            for (final MediaItem2 newSettings : library.getItems()) {
                if (!newSettings.getType().equals("concert") && !newSettings.getType().equals("music")) {
                    toShow.add(newSettings);
                } else {
                    showFirst.add(newSettings);
                }
            }
            toShow.addAll(showFirst);
            for (final MediaItem2 data : toShow) {
                final String type = data.getType();
                // An item passes when the key is "" (any type), or when the key's group and the
                // item's type match. Anything else is skipped.
                if (!typeKey.isEmpty() && (!filterFilms || !type.equals("movie")) && (!filterSeries || !type.equals("docu")) && (!typeKey.equals("concert") || !type.equals("music")) && (!typeKey.equals("tvshow") || !type.equals("tvshow"))) {
                    continue;
                }
                final List<MediaItem2> items = response.getItems();
                // With allItems true, one set spans the whole pass, so only the first item with a
                // given title is kept. With false, each item gets a new empty set, so every item
                // that passes the type check is added.
                final Set<String> itemSet = allItems ? allItemsSet : (new HashSet<String>());
                if (!itemSet.contains(data.getTitle())) {
                    itemSet.add(data.getTitle());
                    items.add(data);
                }
            }
        }
        return response;
    }

    public static final String[] CATEGORY_LABELS = new String[]{"Неважно", "Фильмы", "Сериалы", "Док. фильмы", "Док. сериалы", "ТВ шоу", "Концерты", "3D"};
    public static final Integer[] CATEGORY_INDEXES = new Integer[]{0, 1, 2, 7, 8, 9, 6, 5};
    public static final String[] RANGE_LABELS = new String[]{"Неважно", "Диапазон", "Начиная с..."};
    public static final String[] SORT_ORDER_LABELS = new String[]{"По убыванию", "По возрастанию"};
    public static final String[] SEPARATORS = new String[]{"-", ""};
    public static final String[] STATUS_LABELS = new String[]{"Неважно", "Завершен", "Снимается"};
    public static final String[] PERIOD_LABELS = new String[]{"За все время", "За сутки", "За неделю", "За месяц", "За квартал"};
    public static final String[] SORT_BY_LABELS = new String[]{"По обновлению", "По году", "По дате добавления", "По рейтингу", "По просмотрам", "По Кинопоиску", "По IMDb"};
    public static final String[] FLAG_LABELS = new String[]{"Неважно", "1", "0"};
    
    public ContentFilter() {
        // Whole seconds since the epoch, truncated to int before the offsets are subtracted. For
        // example, now=1000000 gives 913600 for one day back.
        int now = (int) (System.currentTimeMillis() / 1000L);
        timeThresholds = new int[]{now, now - 86400, now - 604800, now - 2592000, now - 7776000};
    }
}
