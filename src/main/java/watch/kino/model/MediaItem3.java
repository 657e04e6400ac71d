/*
 * Data model for one catalog title as decoded by Gson from JSON, covering metadata, ratings from
 * several sources, poster and trailer references, viewing state, and nested videos and seasons.
 * The no-argument constructor fills nearly every field with an empty string, zero, false, or a new
 * empty object or list. Gson uses such a constructor when one exists, so those defaults stay in
 * place for keys absent from the JSON. Accessors are plain pass-throughs except isSubscribed and
 * getFeatureFlag, which turn null into false or 0. A block of alias getters near the end returns
 * existing fields under other names.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class MediaItem3 implements Serializable {

	/**
	 * Java serialization compares this value when reading an instance back, so changing it makes
	 * previously serialized MediaItem3 objects fail to deserialize.
	 */
	static final long serialVersionUID = 727566175075960653L;
	@SerializedName("id")
	@Expose
	private Integer id;
	@SerializedName("type")
	@Expose
	private String type;
	@SerializedName("subtype")
	@Expose
	private String subtype;
	@SerializedName("title")
	@Expose
	private String title;
	@SerializedName("year")
	@Expose
	private Integer year;
	@SerializedName("cast")
	@Expose
	private String cast;
	@SerializedName("director")
	@Expose
	private String director;
	@SerializedName("genres")
	@Expose
	private List<NamedItem> genres;
	@SerializedName("countries")
	@Expose
	private List<Country> countries;
	@SerializedName("voice")
	@Expose
	private String voice;
	@SerializedName("duration")
	@Expose
	private Duration duration;
	@SerializedName("quality")
	@Expose
	private String quality;
	@SerializedName("rating")
	@Expose
	private Integer rating;
	/**
	 * Vote counts from this key and rating_percentage are kept as strings, unlike the integer vote
	 * counts for the two external rating sources, so callers parse them if they need numbers.
	 */
	@SerializedName("rating_votes")
	@Expose
	private String ratingVotes;
	@SerializedName("rating_percentage")
	@Expose
	private String ratingPercentage;
	@SerializedName("imdb_rating")
	@Expose
	private Double imdbRating;
	@SerializedName("imdb")
	@Expose
	private Integer imdb;
	@SerializedName("imdb_votes")
	@Expose
	private Integer imdbVotes;
	@SerializedName("kinopoisk")
	@Expose
	private Integer kinopoisk;
	@SerializedName("kinopoisk_rating")
	@Expose
	private Double kinopoiskRating;
	@SerializedName("kinopoisk_votes")
	@Expose
	private Integer kinopoiskVotes;
	@SerializedName("trailer")
	@Expose
	private ExternalRef trailer;
	@SerializedName("views")
	@Expose
	private Integer views;
	@SerializedName("comments")
	@Expose
	private Integer comments;
	@SerializedName("posters")
	@Expose
	private PosterImages posters;
	/**
	 * The constructor does not set createdAt or updatedAt, so both stay null when the JSON omits
	 * them, unlike the other integers, which start at 0.
	 */
	@SerializedName("created_at")
	@Expose
	private Integer createdAt;
	@SerializedName("updated_at")
	@Expose
	private Integer updatedAt;
	@SerializedName("langs")
	@Expose
	private Integer langs;
	@SerializedName("subtitles")
	@Expose
	private String subtitles;
	@SerializedName("plot")
	@Expose
	private String plot;
	@SerializedName("finished")
	@Expose
	private Boolean finished;
	@SerializedName("advert")
	@Expose
	private Boolean advert;
	@SerializedName("poor_quality")
	@Expose
	private Boolean poorQuality;
	@SerializedName("age_rating")
	@Expose
	private Integer ageRating;
	@SerializedName("ac3")
	@Expose
	private Integer ac3;
	@SerializedName("fps")
	@Expose
	private Float fps;
	@SerializedName("in_watchlist")
	@Expose
	private Boolean inWatchlist;
	@SerializedName("subscribed")
	@Expose
	private Boolean subscribed;
	@SerializedName("bookmarks")
	@Expose
	private List<TitledRef> bookmarks;
	@SerializedName("videos")
	@Expose
	private List<Video> videos;
	@SerializedName("seasons")
	@Expose
	private List<Season> seasons;
	/**
	 * The JSON key "new" is a Java keyword, so it is mapped onto newEpisodes through
	 * SerializedName.
	 */
	@SerializedName("new")
	@Expose
	private Integer newEpisodes;
	@SerializedName("total")
	@Expose
	private Integer total;
	@SerializedName("watched")
	@Expose
	private Integer watched;
	
	/**
	 * Gson keeps these defaults only for missing keys; a key present in the JSON replaces the
	 * default with whatever value it carries.
	 */
	public MediaItem3() {
		id = 0;
		type = "";
		subtype = "";
		title = "";
		year = 0;
		cast = "";
		director = "";
		genres = new ArrayList<>();
		countries = new ArrayList<>();
		voice = "";
		duration = new Duration();
		langs = 0;
		quality = "";
		plot = "";
		imdb = 0;
		imdbRating = 0.0;
		imdbVotes = 0;
		kinopoisk = 0;
		kinopoiskRating = 0.0;
		kinopoiskVotes = 0;
		rating = 0;
		ratingVotes = "";
		ratingPercentage = "";
		views = 0;
		comments = 0;
		posters = new PosterImages();
		subtitles = "";
		trailer = new ExternalRef();
		// Chained assignment sets all five Boolean fields to the same false value.
		finished = poorQuality = advert = subscribed = inWatchlist = false;
		bookmarks = new ArrayList<>();
		ac3 = 0;
		videos = new ArrayList<>();
		seasons = new ArrayList<>();
		// total, watched and newEpisodes all start at 0.
		total = watched = newEpisodes = 0;
		// fps and ageRating start at -1 rather than 0, so a 0 read from the JSON stays
		// distinguishable from a value that never arrived.
		fps = -1f;
		ageRating = -1;
	}

	public String getQuality() {
		return quality;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getRating() {
		return rating;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public void setTrailer(ExternalRef trailer) {
		this.trailer = trailer;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdatedAt(Integer updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setVideos(List<Video> videos) {
		// Setters store the given reference, so a list passed in here is shared with the caller,
		// and later changes to it show through getVideos.
		this.videos = videos;
	}

	public void setViews(Integer views) {
		this.views = views;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public void setWatched(Integer watched) {
		this.watched = watched;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public String getRatingPercentage() {
		return ratingPercentage;
	}

	public String getRatingVotes() {
		return ratingVotes;
	}

	public List<Season> getSeasons() {
		return seasons;
	}

	public Boolean isSubscribed() {
		// A JSON null for "subscribed" would reach this field, so a null is reported as false
		// instead of being returned as-is.
		return subscribed != null? subscribed: false;
	}

	public String getSubtitles() {
		return subtitles;
	}

	public String getSubtype() {
		return subtype;
	}

	public String getTitle() {
		return title;
	}

	public Integer getTotal() {
		return total;
	}

	public ExternalRef getTrailer() {
		return trailer;
	}

	public Integer getUpdatedAt() {
		return updatedAt;
	}

	public List<Video> getVideos() {
		return videos;
	}

	public Integer getViews() {
		return views;
	}

	public String getVoice() {
		return voice;
	}

	public Integer getWatched() {
		return watched;
	}

	public Integer getYear() {
		return year;
	}

	public void setAc3(Integer ac3) {
		this.ac3 = ac3;
	}

	public void setAdvert(Boolean advert) {
		this.advert = advert;
	}

	public void setAgeRating(Integer ageRating) {
		this.ageRating = ageRating;
	}

	public void setBookmarks(List<TitledRef> bookmarks) {
		this.bookmarks = bookmarks;
	}

	public void setCast(String cast) {
		this.cast = cast;
	}

	public void setComments(Integer comments) {
		this.comments = comments;
	}

	public void setCountries(List<Country> countries) {
		this.countries = countries;
	}

	public void setCreatedAt(Integer createdAt) {
		this.createdAt = createdAt;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public void setDuration(Duration duration) {
		this.duration = duration;
	}

	public void setFinished(Boolean finished) {
		this.finished = finished;
	}

	public void setFps(Float fps) {
		this.fps = fps;
	}

	public void setGenres(List<NamedItem> genres) {
		this.genres = genres;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setImdb(Integer imdb) {
		this.imdb = imdb;
	}

	public void setImdbRating(Double imdbRating) {
		this.imdbRating = imdbRating;
	}

	public void setImdbVotes(Integer imdbVotes) {
		this.imdbVotes = imdbVotes;
	}

	public void setInWatchlist(Boolean inWatchlist) {
		this.inWatchlist = inWatchlist;
	}

	public void setKinopoisk(Integer kinopoisk) {
		this.kinopoisk = kinopoisk;
	}

	public void setKinopoiskRating(Double kinopoiskRating) {
		this.kinopoiskRating = kinopoiskRating;
	}

	public void setKinopoiskVotes(Integer kinopoiskVotes) {
		this.kinopoiskVotes = kinopoiskVotes;
	}

	public void setLangs(Integer langs) {
		this.langs = langs;
	}

	public void setNewEpisodes(Integer newEpisodes) {
		this.newEpisodes = newEpisodes;
	}

	public void setPlot(String plot) {
		this.plot = plot;
	}

	public void setPoorQuality(Boolean poorQuality) {
		this.poorQuality = poorQuality;
	}

	public void setPosters(PosterImages posters) {
		this.posters = posters;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public void setRating(Integer rating) {
		this.rating = rating;
	}

	public void setRatingPercentage(String ratingPercentage) {
		this.ratingPercentage = ratingPercentage;
	}

	public void setRatingVotes(String ratingVotes) {
		this.ratingVotes = ratingVotes;
	}

	public void setSeasons(List<Season> seasons) {
		this.seasons = seasons;
	}

	public void setSubscribed(Boolean subscribed) {
		this.subscribed = subscribed;
	}

	public void setSubtitles(String subtitles) {
		this.subtitles = subtitles;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public Integer getAc3() {
		return ac3;
	}

	public Boolean getAdvert() {
		return advert;
	}

	public Integer getAgeRating() {
		return ageRating;
	}

	public List<TitledRef> getBookmarks() {
		return bookmarks;
	}

	public String getCast() {
		return cast;
	}

	public Integer getComments() {
		return comments;
	}

	public List<Country> getCountries() {
		return countries;
	}

	public Integer getCreatedAt() {
		return createdAt;
	}

	public String getDirector() {
		return director;
	}

	public Duration getDuration() {
		return duration;
	}

	public Boolean getFinished() {
		return finished;
	}

	public Float getFps() {
		return fps;
	}

	public List<NamedItem> getGenres() {
		return genres;
	}

	public Integer getId() {
		return id;
	}

	public Integer getImdb() {
		return imdb;
	}

	public Double getImdbRating() {
		return imdbRating;
	}

	public Integer getImdbVotes() {
		return imdbVotes;
	}

	public Boolean getInWatchlist() {
		return inWatchlist;
	}

	public Integer getKinopoisk() {
		return kinopoisk;
	}

	public Double getKinopoiskRating() {
		return kinopoiskRating;
	}

	public Integer getKinopoiskVotes() {
		return kinopoiskVotes;
	}

	public Integer getLangs() {
		return langs;
	}

	public Integer getNewEpisodes() {
		return newEpisodes;
	}

	public String getPlot() {
		return plot;
	}

	public Boolean getPoorQuality() {
		return poorQuality;
	}

	public PosterImages getPosters() {
		return posters;
	}

	public String getType() {
		return type;
	}


	// The names the info screen reads (InfoScreenController, EpisodeDetailsController).
	public Integer getExtraRating() { return rating; }
	/**
	 * Returns subtype under another name; the value is the same string getSubtype returns.
	 */
	public String getVideoMode() { return subtype; }
	/**
	 * Same ExternalRef object that getTrailer returns, so changes made through either getter
	 * affect one instance.
	 */
	public ExternalRef getExternalLink() { return trailer; }
	public Duration getRuntimeInfo() { return duration; }
	/**
	 * Unlike getAc3, this never returns null: a missing ac3 value reads as 0.
	 */
	public Integer getFeatureFlag() { return ac3 == null ? 0 : ac3; }
	/**
	 * Returns the subtitles string itself, not a parsed number.
	 */
	public String getSubtitlesCount() { return subtitles; }
	public Double getKpRating() { return kinopoiskRating; }
	/**
	 * getImdbId and getImdb return the same field.
	 */
	public Integer getImdbId() { return imdb; }
	/**
	 * getKpId and getKinopoiskId both return the kinopoisk field, so they always agree.
	 */
	public Integer getKpId() { return kinopoisk; }
	public Integer getKinopoiskId() { return kinopoisk; }
	public String getDirectors() { return director; }
	/**
	 * Unlike isSubscribed, the two flag getters pass null straight through when the JSON set these
	 * fields to null.
	 */
	public Boolean getPrimaryFlag() { return advert; }
	public Boolean getSecondaryFlag() { return poorQuality; }
	/** The info screen's tag row lists the cast. */
	public String getTags() { return cast; }
}
