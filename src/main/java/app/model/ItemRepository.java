package app.model;

import A3.G_2;
import A3.Q_2;
import A3.W_2;
import A3.Z_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Raw collection types: element types are not checked at compile time, so callers cast each item
 * they read.
 */
public interface ItemRepository {

    ArrayList loadBookmarks(Q_2 page, C3.f_2 pagePrefs);

    List loadHistory(Request request, G_2 page);

    ArrayList loadFavorites(TrackChangeListener pagePrefs);

    List loadSubscriptions(TrackChangeListener mediaPrefs, A3.t_2 reqCache);

    List loadThumbnails(Request request, G3.k_2 streams, int index);

    List loadRange(Request request, G3.k_2 streams, int startIndex, int endIndex, Z_2 token);

    ArrayList loadQueue(W_2 key, C3.f_2 pageRefs);

    List loadDetails(Request request, G_2 page);

    List loadPreviews(Request request, G3.k_2 streams, int index);
}
