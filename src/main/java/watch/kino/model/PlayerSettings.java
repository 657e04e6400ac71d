/*
 * Holds options for launching playback. An instance initializer sets the defaults: empty strings,
 * zero buffer and retry values, 1 for speed, scale and zoom, and every flag off. Field
 * initializers give quality "best" and protocol "http", and playerName starts as "mx_player".
 * Setters store values without validation. A few alias accessors reuse existing fields for episode
 * navigation, so writing through either name changes the same stored value.
 */
package watch.kino.model;

public class PlayerSettings {
	/**
	 * decoder and network get no default and stay null until their setters are called.
	 */
	private ItemResponse decoder;
	private PlaybackQueue network;
	private String audioLanguage, subtitleLanguage, audioTrack, playerPackage, playerClass, downloadDir, cookie, headers, userAgent, mxVariant;
	private int bufferSizeMb, speed, retryCount, bufferTimeMs, scale, zoom;
	private boolean hardwareDecode, autoPlay, rememberPosition;
	private String playerName;
	/**
	 * Field initializers run before the instance block in source order, and the block does not
	 * touch quality or protocol, so these two keep their literal defaults.
	 */
	private String quality = "best";
	private String protocol = "http";

	{
		// Chained assignment gives all seven of these string fields the same empty string.
		audioLanguage =
				subtitleLanguage =
						audioTrack =
								playerPackage =
										playerClass =
												downloadDir = mxVariant = "";
						// Despite the indentation, this is a separate statement in the same
						// initializer that blanks the request header fields.
						headers =
						userAgent =
						cookie = "";
						// Buffer size, buffer time and retry count all start at zero.
						bufferSizeMb =
						bufferTimeMs =
						retryCount = 0;
		// Because season, episode and translation are read from speed, scale and zoom, each of
		// them defaults to 1.
		speed = 1;
		scale = 1;
		zoom = 1;
		hardwareDecode = autoPlay = rememberPosition = false;
		playerName = "mx_player";
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setBufferTimeMs(int bufferTimeMs) {
		this.bufferTimeMs = bufferTimeMs;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setHardwareDecode(boolean hardwareDecode) {
		this.hardwareDecode = hardwareDecode;
	}

	public void setDecoder(ItemResponse decoder) {
		this.decoder = decoder;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public void setNetwork(PlaybackQueue network) {
		this.network = network;
	}

	public void setPlayerPackage(String playerPackage) {
		this.playerPackage = playerPackage;
	}

	public void setPlayerClass(String playerClass) {
		this.playerClass = playerClass;
	}

	public void setBufferSizeMb(int bufferSizeMb) {
		this.bufferSizeMb = bufferSizeMb;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public void setAudioTrack(String audioTrack) {
		this.audioTrack = audioTrack;
	}

	public void setRememberPosition(boolean rememberPosition) {
		this.rememberPosition = rememberPosition;
	}

	public void setAudioLanguage(String audioLanguage) {
		this.audioLanguage = audioLanguage;
	}

	public void setSubtitleLanguage(String subtitleLanguage) {
		this.subtitleLanguage = subtitleLanguage;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public void setDownloadDir(String path) {
		this.downloadDir = path;
	}

	// Names other callers use: the title is kept as audioTrack, the season as speed, the
	// episode as scale and the video index as zoom.
	public String getTitle() {
		// The title shares storage with audioTrack, so setAudioTrack and setTitle overwrite each
		// other.
		return getAudioTrack();
	}

	public void setTitle(String title) {
		setAudioTrack(title);
	}

	public int getSeason() {
		// There is no setSeason; a season is stored through setSpeed, which changes the value
		// getSpeed reports as well.
		return getSpeed();
	}

	public int getEpisode() {
		// An episode is stored through setScale, so it and getScale always return the same number.
		return getScale();
	}

	public int getTranslation() {
		// Reads zoom, so setZoom decides which index getTranslation reports.
		return getZoom();
	}

	public String getDownloadDir() {
		return downloadDir;
	}

	public String getMxVariant() {
		return mxVariant;
	}

	public String getCookie() {
		return cookie;
	}

	public String getHeaders() {
		return headers;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public int getBufferTimeMs() {
		return bufferTimeMs;
	}

	public int getScale() {
		return scale;
	}

	public ItemResponse getDecoder() {
		return decoder;
	}

	public String getPlayerName() {
		return playerName;
	}

	public PlaybackQueue getNetwork() {
		return network;
	}

	public String getPlayerPackage() {
		return playerPackage;
	}

	public String getPlayerClass() {
		return playerClass;
	}

	public int getBufferSizeMb() {
		return bufferSizeMb;
	}

	public int getSpeed() {
		return speed;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public String getQuality() {
		return quality;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getAudioTrack() {
		return audioTrack;
	}

	public String getAudioLanguage() {
		return audioLanguage;
	}

	public String getSubtitleLanguage() {
		return subtitleLanguage;
	}

	public int getZoom() {
		return zoom;
	}

	public boolean isHardwareDecode() {
		return hardwareDecode;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public boolean isRememberPosition() {
		return rememberPosition;
	}

	public void setMxVariant(String variant) {
		mxVariant = variant;
	}
}
