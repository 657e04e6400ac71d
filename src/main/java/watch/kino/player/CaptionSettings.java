/*
 * Holds static helpers for the player. Caption look options are kept as indices that are clamped
 * and then used to pick from matching value arrays, and the chosen values are built into a caption
 * style. A bandwidth probe runs against the stream node, gated by the age of the last result,
 * foreground state and a metered network, and shouldRunSpeedTest adds a one-minute throttle
 * through shared static fields. Small video helpers cover width padding, snapping to standard
 * heights, vendor HEVC decoder checks and ordering two formats by size.
 */
package watch.kino.player;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.media3.common.Format;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Random;

import app.logging.DebugLog;
import app.options.OptionSpec;
import watch.kino.App;
import watch.kino.R;

public abstract class CaptionSettings {

	/**
	 * The stored index picks the entry at the same position in bottomPaddingFractions, so the
	 * default 0 means 0.01; every option with a value array has as many labels as values, which
	 * keeps the clamped index within range.
	 */
	public static final OptionSpec positionOption = new OptionSpec(R.string.caption_position, "position", 0, new String[]{"Низко", "Чуть выше", "Выше", "Ещё выше", "Высоко", "Очень высоко"});
	public static final float[] bottomPaddingFractions = {0.01f, 0.05f, 0.10f, 0.15f, 0.20f, 0.30f};

	public static final OptionSpec fontOption = new OptionSpec(R.string.caption_font, "font", 0, new String[]{"Обычный", "Жирный", "С засечками", "Моноширинный", "Узкий", "Рукописный"});
	public static final String[] fontFamilies = {"sans-serif", "sans-serif-medium", "serif", "monospace", "sans-serif-condensed", "casual"};

	/**
	 * The default index 2 selects 0.0533 from textSizeFractions.
	 */
	public static final OptionSpec sizeOption = new OptionSpec(R.string.caption_size, "size", 2, new String[]{"Очень мелкий", "Мелкий", "Обычный", "Крупный", "Очень крупный", "Огромный"});
	public static final float[] textSizeFractions = {0.035f, 0.045f, 0.0533f, 0.065f, 0.080f, 0.10f};

	public static final OptionSpec colorOption = new OptionSpec(R.string.caption_color, "color", 0, new String[]{"Белый", "Жёлтый", "Зелёный", "Голубой", "Розовый", "Красный"});
	public static final int[] colorValues = {0xFFFFFFFF, 0xFFFFEB3B, 0xFF76FF03, 0xFF40C4FF, 0xFFFF80AB, 0xFFFF5252};

	/**
	 * The default index 5 selects 0.80, which scaleColor multiplies into each RGB channel of the
	 * text color.
	 */
	public static final OptionSpec brightnessOption = new OptionSpec(R.string.caption_brightness, "brightness", 5, new String[]{"30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%"});
	public static final float[] brightnessValues = {0.30f, 0.40f, 0.50f, 0.60f, 0.70f, 0.80f, 0.90f, 1.00f};

	/**
	 * Has no value array: applyCaptionStyle only checks whether the index equals 1.
	 */
	public static final OptionSpec plateOption = new OptionSpec(R.string.caption_plate, "plate", 0, new String[]{"Нет", "Есть"});

	public static final OptionSpec plateOpacityOption = new OptionSpec(R.string.caption_plate_opacity, "plate_opacity", 3, new String[]{"80%", "60%", "40%", "20%", "0%"});
	/**
	 * Alpha bytes for the plate, rising as the labelled percentage falls; the default index 3
	 * gives 0xCC.
	 */
	public static final int[] plateOpacityValues = {0x33, 0x66, 0x99, 0xCC, 0xFF};

	public static final OptionSpec plateColorOption = new OptionSpec(R.string.caption_plate_color, "plate_color", 0, new String[]{"Чёрный", "Тёмно-серый", "Серый", "Тёмно-синий", "Тёмно-красный", "Белый"});
	public static final int[] plateColorValues = {0xFF000000, 0xFF333333, 0xFF808080, 0xFF0D1B4D, 0xFF4D0D0D, 0xFFFFFFFF};

	public static final OptionSpec[] options = {positionOption, fontOption, sizeOption, colorOption, brightnessOption, plateOption, plateOpacityOption, plateColorOption};

	/**
	 * Parallel to videoHeights, pair by pair; 4096 and 3840 both map to 2160.
	 */
	public static final int[] videoWidths = {7680, 4096, 3840, 2560, 1920, 1280, 960, 854, 640, 426};
	public static final int[] videoHeights = {4320, 2160, 2160, 1440, 1080, 720, 540, 480, 360, 240};

	/**
	 * Applies only to the coded width match; the height match in matchStandardHeight uses a
	 * literal 16.
	 */
	private static final float widthTolerance = 16;

	/**
	 * When set, runSpeedTest uses it instead of the stored stream_node preference.
	 */
	public static String streamNode = null;
	public static String lastStreamNode = null;
	private static final long speedTestIntervalMs = 10 * 60 * 1000;
	/**
	 * Read on every chunk of the download loop and reset to false at the start of each run, so a
	 * cancel takes effect only while a test is in progress.
	 */
	public static volatile boolean speedTestCancelled = false;
	public static volatile boolean speedTestPaused = false;
	private static final long speedTestMinIntervalMs = 60 * 1000;
	/**
	 * -1 means no test yet, which lets the first shouldRunSpeedTest call pass.
	 */
	public static long lastSpeedTestAt = -1;

	// Downloads test data from the stream node for up to 5 s and stores the measured bandwidth;
	// the first second is treated as warm-up and not counted.
	public static void runSpeedTest() throws IOException {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.instance);
		// A missing timestamp reads as 0, which makes the age huge and lets the test go ahead.
		long age = System.currentTimeMillis() - prefs.getLong("last_connection_speed_at", 0);
		if (speedTestPaused || age < speedTestIntervalMs)
			return;
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		// Higher importance numbers mean less important processes, so the test runs only while the
		// app is in the foreground or more important.
		if (info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			return;
		ConnectivityManager cm = (ConnectivityManager) App.instance.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A null manager does not block the test; only a network reported as metered does.
		if (cm != null && cm.isActiveNetworkMetered())
			return;
		String cc = streamNode != null ? streamNode : prefs.getString("stream_node", null);
		if (cc == null)
			return;
		speedTestCancelled = false;
		String code = cc;
		// The random value makes each URL unique, which together with setUseCaches(false) keeps
		// cached data out of the result.
		URL url = new URL(watch.kino.utility.ServerUrls.speedTestUrl(cc) + "garbage.php?r=" + new Random().nextDouble() + "&ckSize=100");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(3000);
		conn.setReadTimeout(3000);
		conn.setUseCaches(false);
		try {
		try (InputStream in = conn.getInputStream()) {
			byte[] buf = new byte[65536];
			long t0 = -1;
			long total = 0;
			long total1 = 0;
			long t1 = -1;
			long t2 = 0;
			// t0 is set by the first chunk. The first chunk that arrives at least 1000 ms later
			// sets t1 and is not counted; only chunks after it add to total1. The loop ends at
			// stream end, on cancel, or once a chunk arrives 5000 ms or more after t0.
			while (!speedTestCancelled) {
				int rd = in.read(buf);
				if (rd < 0)
					break;
				long cur = SystemClock.elapsedRealtime();
				// time of the last received chunk
				t2 = cur;
				if (t0 < 0)
					t0 = cur;
				total += rd;
				if (t1 >= 0)
					total1 += rd;
				else if (cur - t0 >= 1000)
					t1 = cur;
				if (cur - t0 >= 5000)
					break;
			}
			if (speedTestCancelled) {
				DebugLog.i(new Object[]{code});
				return;
			}
			long elapsedMs = t1 < 0 ? 0 : t2 - t1;
			// For example, 2,500,000 bytes over a 4000 ms window gives 8 * 1000 * 2,500,000 / 4000
			// = 5,000,000 bps. A window under 500 ms, or no bytes counted, gives 0 and the result
			// is dropped.
			long bps = elapsedMs < 500 || total1 <= 0 ? 0 : 8 * 1000L * total1 / elapsedMs;
			if (bps <= 0) {
				DebugLog.w(new Object[]{code, total / 1000});
				return;
			}
			BandwidthListener.saveSpeed(bps);
			// Logs megabits per second, megabytes received and the total seconds since the first
			// chunk.
			DebugLog.i(new Object[]{code, (double) bps / 1000000, total / 1000000, (double) (t2 - t0) / 1000, 1L});
		}		} finally {
			// Runs on every exit, including the early returns and any IOException from reading.
			conn.disconnect();
		}
	}

	/**
	 * Each option is read from the subtitle_appearance preferences; the activity is used only as a
	 * Context.
	 */
	public static void applyCaptionStyle(AppCompatActivity activity, CueOverlayView captionView) {
		if (captionView == null)
			return;
		float fraction = textSizeFractions[readOptionIndex(activity, sizeOption)];
		captionView.setFractionalTextSize(fraction);
		captionView.setBottomPaddingFraction(bottomPaddingFractions[readOptionIndex(activity, positionOption)]);
		int base = colorValues[readOptionIndex(activity, colorOption)];
		float brightness = brightnessValues[readOptionIndex(activity, brightnessOption)];
		int scaled = scaleColor(brightness, base);
		boolean hasBackground = readOptionIndex(activity, plateOption) == 1;
		int background;
		if (hasBackground) {
			int opacity = plateOpacityValues[readOptionIndex(activity, plateOpacityOption)];
			int color = plateColorValues[readOptionIndex(activity, plateColorOption)];
			// The opacity byte goes into the alpha position and the plate color supplies RGB, e.g.
			// 0xCC with black gives 0xCC000000.
			background = (opacity << 24) | (color & 0x00FFFFFF);
		} else
			background = Color.TRANSPARENT;
		// Text without a background plate gets an outline to stay readable.
		int edgeType = hasBackground ? CaptionStyleCompat.EDGE_TYPE_NONE : CaptionStyleCompat.EDGE_TYPE_OUTLINE;
		Typeface typeface = Typeface.create(fontFamilies[readOptionIndex(activity, fontOption)], Typeface.NORMAL);
		captionView.setStyle(new CaptionStyleCompat(scaled, background, Color.TRANSPARENT, edgeType, Color.BLACK, typeface));
		captionView.invalidate();
	}

	/**
	 * Keeps alpha and rounds each scaled channel, e.g. 0xFFFFEB3B at 0.80 gives red 204, green
	 * 188, blue 47, that is 0xFFCCBC2F.
	 */
	public static int scaleColor(float factor, int color) {
		int red = Math.round(Color.red(color) * factor);
		int green = Math.round(Color.green(color) * factor);
		int blue = Math.round(Color.blue(color) * factor);
		return Color.argb(Color.alpha(color), red, green, blue);
	}

	public static int readOptionIndex(Context context, OptionSpec option) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("subtitle_appearance", Context.MODE_PRIVATE);
		int value = prefs.getInt(option.key, option.defaultIndex);
		// Out-of-range stored values are clamped, e.g. 9 for brightness becomes 7 and negatives
		// become 0.
		return Math.max(0, Math.min(option.labels.length - 1, value));
	}

	/**
	 * Distance to the next multiple of 8, e.g. 1918 gives 2 and 1920 gives 0; widths under 64
	 * always give 0.
	 */
	public static int getWidthPadding(int width) {
		return width < 64 ? 0 : (8 - width % 8) % 8;
	}

	/**
	 * Coded widths are checked first, in array order, e.g. 1910 gives 1080. Otherwise the adjusted
	 * height snaps to a standard height within 16, e.g. 1088 gives 1080. If neither matches, the
	 * adjusted value is returned, floored at 0.
	 */
	public static int matchStandardHeight(int coded, int adjusted) {
		for (int i = 0; i < videoWidths.length; i++)
			if (coded > 0 && Math.abs(coded - videoWidths[i]) <= widthTolerance)
				return videoHeights[i];
		for (int height : videoHeights)
			if (adjusted > 0 && Math.abs(adjusted - height) <= 16)
				return height;
		return Math.max(0, adjusted);
	}

	/**
	 * The padding argument goes through getWidthPadding, so the result is true only for values of
	 * at least 64 that are not multiples of 8, on Amlogic or MTK decoders whose name contains
	 * hevc. Locale.ROOT keeps lowercasing independent of the device language.
	 */
	public static boolean needsHevcAlignment(int padding, String codecName) {
		if (codecName == null || getWidthPadding(padding) == 0)
			return false;
		codecName = codecName.toLowerCase(Locale.ROOT);
		return (codecName.startsWith("c2.amlogic.") || codecName.startsWith("omx.amlogic.") || codecName.startsWith("c2.mtk.") || codecName.startsWith("omx.mtk.")) && codecName.contains("hevc");
	}

	/**
	 * Returns 5 for MTK HEVC decoder names, and 0 for null and every other name, Amlogic included.
	 */
	public static int hevcCodecLevel(String codecName) {
		if (codecName == null)
			return 0;
		codecName = codecName.toLowerCase(Locale.ROOT);
		if ((codecName.startsWith("c2.mtk.") || codecName.startsWith("omx.mtk.")) && codecName.contains("hevc"))
			return Math.max(2, 5);
		return 0;
	}

	/**
	 * Returns null for a null or non-positive id, so callers must check; otherwise each movie gets
	 * its own preferences file.
	 */
	public static SharedPreferences getMovieTracksPrefs(Context context, Integer movieId) {
		return movieId == null || movieId <= 0 ? null : context.getSharedPreferences("movie_tracks_" + movieId, Context.MODE_PRIVATE);
	}

	/**
	 * Styles only the value, which starts after the label and the two characters of ": ".
	 */
	public static SpannableString buildLabelSpan(Context context, String label, String value) {
		String text = label + ": " + value;
		SpannableString span = new SpannableString(text);
		TypedValue tv = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.colorOnSurface, tv, true);
		int onSurface = ColorUtils.setAlphaComponent(tv.data, (int) (0.8f * 255));
		// ColorStateList uses the first state set that matches, so focused, selected and pressed
		// get colorOnSurface at alpha 204, and the trailing empty set supplies the accent color in
		// all other states.
		ColorStateList colorStateList = new ColorStateList(new int[][]{{android.R.attr.state_focused}, {android.R.attr.state_selected}, {android.R.attr.state_pressed}, new int[]{}}, new int[]{onSurface, onSurface, onSurface, ContextCompat.getColor(context, R.color.media_setting_value_accent)});
		// A null family and size -1 leave the font and size as they are, so only the color
		// changes.
		TextAppearanceSpan valueSpan = new TextAppearanceSpan(null, Typeface.NORMAL, -1, colorStateList, null);
		span.setSpan(valueSpan, label.length() + 2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * Returns true when current fits within 1280x720 and candidate does not. When both fall on the
	 * same side, the larger pixel count wins and equal counts compare bitrate. Sizes of zero or
	 * less count as outside 1280x720 and as 0 pixels, e.g. current 1280x720 against candidate
	 * 1920x1080 gives true.
	 */
	public static boolean isHigherResolution(Format current, Format candidate) {
		boolean currentSd = current.width > 0 && current.height > 0 && current.width <= 1280 && current.height <= 720;
		boolean candidateSd = candidate.width > 0 && candidate.height > 0 && candidate.width <= 1280 && candidate.height <= 720;
		if (currentSd != candidateSd)
			return currentSd;
		long currentPixels = (long) Math.max(0, current.width) * Math.max(0, current.height);
		long candidatePixels = (long) Math.max(0, candidate.width) * Math.max(0, candidate.height);
		return currentPixels != candidatePixels ? currentPixels > candidatePixels : current.bitrate > candidate.bitrate;
	}

	/**
	 * Synchronized so that only one caller within any 60-second window gets true, since the time
	 * is recorded before returning.
	 */
	public static synchronized boolean shouldRunSpeedTest(long nowMs) {
		if (lastSpeedTestAt >= 0 && nowMs - lastSpeedTestAt < speedTestMinIntervalMs)
			return false;
		lastSpeedTestAt = nowMs;
		return true;
	}

}
