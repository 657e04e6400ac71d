/*
 * Immutable millisecond range for a skippable segment such as an intro, read from a JSON object
 * keyed by segment name. Parsing returns null for an opted-out, missing, malformed or empty range
 * instead of throwing.
 */
package watch.kino.model;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

public final class TimeSpan {
	public final long startMs;
	public final long endMs;

	private TimeSpan(long startMs, long endMs) {
		this.startMs = startMs;
		this.endMs = endMs;
	}

	@Nullable
	public static TimeSpan parseIntro(@Nullable JsonObject json) {
		return parseSegment(json, "intro");
	}

	@Nullable
	public static TimeSpan parseSegment(@Nullable JsonObject json, String key) {
		try {
			// A "no_<key>" flag set to true wins even when the segment object is present.
			if (json == null || json.has("no_" + key) && json.get("no_" + key).getAsBoolean())
				return null;
			JsonObject value = json.getAsJsonObject(key);
			if (value == null)
				return null;
			long start = value.get("start_ms").getAsLong();
			long end = value.get("end_ms").getAsLong();
			return start >= 0 && end > start ? new TimeSpan(start, end) : null;
		} catch (RuntimeException error) {
			return null;
		}
	}

	public boolean contains(long positionMs, long durationMs) {
		// For 0 to 90000 ms in a 1200000 ms video, 89999 matches but 90000 does not; an end past a
		// known duration never matches.
		return positionMs >= startMs && positionMs < endMs && (durationMs <= 0 || endMs <= durationMs);
	}
}
