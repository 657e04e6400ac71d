/*
 * Gson model of one playable item: id, title, thumbnail, duration, track count, number, ac3 and
 * watched values, a nested WatchProgress, and lists of StreamTrack audios, Subtitle entries and
 * VideoStream files. Gson fills the keyed fields, while the transient placeholder flag is set only
 * in code. EpisodeList.addMissingEpisodes builds placeholder instances with only number, title and
 * the flag set, so code reading other fields must expect null on those.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Media item with its audio tracks, subtitles and files.
 */
public class MediaItem4 {

	@SerializedName("id")
	@Expose
	private Integer id;
	@SerializedName("title")
	@Expose
	private String title;
	@SerializedName("thumbnail")
	@Expose
	private String thumbnail;
	@SerializedName("duration")
	@Expose
	private Integer duration;
	/**
	 * This is a count taken from the JSON, separate from the size of the audios list; nothing here
	 * keeps the two in step.
	 */
	@SerializedName("tracks")
	@Expose
	private Integer tracks;
	/**
	 * Boxed, so it may be null; EpisodeList sorts items by this number and puts null numbers last.
	 */
	@SerializedName("number")
	@Expose
	private Integer number;
	@SerializedName("ac3")
	@Expose
	private Integer ac3;
	@SerializedName("watched")
	@Expose
	private Integer watched;
	/** Watching progress */
	@SerializedName("watching")
	@Expose
	private WatchProgress watching;

	/**
	 * transient keeps placeholder out of Gson reading and writing. Parsed items therefore always
	 * start false, and only setPlaceholder changes the value.
	 */
	private transient boolean placeholder = false;

	/**
	 * The three lists start as null and stay null when their key is absent, so callers must check
	 * before iterating.
	 */
	@SerializedName("audios")
	@Expose
	private List<StreamTrack> audios = null;
	public List<StreamTrack> getAudios() {
		return this.audios;
	}

	@SerializedName("subtitles")
	@Expose
	private List<Subtitle> subtitles = null;
	public List<Subtitle> getSubtitles() {
		return this.subtitles;
	}

	@SerializedName("files")
	@Expose
	private List<VideoStream> files = null;
	public List<VideoStream> getFiles() {
		return this.files;
	}

	public Integer getAc3() {
		return this.ac3;
	}
	public Integer getDuration() {
		return this.duration;
	}
	public Integer getId() {
		return this.id;
	}
	public Integer getNumber() {
		return this.number;
	}
	public String getThumbnail() {
		return this.thumbnail;
	}
	public String getTitle() {
		return this.title;
	}
	public Integer getTracks() {
		return this.tracks;
	}
	public Integer getWatched() {
		return this.watched;
	}
	public WatchProgress getWatching() {
		return this.watching;
	}

	public void setAc3(Integer ac3) {
		this.ac3 = ac3;
	}
	public void setAudios(List<StreamTrack> audios) {
		this.audios = audios;
	}
	public void setDuration(Integer duration) {
		this.duration = duration;
	}
	public void setFiles(List<VideoStream> files) {
		this.files = files;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public boolean isPlaceholder() {
		return this.placeholder;
	}
	public void setPlaceholder(final boolean placeholder) {
		this.placeholder = placeholder;
	}
	public void setNumber(Integer number) {
		this.number = number;
	}
	public void setSubtitles(List<Subtitle> subtitles) {
		this.subtitles = subtitles;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTracks(Integer tracks) {
		this.tracks = tracks;
	}
	public void setWatched(Integer watched) {
		this.watched = watched;
	}
	public void setWatching(WatchProgress watching) {
		this.watching = watching;
	}


	/** Read by the info screen's feature badge. */
	public Integer getFeatureFlag() { return ac3 == null ? 0 : ac3; }
}
