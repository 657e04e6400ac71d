/*
 * Holds in-memory state for browsing and playback: the selected item, season and episode, page
 * sets, loaded lists, filters and sort keys. buildPlaybackInfo reads stream preferences, picks an
 * episode or video and fills a PlayerSettings, calling buildStreamUrl for each URL. addPageItems
 * and addEpisodes merge paged responses, resetting on page 1 and appending unseen items otherwise.
 * nextId increments a SequenceGuard under its lock, and isMarked asks the same guard whether a
 * value is current. copy makes a partial copy through a Gson round trip.
 */
package watch.kino.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.logging.DebugLog;

import executor.SequenceGuard;

import watch.kino.filter.ContentFilter;

import app.util.AppUtils;
import app.util.PlaybackUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ShowState {

    public ShowState() {
    }

    /**
     * Of these constants, only C (the default typeFilter and mediaFilter) and D (the default
     * libraryTitle) are referenced inside this class.
     */
    public static final String A = "ItemsManager", B = "movies", C = "all", D = "БИБЛИОТЕКА";
    public static final String E = "serials";
    public static final String F = "3D";

    /**
     * Picks one stream and returns its URL for the requested mode, never null. For a preference
     * other than "best" it takes the first stream whose quality equals it. For "best", or when
     * nothing matched or the match has no URL, it uses PlaybackUtils.findLatestEntry. A null list
     * returns an empty string.
     */
    public static String buildStreamUrl(List<VideoStream> streams, String mode, String preference, boolean ac3, boolean preferHls4) {
        String result = "";
        // Starts from a new VideoStream, which remains the entry when the list is empty.
        VideoStream entry = new VideoStream();
        if (streams != null) {
            boolean found = false;
            if (!preference.equals("best")) {
                for (VideoStream item : streams) {
                    if (item.getQuality().equals(preference)) {
                        entry = item;
                        found = true;
                        break;
                    }
                }
            } else if (streams.size() > 0) {
                entry = PlaybackUtils.findLatestEntry(streams);
                found = true;
            }
            // Fallback: for example, preference "720p" with only "1080p" streams leaves found
            // false, so the entry becomes whatever findLatestEntry returns.
            if (entry.getUrl() == null || !found) {
                if (streams.size() > 0) {
                    entry = PlaybackUtils.findLatestEntry(streams);
                }
            }
            // mode and preference are compared with equals on the arguments, so both must be
            // non-null; a mode other than "http", "hls2", "hls" or "hls4" leaves the result empty.
            if (mode.equals("http")) {
                String url = "";
                if (entry.getUrl() != null) {
                    StreamUrls urls = entry.getUrl();
                    // In "http" mode, preferHls4 swaps the plain URL for the hls4 one.
                    if (!preferHls4) {
                        url = urls.getHttp();
                    } else {
                        url = urls.getHls4();
                    }
                }
                result = url;
            } else if (mode.equals("hls2")) {
                String url2 = "";
                if (entry.getUrl() != null) {
                    url2 = entry.getUrl().getHls2();
                    result = url2;
                } else {
                    result = url2;
                }
            } else if (mode.equals("hls")) {
                String url2 = "";
                if (entry.getUrl() != null) {
                    url2 = entry.getUrl().getHls();
                    result = url2;
                } else {
                    result = url2;
                }
            } else if (mode.equals("hls4")) {
                String modified = "";
                if (entry.getUrl() != null) {
                    modified = entry.getUrl().getHls4();
                    result = modified;
                } else {
                    result = modified;
                }
                // result is null only when a URL object exists but its hls4 field is null, so the
                // hls variant is tried next.
                if (result == null) {
                    result = entry.getUrl().getHls();
                }
                // In hls4 mode only, ac3 appends a query parameter: "a/b.m3u8" becomes
                // "a/b.m3u8?ac3default=1", and "a/b.m3u8?t=1" becomes "a/b.m3u8?t=1&ac3default=1".
                if (!TextUtils.isEmpty(result) && ac3) {
                    String q = result;
                    String sep = result.indexOf("?") > 0 ? "&" : "?";
                    modified = q + sep + "ac3default=1";
                    result = modified;
                }
            }
        }
        // Null and empty both come back as an empty string.
        return !TextUtils.isEmpty(result) ? result : "";
    }

    public ContentFilter getPaging() {
        return this.paging;
    }

    public List<MediaItem3> getItems() {
        return this.items;
    }

    public Set<Integer> getPageNumbers() {
        return this.pageNumbers;
    }

    public Set<Integer> getTrackedIds() {
        return this.trackedIds;
    }

    public List<MediaItem3> getPendingItems() {
        return this.pendingItems;
    }

    public String getSearchQuery() {
        return this.searchQuery;
    }

    /**
     * Checks the value against the same SequenceGuard that nextId advances.
     */
    public boolean isMarked(long value) {
        return this.counter.isCurrent(value);
    }

    /**
     * Builds PlayerSettings for an item. Serials resolve one episode and other items one entry of
     * videos. With a null preferences, player "internal", quality "best", protocol "hls4" and both
     * flags off are used. The item title goes to setAudioTrack, the medium poster URL to
     * setHeaders, the preferred stream URL to setSubtitleLanguage, an hls4 "best" URL to
     * setCookie, the resume offset to setBufferSizeMb, the duration to setBufferTimeMs, and season
     * and episode numbers to setSpeed and setScale.
     */
    public PlayerSettings buildPlaybackInfo(MediaItem3 item, int seasonNumber, int episodeNumber, int videoIndex, SharedPreferences preferences) {
        // A null item throws NullPointerException here, before any preference is read.
        item.getId();
        DebugLog.debug(new Object[0]);
        PlaybackPreferences mgr = new PlaybackPreferences();
        // The same defaults apply when preferences is null and when a key is unset.
        mgr.setPlayer(preferences != null ? preferences.getString("video_palyer", "internal") : "internal");
        mgr.setQuality(preferences != null ? preferences.getString("stream_quality", "best") : "best");
        mgr.setProtocol(preferences != null ? preferences.getString("stream_type", "hls4") : "hls4");
        mgr.setAc3(preferences != null && preferences.getBoolean("ac3_auto", false));
        mgr.setNextEpisode(preferences != null && preferences.getBoolean("next_episode", false));
        PlayerSettings out = new PlayerSettings();
        out.setPlayerName(mgr.getPlayer());
        out.setQuality(mgr.getQuality());
        out.setProtocol(mgr.getProtocol());
        // The fallback for the serial scan: it is filled from S1E1 while scanning and returned
        // only when no unwatched episode is found. It gets the headers now because it skips the
        // other base fields set on out.
        PlayerSettings newPlayerInfo = new PlayerSettings();
        List<Video> videos = item.getVideos();
        out.setAudioTrack(item.getTitle());
        String headers = item.getPosters() != null ? item.getPosters().getMediumUrl() : null;
        out.setHeaders(headers);
        newPlayerInfo.setHeaders(headers);
        String pkgBase = PlaybackUtils.splitTitleParts(item).first;
        // When splitTitleParts gives no first part, the year is used instead, e.g. year 2010 gives
        // " (2010) "; otherwise the first part is upper-cased in the default locale.
        out.setPlayerPackage(pkgBase != null ? pkgBase.toUpperCase(Locale.getDefault()) : " (" + item.getYear() + ") ");
        // Copies the base package before any episode or video suffix is appended below.
        out.setPlayerClass(out.getPlayerPackage());
        String type = item.getType();
        boolean canResume = true;
        PlayerSettings finalResult;
        if (PlaybackUtils.isSerial(item)) {
            // Season or episode numbers of 0 or below, or beyond the lists, trigger the scan, e.g.
            // season 3 of a two-season item. Short-circuit order matters: the episode count at
            // seasonNumber - 1 is read only after the season is known to be in range.
            if (seasonNumber <= 0 || seasonNumber > item.getSeasons().size() || episodeNumber <= 0 ||
                episodeNumber > item.getSeasons().get(seasonNumber - 1).getEpisodes().size()) {
                // Look for the first unwatched episode; fall back to S1E1 when everything is watched
                boolean found_ = false;
                for (Season s : item.getSeasons()) {
                    Iterator episodeIterator = s.getEpisodes().iterator();
                    MediaItem4 e;
                    WatchProgress progressInfo;
                    while (episodeIterator.hasNext()) {
                        e = (MediaItem4) episodeIterator.next();
                        progressInfo = e.getWatching();
                        // An episode counts as watched only when its status equals 1; null
                        // progress, a null status or any other value makes it the pick.
                        if (progressInfo == null || !Integer.valueOf(1).equals(progressInfo.getStatus())) {
                            out.setSubtitleLanguage(buildStreamUrl(e.getFiles(), mgr.getProtocol(), mgr.getQuality(), mgr.isAc3(), true));
                            if (e.getSubtitles() != null && e.getSubtitles().size() > 0) {
                                out.setDownloadDir(e.getSubtitles().get(e.getSubtitles().size() - 1).getUrl());
                            }
                            String eName = "S" + s.getNumber() + "E" + e.getNumber() + " " + e.getTitle();
                            out.setAudioTrack(item.getTitle() + " " + eName);
                            out.setCookie(buildStreamUrl(e.getFiles(), "hls4", "best", false, false));
                            out.setMxVariant(AppUtils.sanitizeFileName(out.getAudioTrack()) + ".mp4");
                            out.setUserAgent(PlaybackUtils.findLatestEntry(e.getFiles()).getQuality());
                            String epShortName = "S" + s.getNumber() + "E" + e.getNumber() + " " + e.getTitle().split("/")[0].trim();
                            out.setPlayerPackage(out.getPlayerPackage() + " " + epShortName);
                            // The resume offset is the progress time times 1000, e.g. 95 becomes
                            // 95000, or 0 when no time is recorded; a status that is not 1 is
                            // already implied here.
                            out.setBufferSizeMb(
                                progressInfo != null && progressInfo.getTime() != null ? progressInfo.getTime() * 1000 : 0
                            );
                            out.setSpeed(s.getNumber());
                            out.setScale(e.getNumber());
                            out.setBufferTimeMs(e.getDuration());
                            found_ = true;
                            // True for the last episode of the last season, judged by comparing
                            // numbers with list sizes, e.g. season 2 of 2 and episode 10 of a
                            // 10-episode season.
                            out.setHardwareDecode(s.getNumber() == item.getSeasons().size() && e.getNumber() == s.getEpisodes().size());
                            break;
                        }
                        // Reached only for watched episodes, because an unwatched one ends the
                        // scan first; so the fallback is filled only when S1E1 is watched.
                        if (s.getNumber() == 1 && e.getNumber() == 1) {
                            newPlayerInfo.setSubtitleLanguage(buildStreamUrl(e.getFiles(), mgr.getProtocol(), mgr.getQuality(), mgr.isAc3(), true));
                            String sn = "S" + s.getNumber() + "E" + e.getNumber() + " " + e.getTitle();
                            String sn2 = "S" + s.getNumber() + "E" + e.getNumber() + " " + e.getTitle().split("/")[0].trim();
                            if (e.getSubtitles().size() > 0) {
                                newPlayerInfo.setDownloadDir(e.getSubtitles().get(e.getSubtitles().size() - 1).getUrl());
                            }
                            newPlayerInfo.setAudioTrack(item.getTitle() + " " + sn);
                            newPlayerInfo.setBufferTimeMs(e.getDuration());
                            newPlayerInfo.setCookie(buildStreamUrl(e.getFiles(), "hls4", "best", false, false));
                            newPlayerInfo.setMxVariant(AppUtils.sanitizeFileName(newPlayerInfo.getAudioTrack()) + ".mp4");
                            newPlayerInfo.setUserAgent(PlaybackUtils.findLatestEntry(e.getFiles()).getQuality());
                            // out still holds only the base package here, because out changes only
                            // in the branch that ends the scan.
                            String epName = out.getPlayerPackage() + " " + sn2;
                            newPlayerInfo.setPlayerPackage(epName);
                            // The fallback always starts from the beginning.
                            newPlayerInfo.setBufferSizeMb(0);
                            newPlayerInfo.setSpeed(s.getNumber());
                            newPlayerInfo.setScale(e.getNumber());
                            newPlayerInfo.setHardwareDecode(s.getNumber() == item.getSeasons().size() && e.getNumber() == s.getEpisodes().size());
                        }
                    }
                    // The break above ends only the episode loop; this check also stops the season
                    // loop.
                    if (found_) break;
                }
                // If no S1E1 exists either, the fallback carries only the headers.
                finalResult = found_ ? out : newPlayerInfo;
            } else {
                // Both numbers are 1-based and known to be in range here, so minus one gives list
                // indexes.
                MediaItem4 target = item.getSeasons().get(seasonNumber - 1).getEpisodes().get(episodeNumber - 1);
                out.setBufferTimeMs(target.getDuration());
                WatchProgress progressInfo = target.getWatching();
                int watchPos = 0;
                // A resume needs a non-null status other than 1 and a time; unlike the scan, a
                // null status gives no resume here.
                if (progressInfo != null && progressInfo.getStatus() != null && progressInfo.getStatus() != 1 && progressInfo.getTime() != null) {
                    watchPos = progressInfo.getTime() * 1000;
                }
                out.setBufferSizeMb(watchPos);
                out.setSubtitleLanguage(buildStreamUrl(target.getFiles(), mgr.getProtocol(), mgr.getQuality(), mgr.isAc3(), true));
                Season seasonRef = item.getSeasons().get(seasonNumber - 1);
                String eName2 = "S" + seasonRef.getNumber() + "E" + target.getNumber() + " " + target.getTitle();
                out.setAudioTrack(item.getTitle() + " " + eName2);
                out.setCookie(buildStreamUrl(target.getFiles(), "hls4", "best", false, false));
                out.setMxVariant(AppUtils.sanitizeFileName(out.getAudioTrack()) + ".mp4");
                out.setUserAgent(PlaybackUtils.findLatestEntry(target.getFiles()).getQuality());
                String epShortName = "S" + seasonRef.getNumber() + "E" + target.getNumber() + " " + target.getTitle().split("/")[0].trim();
                out.setPlayerPackage(out.getPlayerPackage() + " " + epShortName);
                if (target.getSubtitles() != null && target.getSubtitles().size() > 0) {
                    out.setDownloadDir(target.getSubtitles().get(target.getSubtitles().size() - 1).getUrl());
                }
                out.setSpeed(seasonRef.getNumber());
                out.setScale(target.getNumber());
                out.setHardwareDecode(seasonRef.getNumber() == item.getSeasons().size() && target.getNumber() == seasonRef.getEpisodes().size());
                finalResult = out;
            }
        } else {
            out.setAudioLanguage(type);
            if (videos.size() > 0) {
                // videoIndex is 1-based: 0 or below picks the first video, and an index past the
                // end also falls back to it, e.g. videoIndex 5 with 3 videos uses videos.get(0).
                // setZoom receives the unclamped value, so it can differ from the video actually
                // used.
                out.setZoom(videoIndex > 0 ? videoIndex - 1 : 0);
                int index = videoIndex > 0 ? videoIndex - 1 : 0;
                Video vid = videos.get(index >= videos.size() ? 0 : index);
                out.setBufferTimeMs(vid.getDuration());
                // The video title is appended only when the caller chose a video explicitly.
                if (videoIndex > 0 && !TextUtils.isEmpty(vid.getTitle())) {
                    out.setPlayerPackage(out.getPlayerPackage() + " (" + vid.getTitle() + ")");
                }
                out.setSubtitleLanguage(buildStreamUrl(vid.getFiles(), mgr.getProtocol(), mgr.getQuality(), mgr.isAc3(), true));
                out.setCookie(buildStreamUrl(vid.getFiles(), "hls4", "best", false, false));
                out.setMxVariant(AppUtils.sanitizeFileName(out.getAudioTrack()) + ".mp4");
                out.setUserAgent(PlaybackUtils.findLatestEntry(vid.getFiles()).getQuality());
                if (vid.getSubtitles() != null && vid.getSubtitles().size() > 0) {
                    out.setDownloadDir(vid.getSubtitles().get(vid.getSubtitles().size() - 1).getUrl());
                }
                WatchProgress progressInfo = vid.getWatching();
                int watchPos = 0;
                // Same rule as the explicit episode branch: a null, missing or watched status, or
                // a missing time, means playback starts at 0.
                if (progressInfo == null || progressInfo.getStatus() == null || progressInfo.getStatus() == 1 || progressInfo.getTime() == null) {
                    canResume = false;
                }
                if (canResume) {
                    watchPos = progressInfo.getTime() * 1000;
                }
                out.setBufferSizeMb(watchPos);
                finalResult = out;
            } else {
                // With no videos, the stream URL is empty and no duration or resume offset is set.
                out.setSubtitleLanguage("");
                finalResult = out;
            }
        }
        // Built from the caller's original season, episode and index, not from the episode the
        // scan picked.
        PlaybackQueue newItem = new PlaybackQueue(item, seasonNumber, episodeNumber, videoIndex, mgr);
        finalResult.setNetwork(newItem);
        DebugLog.debug(new Object[]{newItem.getId()});
        return finalResult;
    }

    public void setCurrentPage(int page) {
        this.currentPage = page;
    }

    public void setFilters(List<VideoSource> filters) {
        this.filters = filters;
    }

    public void setEpisodes(List<MediaInfo> episodes) {
        this.episodes = episodes;
    }

    public void setLoadedPages(Set<Integer> pages) {
        this.loadedPages = pages;
    }

    public void setCastList(List<Comment> cts) {
        this.castList = cts;
    }

    public void setCategoryList(Folder categoryList) {
        this.categoryList = categoryList;
    }

    public void setCurrentFilter(VideoSource currentFilter) {
        this.currentFilter = currentFilter;
    }

    public void setCurrentDetail(MediaInfo currentDetail) {
        this.currentDetail = currentDetail;
    }

    public void setViewsPrefix(String viewsPrefix) {
        this.viewsPrefix = viewsPrefix;
    }

    public void setSelectedEpisode(MediaItem4 episode) {
        this.selectedEpisode = episode;
    }

    public void setTypeFilter(String typeFilter) {
        this.typeFilter = typeFilter;
    }

    public void setSelectedItem(MediaItem3 selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setSettings(PlayerSettings video) {
        this.settings = video;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setMediaFilter(String mediaFilter) {
        this.mediaFilter = mediaFilter;
    }

    public void setSelectedSeason(Season season) {
        this.selectedSeason = season;
    }

    public void setPaging(ContentFilter model) {
        this.paging = model;
    }

    /**
     * Merges one page into playlistItems. Page 1 replaces the list and resets pageNumbers to {1};
     * later pages are recorded, and only items not already present are appended. A null response
     * or item list changes nothing.
     */
    public void addPageItems(FolderResponse2 response, int pageIndex) {
        if (response == null || response.getItems() == null) {
            return;
        }
        PageInfo pi = response.getPagination();
        if (pi != null) {
            // currentPage receives the pagination total rather than pageIndex; a missing total is
            // stored as 0 through PageInfo.getTotal.
            setCurrentPage(pi.getTotal());
        }
        if (pageIndex == 1) {
            pageNumbers.clear();
            pageNumbers.add(1);
            playlistItems.clear();
            playlistItems.addAll(response.getItems());
        } else {
            pageNumbers.add(pageIndex);
            for (MediaItem3 it : response.getItems()) {
                // List.contains relies on MediaItem3.equals and scans the whole list for each
                // incoming item.
                if (!playlistItems.contains(it)) {
                    playlistItems.add(it);
                }
            }
        }
    }

    public void setPageNumbers(Set<Integer> pageNumbers) {
        this.pageNumbers = pageNumbers;
    }

    /**
     * Sorts the response's own list in place by Folder's natural order, then keeps that same list
     * object; response must be non-null.
     */
    public void applyCategories(TrackListResponse response) {
        Collections.sort(response.getItems());
        categories = response.getItems();
    }

    public void setTrackedIds(Set<Integer> trackedIds) {
        this.trackedIds = trackedIds;
    }

    /** Replaces the list on the first page, otherwise appends the items not already present. */
    public void addEpisodes(MediaListResponse response, int pageIndex) {
        // A null response or item list leaves everything unchanged; page 1 also resets loadedPages
        // to {1}.
        if (response == null || response.getItems() == null) {
            return;
        }
        response.getPagination();
        if (pageIndex == 1) {
            loadedPages.clear();
            loadedPages.add(1);
            episodes.clear();
            episodes.addAll(response.getItems());
        } else {
            loadedPages.add(pageIndex);
            for (MediaInfo it : response.getItems()) {
                if (!episodes.contains(it)) {
                    episodes.add(it);
                }
            }
        }
    }

    /**
     * A null response or item list is replaced by a fresh empty list, so this method never sets
     * pendingItems to null.
     */
    public void applyPendingItems(ListResponse response) {
        pendingItems = (response != null && response.getItems() != null)
                ? response.getItems()
                : new ArrayList<>();
    }

    /**
     * Unlike applyPendingItems, the list is stored as given, so a null list makes getItems return
     * null; response itself must be non-null.
     */
    public void applyItems(PagedResponse response) {
        items = response.getItems();
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    /**
     * Increments and reads the guard's expected value while holding the guard's lock, so
     * concurrent nextId calls each get a distinct value, one higher than the previous.
     */
    public long nextId() {
        SequenceGuard counter = this.counter;
        long value;
        synchronized (counter) {
            value = counter.expected += 1L;
        }
        return value;
    }

    /**
     * Maps a zero-based index to a one-based page of 20: indexes 0 to 19 give 1, 20 gives 2 and 45
     * gives 3.
     */
    public int pageOf(int index) {
        return (index / 20) + 1;
    }

    private ContentFilter paging = new ContentFilter();
    /**
     * Shared by nextId and isMarked; being final keeps the lock object fixed.
     */
    private final SequenceGuard counter = new SequenceGuard();

    /**
     * Only four fields carry over. selectedItem and settings are rebuilt through Gson
     * serialization into new objects, while selectedSeason and selectedEpisode are shared
     * references. Every other field keeps its initial value. A null settings field becomes a copy
     * of a new PlayerSettings, because getSettings substitutes one.
     */
    public ShowState copy() {
        ShowState copy = new ShowState();
        Gson gson = new Gson();
        copy.selectedItem = selectedItem == null ? null :
                gson.fromJson(gson.toJsonTree(selectedItem), MediaItem3.class);
        copy.settings = gson.fromJson(gson.toJsonTree(getSettings()), PlayerSettings.class);
        copy.selectedSeason = selectedSeason;
        copy.selectedEpisode = selectedEpisode;
        return copy;
    }

    public List<MediaItem3> getPlaylistItems() { return this.playlistItems; }
    public int getCurrentPage() { return currentPage; }
    public List<Folder> getCategories() { return this.categories; }
    public List<VideoSource> getFilters() { return filters; }
    public List<MediaInfo> getEpisodes() { return episodes; }
    public Set<Integer> getLoadedPages() { return loadedPages; }
    public List<Comment> getCastList() { return this.castList; }
    public Folder getCategoryList() { return categoryList; }
    public VideoSource getCurrentFilter() { return currentFilter; }
    public MediaInfo getCurrentDetail() { return currentDetail; }
    public String getViewsPrefix() { return viewsPrefix; }
    /** CollectionsActivity's sort order is kept in viewsPrefix. */
    public String getCollectionSorting() { return viewsPrefix; }
    public void setCollectionSorting(String sorting) { setViewsPrefix(sorting); }
    public MediaItem4 getSelectedEpisode() { return selectedEpisode; }
    public String getTypeFilter() { return typeFilter; }
    /**
     * These getters never return null: with nothing set they return a new blank object that is not
     * stored, so changes made to it are lost.
     */
    public MediaItem3 getSelectedItem() { return selectedItem == null ? new MediaItem3() : selectedItem; }
    public PlayerSettings getSettings() { return settings == null ? new PlayerSettings() : settings; }
    public String getSortKey() { return sortKey; }
    public String getMediaFilter() { return mediaFilter; }
    public Season getSelectedSeason() { return selectedSeason == null ? new Season() : selectedSeason; }
    public String getLibraryTitle() { return libraryTitle; }
    /**
     * Holds the pagination total from addPageItems, not the index of the last page loaded.
     */
    private int currentPage = 0;

    private VideoSource currentFilter = new VideoSource();
    private Folder categoryList;
    private MediaInfo currentDetail = new MediaInfo();
    private List<Comment> castList = new ArrayList();
    private Season selectedSeason;
    private PlayerSettings settings = new PlayerSettings();
    private MediaItem3 selectedItem;
    private String viewsPrefix = "views-";
    private Set<Integer> loadedPages = new HashSet<>();
    private List<MediaInfo> episodes = new ArrayList();
    private MediaItem4 selectedEpisode;
    private String searchQuery = "";

    private List<VideoSource> filters = new ArrayList();
    private String typeFilter = C;
    private Set<Integer> pageNumbers = new HashSet<>();
    private Set<Integer> trackedIds = new HashSet<>();
    private List<Folder> categories = new ArrayList();
    private List<MediaItem3> playlistItems = new ArrayList<>();
    private List<MediaItem3> items = new ArrayList();
    private List<MediaItem3> pendingItems = new ArrayList<>();
    /**
     * sortKey, libraryTitle and mediaFilter are public and can be written directly; libraryTitle
     * has no setter.
     */
    public String sortKey = "updated";

    public String libraryTitle = D;
    public String mediaFilter = C;
}
