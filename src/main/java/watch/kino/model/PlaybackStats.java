/*
 * Collects playback diagnostics for one stream. The Media3 analytics callbacks drive the buffering
 * state and rebuffer count, setters record format details, and resolution changes become a
 * time-stamped upgrade or downgrade direction. Bandwidth is the sum of a keyed sample map that has
 * no setter; getBandwidthSamples returns the live map, which is the only way to add samples.
 * lastUpdateTime is static, so markUpdated and reset act on it for every instance at once, and
 * both recency checks use a ten-second window.
 */
package watch.kino.model;

import android.text.TextUtils;

import androidx.annotation.OptIn;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import app.logging.DebugLog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@OptIn(markerClass = UnstableApi.class)
public class PlaybackStats {

	/**
	 * Formats to one decimal in the default locale, so 3.46 prints as "3.5" or "3,5" depending on
	 * the device locale.
	 */
	private static DecimalFormat decimalFormat = new DecimalFormat("0.0");
	private static volatile long lastUpdateTime = 0;
	private int playbackState = 0;
	private int rebufferCount = 0;
	private String mimeType = "";
	private String sourceUrl = "";
	private int width = 0;
	private int height = 0;
	private int bitrate = 0;
	private String codec = "";
	private String language = "";
	private Map<String, Double> bandwidthSamples = new HashMap<>();
	private int switchDirection = 0;   // -1: downgrade, 1: upgrade, 0: none
	/**
	 * 0 means no recent switch is recorded; otherwise this holds the wall-clock milliseconds of
	 * the last non-zero direction change.
	 */
	private long lastSwitchTime = 0;

	// Builds a short label from the three-letter server code and the two-digit number in the URL
	private String parseTrackLabel(String file) {
		Pattern pattern = Pattern.compile(".*\\.([a-z]{3})\\-.*-([0-9]{2})\\..*");
		Matcher matcher = pattern.matcher(file);
		String label = "";
		if (matcher.find() && matcher.groupCount() == 2) {
			String country = matcher.group(1).toUpperCase(Locale.ROOT);
			// Only these two codes are renamed; any other three-letter code is used upper-cased as
			// it is.
			if (country.equals("AMS"))
				country = "NL";
			else if (country.equals("RUS"))
				country = "RU";
			label = country + matcher.group(2);
		}
		return label;
	}

	public int getBitrate() {
		return bitrate;
	}

	public String getCodec() {
		return codec;
	}

	public double getTotalBandwidth() {
		double total = 0;
		for (Double value : bandwidthSamples.values()) {
			// Null, zero, negative, NaN and infinite samples are skipped, so {a=1.5, b=NaN, c=2.0}
			// sums to 3.5.
			if (value != null && value > 0 && !Double.isNaN(value) && !Double.isInfinite(value))
				total += value;
		}
		return total;
	}

	public String getBandwidthLabel() {
		return decimalFormat.format(getTotalBandwidth());
	}

	public Map<String, Double> getBandwidthSamples() {
		return bandwidthSamples;
	}

	public int getRebufferCount() {
		return rebufferCount;
	}

	public long getLastSwitchTime() {
		return lastSwitchTime;
	}

	public int getRecentSwitch() {
		// A switch recorded at time T is reported up to T+10000 ms and becomes 0 from T+10001 on.
		if (lastSwitchTime > 0 && (System.currentTimeMillis() - lastSwitchTime) <= 10000)
			return switchDirection;
		return 0;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getSourceProvider() {
		// Only URLs starting with "http" are parsed, and any exception from parsing is swallowed
		// into "".
		if (!TextUtils.isEmpty(sourceUrl) && sourceUrl.startsWith("http")) {
			try {
				return parseTrackLabel(sourceUrl);
			} catch (Exception ignored) {}
		}
		return "";
	}

	public String getLanguage() {
		return language;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public boolean isRecentlyUpdated() {
		return lastUpdateTime > 0 && (System.currentTimeMillis() - lastUpdateTime) <= 10000;
	}

	public boolean isValid() {
		// The label is formatted in the default locale, so a comma separator is turned into a dot
		// before parsing; a total of 0.0 from empty or non-positive samples fails the check.
		return !TextUtils.isEmpty(language) && width > 0 && height > 0 && !TextUtils.isEmpty(codec) && !TextUtils.isEmpty(sourceUrl) && !bandwidthSamples.isEmpty() && Double.parseDouble(getBandwidthLabel().replace(',', '.')) > 0;
	}

	public void onBufferingStarted(AnalyticsListener.EventTime eventTime, int reason) {
		// Only the state is changed here; counting happens in onPlaybackStateChanged, where a move
		// out of READY into BUFFERING is what counts.
		playbackState = Player.STATE_BUFFERING;
	}

	public void onPlaybackStateChanged(AnalyticsListener.EventTime eventTime, int state) {
		// Sequence READY, BUFFERING, READY, BUFFERING raises the count to 2; BUFFERING after
		// BUFFERING or IDLE adds nothing.
		if (playbackState == Player.STATE_READY && state == Player.STATE_BUFFERING)
			rebufferCount++;
		playbackState = state;
		DebugLog.verbose(new Object[]{rebufferCount});
	}

	public void reset() {
		// Format fields, resolution and bandwidth samples are kept; only the counter, switch state
		// and the shared update time are cleared.
		rebufferCount = 0;
		setSwitchDirection(0);
		lastUpdateTime = 0;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}

	public void setSwitchDirection(int direction) {
		switchDirection = direction;
		// A zero direction also clears the timestamp, so getRecentSwitch returns 0 at once.
		if (direction != 0)
			lastSwitchTime = System.currentTimeMillis();
		else
			lastSwitchTime = 0;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setSourceUrl(String url) {
		sourceUrl = url;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public static void markUpdated() {
		lastUpdateTime = System.currentTimeMillis();
	}

	public void setHeight(int height) {
		// Checks the stored width with the new height, so once width is known the pair goes
		// through setResolution for switch detection.
		if (width > 0 && height > 0)
			setResolution(width, height);
		else
			this.height = height;
	}

	public void setWidth(int width) {
		// Checks the new width with the stored height, routing the pair through setResolution once
		// height is already known.
		if (width > 0 && height > 0)
			setResolution(width, height);
		else
			this.width = width;
	}

	public void setResolution(int width, int height) {
		// The first positive pair is stored without recording a switch.
		if (width > 0 && height > 0 && (this.width <= 0 || this.height <= 0)) {
			this.width = width;
			this.height = height;
			return;
		}
		// Changes are judged by pixel area: 1280x720 (921600) to 1920x1080 (2073600) records an
		// upgrade (1), the reverse a downgrade (-1); an identical or non-positive size changes
		// nothing.
		if (width > 0 && height > 0 && this.width > 0 && this.height > 0
				&& (this.width != width || this.height != height)) {
			long oldPixels = (long) this.width * (long) this.height;
			long newPixels = (long) width * (long) height;
			// Equal areas are broken by height, so 1080x1920 after 1920x1080 counts as an upgrade.
			if (newPixels > oldPixels || (newPixels == oldPixels && height > this.height)) {
				setSwitchDirection(1);
				lastSwitchTime = System.currentTimeMillis();
			} else if (newPixels < oldPixels || (newPixels == oldPixels && height < this.height)) {
				setSwitchDirection(-1);
				lastSwitchTime = System.currentTimeMillis();
			}
			this.width = width;
			this.height = height;
		}
	}

}
