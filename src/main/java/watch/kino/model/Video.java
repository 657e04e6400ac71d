/*
 * Gson model of one playable video, such as an episode, with its number, duration, audio and
 * subtitle tracks, stream files and watch progress. The constructor sets most fields to zero,
 * empty strings, empty lists or a new WatchProgress, which Gson keeps for keys absent from the
 * JSON.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class Video {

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
	@SerializedName("number")
	@Expose
	private Integer number;
	@SerializedName("audios")
	@Expose
	private List<StreamTrack> audios;
	@SerializedName("tracks")
	@Expose
	private Integer tracks;
	@SerializedName("ac3")
	@Expose
	private Integer ac3;
	@SerializedName("watched")
	@Expose
	private Integer watched;
	@SerializedName("watching")
	@Expose
	private WatchProgress watching;
	@SerializedName("subtitles")
	@Expose
	private List<Subtitle> subtitles;
	@SerializedName("files")
	@Expose
	private List<VideoStream> files;
	
	/**
	 * audios is set to null explicitly, and tracks and ac3 are never set, so getAudios, getTracks
	 * and getAc3 can return null while getSubtitles and getFiles start as empty lists.
	 */
	public Video() {
		id = 0;
		title = "";
		thumbnail = "";
		duration = 0;
		number = 0;
		audios = null;
		watched = 0;
		// This WatchProgress starts with null status and time, so callers still check those values
		// even though getWatching itself is not null by default.
		watching = new WatchProgress();
		subtitles = new ArrayList<>();
		files = new ArrayList<>();
	}

	public Integer getAc3() {
		return ac3;
	}

	public List<StreamTrack> getAudios() {
		return audios;
	}

	public Integer getDuration() {
		return duration;
	}

	public List<VideoStream> getFiles() {
		return files;
	}

	public Integer getId() {
		return id;
	}

	public Integer getNumber() {
		return number;
	}

	public List<Subtitle> getSubtitles() {
		return subtitles;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getTitle() {
		return title;
	}

	public Integer getTracks() {
		return tracks;
	}

	public Integer getWatched() {
		return watched;
	}

	public WatchProgress getWatching() {
		return watching;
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

	/**
	 * Setters store the given list reference, so the caller and this object share it afterward.
	 */
	public void setFiles(List<VideoStream> files) {
		this.files = files;
	}

	public void setId(Integer id) {
		this.id = id;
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
	
}
