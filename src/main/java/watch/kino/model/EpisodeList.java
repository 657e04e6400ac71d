/*
 * Parses a JSON array of episode objects into an unmodifiable list sorted by season, then number,
 * and answers queries over it: per-season counts, lookup, the next episode to air, and which
 * episodes of a season a MediaItem4 list lacks. Each Episode turns its airstamp or airdate text
 * into millisecond values once, in its constructor, and later methods only compare those values.
 */
package watch.kino.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public final class EpisodeList {

	public final List<Episode> episodes;

	/**
	 * Only records the constructor argument; parsed episodes are not filtered by it, so the list
	 * may hold several seasons.
	 */
	public final int season;

	public EpisodeList(final int season, final JsonArray data) {
		this.season = season;

		final ArrayList<Episode> episodes = new ArrayList<>();
		// Non-object entries are skipped, and so are objects whose season or number key is missing
		// or holds JSON null.
		for (final JsonElement element : data) {
			if (!element.isJsonObject()) {
				continue;
			}

			final JsonObject object = element.getAsJsonObject();

			final String seasonStr = getStringOrEmpty(object, "season");
			final String numberStr = getStringOrEmpty(object, "number");
			if (seasonStr.isEmpty() || numberStr.isEmpty()) {
				continue;
			}

			// Integer.parseInt throws NumberFormatException for non-numeric season or number text,
			// which aborts the whole constructor instead of skipping that entry.
			final Episode episode = new Episode(
				Integer.parseInt(seasonStr),
				Integer.parseInt(numberStr),
				getStringOrEmpty(object, "name"),
				getStringOrEmpty(object, "airdate"),
				getStringOrEmpty(object, "airstamp"),
				getStringOrEmpty(object, "summary"),
				getImageUrl(object)
			);

			// Zero and negative values are dropped, so every kept episode has a season and a
			// number of at least 1.
			if (episode.season > 0 && episode.number > 0) {
				episodes.add(episode);
			}
		}

		// Integer.compare avoids overflow, and the sort is stable, so duplicate season-number
		// pairs keep their input order and findEpisode returns the first of them.
		Collections.sort(episodes, new Comparator<Episode>() {
			@Override
			public int compare(final Episode e1, final Episode e2) {
				return e1.season != e2.season
					? Integer.compare(e1.season, e2.season)
					: Integer.compare(e1.number, e2.number);
			}
		});

		this.episodes = Collections.unmodifiableList(episodes);
	}

	/**
	 * Prefers the "original" URL and falls back to "medium"; it returns an empty string when there
	 * is no image object or neither key has a value.
	 */
	private static String getImageUrl(final JsonObject object) {
		final JsonElement element = object.get("image");
		if (element != null && element.isJsonObject()) {
			final JsonObject image = element.getAsJsonObject();
			final String original = getStringOrEmpty(image, "original");
			return original.isEmpty() ? getStringOrEmpty(image, "medium") : original;
		}
		return "";
	}

	public static String getStringOrEmpty(final JsonObject object, final String key) {
		final JsonElement element = object.get(key);
		return element == null || element.isJsonNull() ? "" : element.getAsString();
	}

	public int countEpisodes(final int season) {
		int count = 0;
		for (final Episode episode : episodes) {
			if (episode.season == season) {
				count++;
			}
		}
		return count;
	}

	public Episode findEpisode(final int season, final int number) {
		for (final Episode episode : episodes) {
			if (episode.season == season && episode.number == number) {
				return episode;
			}
		}
		return null;
	}

	/**
	 * Adds the season's episodes whose numbers are not among the given items
	 * as placeholder items (number and title only), sorted by number.
	 */
	public List<MediaItem4> addMissingEpisodes(final List<MediaItem4> items, final int season) {

		final ArrayList<MediaItem4> mutable = new ArrayList<>(items);

		HashSet<Integer> watchedNumbers = new HashSet<>();
		for (final MediaItem4 item : items) {
			watchedNumbers.add(item.getNumber());
		}

		final List<Episode> missing = getMissingEpisodes(season, watchedNumbers);
		for (final Episode episode : missing) {
			final MediaItem4 item = new MediaItem4();
			item.setNumber(episode.number);
			item.setTitle(episode.name);
			item.setPlaceholder(true);
			mutable.add(item);
		}

		// Null numbers sort last as Integer.MAX_VALUE. For example, items 1 and 3 checked against
		// episodes 1 to 4 add placeholders 2 and 4, giving 1, 2, 3, 4.
		Collections.sort(mutable, new Comparator<MediaItem4>() {
			@Override
			public int compare(final MediaItem4 a, final MediaItem4 b) {
				return Integer.compare(
					a.getNumber() == null ? Integer.MAX_VALUE : a.getNumber(),
					b.getNumber() != null ? b.getNumber() : Integer.MAX_VALUE);
			}
		});

		return mutable;
	}

	public static final class Episode {
		public final int season;
		public final int number;
		public final String name;
		public final String airdate;
		public final String summary;
		public final String imageUrl;

		public final long airTimeMillis;
		private final long airDay;

		public Episode(final int season, final int number, final String name, final String airdate, final String airstamp, final String summary, final String imageUrl) {
			this.season = season;
			this.number = number;
			this.name = name;
			this.airdate = airdate;
			this.summary = summary;
			this.imageUrl = imageUrl;

			long castAirTimeMillis = 0L;
			if (!airstamp.isEmpty()) {
				final java.text.DateFormat airformat = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US);
				airformat.setLenient(false);
				try {
					// airstamp could have a format like: 2016-04-21T00:00:00-04:00. We need it like 2016-04-21T00:00:00-0400
					// Also handle Z (UTC) by converting to +0000
					final String normalizedAirstamp = airstamp.replace("Z", "+0000").replaceFirst("([+-]\\d{2}):(\\d{2})$", "$1$2");
					final java.util.Date date = airformat.parse(normalizedAirstamp);
					castAirTimeMillis = date != null ? date.getTime() : 0L;
				} catch (java.text.ParseException ignored) {
				}
			}

			this.airTimeMillis = castAirTimeMillis;

			// Falls back to the airdate only when the airstamp gave no time
			long castAirDay = this.airTimeMillis;
			if (this.airTimeMillis == 0 && !airdate.isEmpty()) {
				// Parsed in the device's default time zone, so a date-only episode gets local
				// midnight of that date as its air day.
				final java.text.DateFormat airformat = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
				airformat.setLenient(false);
				try {
					final java.util.Date date = airformat.parse(airdate);
					castAirDay = date != null ? date.getTime() : 0;
				} catch (java.text.ParseException ignored) {
				}
			}

			this.airDay = castAirDay;
		}

		/**
		 * Returns the air time in milliseconds, taken from the airstamp or else from the airdate; 0 if unknown.
		 */
		public static long getAirDay(final Episode episode) {
			return episode.airDay;
		}

		/**
		 * Counts days since the epoch by calendar date alone: it takes the local date, rebuilds it
		 * at midnight UTC, where every day has the same length, and divides by the milliseconds in
		 * a day.
		 */
		private static long toEpochDay(final long ms) {
			Calendar tmp = Calendar.getInstance();
			tmp.setTimeInMillis(ms);

			Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			utc.clear();
			utc.set(tmp.get(Calendar.YEAR), tmp.get(Calendar.MONTH), tmp.get(Calendar.DAY_OF_MONTH));
			return utc.getTimeInMillis() / 86400000L;
		}

		/**
		 * Formats the air date as dd.MM.yyyy, or returns an empty string if it is unknown.
		 */
		public String formatAirdate() {
			// A parsed airstamp takes priority and is shown in the default time zone; otherwise a
			// yyyy-MM-dd airdate is reordered by substrings into day, month and year.
			if (this.airTimeMillis > 0) {
				final java.text.DateFormat format = new java.text.SimpleDateFormat("dd.MM.yyyy", java.util.Locale.getDefault());
				return format.format(new java.util.Date(this.airTimeMillis));
			} else if (this.airdate.matches("\\d{4}-\\d{2}-\\d{2}")) {
				return this.airdate.substring(8) + "." + this.airdate.substring(5, 7) + "." + this.airdate.substring(0, 4);
			}
			return "";
		}

		/**
		 * Returns the number of days until the airdate, or null if the release date is not yet known.
		 */
		public Integer daysUntil(final long currentTimeMs) {
			if (this.airDay == 0) {
				return null;
			}
			// Counts calendar days, not 24-hour spans: an episode airing tonight, checked this
			// morning, gives 0, tomorrow gives 1, and past episodes give negative values.
			return (int) (toEpochDay(this.airDay) - toEpochDay(currentTimeMs));
		}
	}

	public List<Episode> getMissingEpisodes(final int season, final Set<Integer> watchedNumbers) {
		List<Episode> missing = new ArrayList<>();
		for (Episode episode : episodes) {
			if (episode.season == season && !watchedNumbers.contains(episode.number)) {
				missing.add(episode);
			}
		}
		return missing;
	}

	public Episode findNextEpisode(final long currentTimeMs) {
		Episode nextEpisode = null;
		for (Episode episode : episodes) {
			// Only air days strictly after now qualify, so an unknown air day of 0 never does, and
			// date-only episodes count from local midnight. On equal air days the first in sorted
			// order wins; the result is null if none qualifies.
			if (Episode.getAirDay(episode) > currentTimeMs) {
				if (nextEpisode == null || Episode.getAirDay(episode) < Episode.getAirDay(nextEpisode)) {
					nextEpisode = episode;
				}
			}
		}
		return nextEpisode;
	}
}
