/*
 * What query and target hold depends on the constructor: a search text and SearchActivity for mode
 * 0, a MediaEntry and MediaItem3 for mode 2, and a text and its CharsetEncoderSet for mode 1. Each
 * method casts them for the mode it serves. For mode 1, encode fills a table indexed by character
 * position, encoder and mode slot, grows each reached cell through addEncodingOptions, and returns
 * a LoadingHandler for the cheapest node that reaches the end of the text.
 */
package app.listeners;

import android.view.View;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.WriterException;

import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.charset.CharsetEncoderSet;
import com.google.zxing.qrcode.decoder.Mode;
import com.google.zxing.qrcode.decoder.Version;
import app.kino.ui.PosterAdapter2;
import app.loader.LoadingHandler;
import app.logging.DebugLog;
import app.qrencoder.MaskTable;
import app.qrencoder.VisualNode;
import app.ui.CallbackHandler;
import app.util.AppUtils;
import app.util.LoadingIndicators;
import app.util.PlaybackUtils;
import watch.kino.App;
import watch.kino.activity.SearchActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import watch.kino.model.ListResponse;
import watch.kino.model.MediaEntry;
import watch.kino.model.MediaItem3;
import watch.kino.model.PageInfo;

/**
 * Обработчик ответа поиска (режим 0) и отправки прогресса просмотра (режим 2).
 * В режиме 1 хранит состояние подбора режимов кодирования текста.
 */
public final class SearchResultCallback implements Callback {

	public final int mode;
	/**
	 * Holds the search page number in mode 0 and the progress value in mode 2, which onResponse
	 * records as page * 1000.
	 */
	public final int page;
	public final Object query;
	public final Object target;
	/**
	 * In mode 0, true moves focus to the result list after page 1 loads; in mode 2 the flag is
	 * passed on to PlaybackUtils.setEpisodeProgress.
	 */
	public final boolean flag;

	public SearchResultCallback(String string, Charset charset, boolean flag, int page) {
		this.mode = 1;
		this.query = string;
		this.flag = flag;
		this.target = new CharsetEncoderSet(string, charset);
		this.page = page;
	}

	public SearchResultCallback(int page, MediaEntry mediaEntry, MediaItem3 mediaItem3, boolean flag) {
		this.mode = 2;
		this.page = page;
		this.query = mediaEntry;
		this.target = mediaItem3;
		this.flag = flag;
	}

	public SearchResultCallback(SearchActivity searchActivity, int page, long startTime, boolean flag, String string) {
		this.mode = 0;
		this.target = searchActivity;
		this.page = page;
		this.flag = flag;
		this.query = string;
	}

	/**
	 * Files a node under the cell it reaches, position + node.length, and under its encoder. The
	 * slot depends on the mode: KANJI 0, ALPHANUMERIC 1, NUMERIC 2, BYTE 3, and any other mode
	 * throws. A node replaces the current occupant only when it is strictly cheaper, so on equal
	 * cost the first one stays. Example: a two-character ALPHANUMERIC node at position 3 with
	 * encoder 0 lands in edges[5][0][1].
	 */
	public static void addChoice(VisualNode[][][] edges, int position, VisualNode node) {
		VisualNode[] choices = edges[position + node.length][node.encoderIndex];
		Mode encodingMode = node.mode;
		int ordinal = encodingMode.ordinal();
		int slot = 2;
		if (ordinal != 1) {
			if (ordinal != 2) {
				if (ordinal != 4) {
					if (ordinal != 6) {
						throw new IllegalStateException("Illegal mode " + encodingMode);
					}
					slot = 0;
				} else {
					slot = 3;
				}
			} else {
				slot = 1;
			}
		}
		VisualNode existing = choices[slot];
		if (existing != null) {
			int cost = node.cost;
			if (existing.cost <= cost) return;
		}
		choices[slot] = node;
	}

	/**
	 * NUMERIC accepts only '0' to '9'. ALPHANUMERIC accepts characters below '`' whose
	 * ALPHANUMERIC_CODES entry is not -1. BYTE accepts any character, KANJI defers to
	 * MaskTable.isKanji, and other modes give false.
	 */
	public static boolean canEncodeChar(Mode encodingMode, char c) {
		int ordinal = encodingMode.ordinal();
		boolean result = false;
		if (ordinal != 1) {
			if (ordinal != 2) {
				if (ordinal != 4) {
					if (ordinal != 6) {
						return false;
					}
					return MaskTable.isKanji(String.valueOf(c));
				}
				return true;
			}
			int code;
			if (c < '`') {
				code = MaskTable.ALPHANUMERIC_CODES[c];
			} else {
				code = -1;
			}
			return code != -1 ? true : result;
		}
		return c >= '0' && c <= '9' ? true : result;
	}

	/**
	 * Maps the index from h_2.c(size) to a version: 0 gives 9, 1 gives 26, and any other value
	 * gives 40.
	 */
	public static Version getEcLevel(int size) {
		int sizeIndex = com.bumptech.glide.h_2.c(size);
		if (sizeIndex != 0) {
			if (sizeIndex != 1) {
				return Version.getVersionForNumber(40);
			}
			return Version.getVersionForNumber(26);
		}
		return Version.getVersionForNumber(9);
	}

	/**
	 * If priorityIndex is set and that encoder can encode the character, only it is tried for
	 * BYTE; otherwise every encoder is tried, each adding a one-character BYTE node. KANJI spans
	 * one character, ALPHANUMERIC spans two when the next character also fits, and NUMERIC spans
	 * up to three digits. Example: at position 0 of "123A", NUMERIC spans 3 and ALPHANUMERIC spans
	 * 2.
	 */
	public void addEncodingOptions(Version versionInfo, VisualNode[][][] edges, int position, VisualNode previous) {
		CharsetEncoderSet encoderSet = (CharsetEncoderSet)this.target;
		int end = encoderSet.encoders.length;
		CharsetEncoder[] encoders = encoderSet.encoders;
		int start = encoderSet.priorityIndex;
		String text = (String)this.query;
		if (start >= 0) {
			char c = text.charAt(position);
			if (encoders[start].canEncode("" + c)) {
				end = start + 1;
			} else {
				start = 0;
			}
		} else {
			start = 0;
		}
		for (; start < end; start++) {
			char c = text.charAt(position);
			if (encoders[start].canEncode("" + c)) {
				Mode byteMode = Mode.BYTE;
				addChoice(edges, position, new VisualNode(this, byteMode, position, start, 1, previous, versionInfo));
			}
		}
		Mode kanjiMode = Mode.KANJI;
		if (canEncodeChar(kanjiMode, text.charAt(position))) {
			addChoice(edges, position, new VisualNode(this, kanjiMode, position, 0, 1, previous, versionInfo));
		}
		int length = text.length();
		Mode alphanumericMode = Mode.ALPHANUMERIC;
		if (canEncodeChar(alphanumericMode, text.charAt(position))) {
			int next = position + 1;
			int count = next < length && canEncodeChar(alphanumericMode, text.charAt(next)) ? 2 : 1;
			addChoice(edges, position, new VisualNode(this, alphanumericMode, position, 0, count, previous, versionInfo));
		}
		Mode numericMode = Mode.NUMERIC;
		if (canEncodeChar(numericMode, text.charAt(position))) {
			int next = position + 1;
			int count;
			if (next < length && canEncodeChar(numericMode, text.charAt(next))) {
				int afterNext = position + 2;
				count = afterNext < length && canEncodeChar(numericMode, text.charAt(afterNext)) ? 3 : 2;
			} else {
				count = 1;
			}
			addChoice(edges, position, new VisualNode(this, numericMode, position, 0, count, previous, versionInfo));
		}
	}

	/**
	 * Position 0 is seeded with no predecessor. After that, each filled cell short of the end
	 * spawns further options, so every node in row length is a complete segmentation. The lowest
	 * cost across all encoders and slots wins, and on ties the first one found is kept. An empty
	 * final row throws WriterException.
	 */
	public LoadingHandler encode(Version versionInfo) throws WriterException {
		Class<VisualNode> clazz = VisualNode.class;
		String text = (String)this.query;
		int length = text.length();
		CharsetEncoderSet encoderSet = (CharsetEncoderSet)this.target;
		int encoderCount = encoderSet.encoders.length;
		int[] dimensions = new int[3];
		dimensions[2] = 4;
		dimensions[1] = encoderCount;
		// length + 1 rows let a node that ends exactly at the text's end sit in row length; 4 is
		// the slot count addChoice uses.
		dimensions[0] = length + 1;
		VisualNode[][][] edges = (VisualNode[][][])Array.newInstance(clazz, dimensions);
		this.addEncodingOptions(versionInfo, edges, 0, null);
		for (int position = 1; position <= length; ++position) {
			for (int encoderIndex = 0; encoderIndex < encoderSet.encoders.length; ++encoderIndex) {
				for (int slot = 0; slot < 4; ++slot) {
					VisualNode visualNode = edges[position][encoderIndex][slot];
					if (visualNode == null || position >= length) continue;
					this.addEncodingOptions(versionInfo, edges, position, visualNode);
				}
			}
		}
		int bestEncoder = -1;
		int bestCost = Integer.MAX_VALUE;
		int bestSlot = -1;
		for (int encoderIndex = 0; encoderIndex < encoderSet.encoders.length; ++encoderIndex) {
			for (int slot = 0; slot < 4; ++slot) {
				VisualNode visualNode = edges[length][encoderIndex][slot];
				if (visualNode == null || visualNode.cost >= bestCost) continue;
				bestEncoder = encoderIndex;
				bestSlot = slot;
				bestCost = visualNode.cost;
			}
		}
		if (bestEncoder < 0) {
			throw new WriterException(androidx.concurrent.futures.a.l("Internal error: failed to encode \"", text, "\""));
		}
		return new LoadingHandler(this, versionInfo, edges[length][bestEncoder][bestSlot]);
	}

	/**
	 * In mode 0 a cancelled call is ignored; otherwise loading stops, the indicator is hidden, and
	 * the error is logged and shown in a snackbar. Any other mode only logs the page value and the
	 * message.
	 */
	@Override
	public void onFailure(Call apiCall, Throwable throwable) {
		switch (this.mode) {
			case 0:
				if (!apiCall.isCanceled()) {
					SearchActivity searchActivity = (SearchActivity)this.target;
					searchActivity.isLoading = false;
					LoadingIndicators.hideIndicator(searchActivity.progressView);
					Object[] logArgs = new Object[]{throwable.getLocalizedMessage()};
					DebugLog.INSTANCE.getClass();
					CallbackHandler.logError(logArgs);
					Snackbar.make(searchActivity.findViewById(android.R.id.content), (CharSequence)"searchItems error!", 0).show();
				}
				return;
			default: {
				Object[] logArgs = new Object[]{this.page, throwable.getLocalizedMessage()};
				DebugLog.INSTANCE.getClass();
				CallbackHandler.logVerbose(logArgs);
				return;
			}
		}
	}

	@Override
	public void onResponse(Call apiCall, Response apiResponse) {
		Object target = this.target;
		Object query = this.query;
		int page = this.page;
		// Outside mode 0, an HTTP success marks the entry as sent with page * 1000 and updates the
		// show's episode progress; for example, page 42 is recorded as 42000.
		if (this.mode != 0) {
			Object[] logArgs = new Object[]{page, apiResponse.body()};
			DebugLog.INSTANCE.getClass();
			CallbackHandler.logVerbose(logArgs);
			if (!apiResponse.raw().isSuccessful()) return;
			MediaEntry mediaEntry = (MediaEntry)query;
			AppUtils.markPlaybackSent(App.instance, mediaEntry.getId(), (long)page * 1000L);
			int season = mediaEntry.getSeason();
			int episode = mediaEntry.getEpisode();
			int sequence = mediaEntry.getSequence();
			PlaybackUtils.setEpisodeProgress((MediaItem3)target, this.flag, season, episode, sequence, this.page);
			return;
		}
		// A failed HTTP status only ends loading; the current list and page stay as they were.
		if (!apiResponse.raw().isSuccessful()) {
			SearchActivity failedActivity = (SearchActivity)target;
			failedActivity.isLoading = false;
			LoadingIndicators.hideIndicator(failedActivity.progressView);
			return;
		}
		System.currentTimeMillis();
		Object[] logArgs = new Object[]{};
		DebugLog.INSTANCE.getClass();
		CallbackHandler.logVerbose(logArgs);
		ListResponse listResponse = (ListResponse)apiResponse.body();
		SearchActivity searchActivity = (SearchActivity)target;
		if (listResponse != null && listResponse.getItems() != null) {
			List items = listResponse.getItems();
			int defaultPage = SearchActivity.DEFAULT_PAGE;
			searchActivity.getClass();
			// Titles are rewritten only when the page holds more than one item, so a single result
			// keeps its title.
			if (items.size() > 1) {
				for (MediaItem3 mediaItem3 : (List<MediaItem3>)items) {
					String title = mediaItem3.getTitle();
					boolean has4k = title.contains("4K");
					boolean has3d = title.contains("3D");
					if (!has4k && !has3d) continue;
					// Переносит метки 4K/3D в начало каждой части названия
					String[] parts = title.split(" / ");
					// has4k and has3d come from the whole title, so every part gets a prefix if
					// the tag appears anywhere. 4K is applied first, so a part with both tags
					// starts with "3D 4K ".
					for (int i = 0; i < parts.length; ++i) {
						String part;
						if (has4k) {
							part = "4K " + parts[i].replace("4K", "");
						} else {
							part = parts[i];
						}
						parts[i] = part;
						if (has3d) {
							part = "3D " + parts[i].replace("3D", "");
						}
						parts[i] = part;
					}
					mediaItem3.setTitle(TextUtils.join((CharSequence)"/", parts));
				}
			}
			// Page 1 replaces the list and builds a new adapter; later pages append, so
			// resultsAdapter must already exist from an earlier page 1.
			if (page == 1) {
				searchActivity.results = new ArrayList<>(items);
				searchActivity.resultsList.setVisibility(View.VISIBLE);
				PosterAdapter2 posterAdapter = searchActivity.resultsAdapter = new PosterAdapter2(searchActivity.getBaseContext(), searchActivity.results);
				searchActivity.resultsList.setAdapter(posterAdapter);
				if (this.flag) {
					searchActivity.resultsList.requestFocus();
				}
			} else {
				searchActivity.results.addAll(items);
				searchActivity.resultsAdapter.notifyDataSetChanged();
			}
			PageInfo pageInfo = listResponse.getPagination();
			// Server paging wins when it reports a current page: more pages exist while current <
			// total, so current 2 of 5 sets currentPage 2 and hasMorePages true. Without it, 20 or
			// more items mean more may follow, except in filter mode.
			if (pageInfo != null && pageInfo.getCurrent() != null) {
				searchActivity.currentPage = pageInfo.getCurrent();
				searchActivity.hasMorePages = pageInfo.getTotal() != null && pageInfo.getCurrent().intValue() < pageInfo.getTotal().intValue();
			} else {
				searchActivity.currentPage = page;
				searchActivity.hasMorePages = !searchActivity.isFilterMode && items.size() >= 20;
			}
			// Outside filter mode, the title becomes the query followed by the total, for example
			// "matrix (12)".
			if (!searchActivity.isFilterMode && pageInfo != null && pageInfo.getTotalItems() != null) {
				TextView titleView = searchActivity.titleView;
				Locale.getDefault();
				Integer totalItems = pageInfo.getTotalItems();
				titleView.setText((String)query + " (" + totalItems + ")");
			}
			// The empty view follows the whole accumulated list, not just this page.
			int hasResults = searchActivity.results.size() > 0 ? 1 : 0;
			searchActivity.emptyView.setVisibility(hasResults == 0 ? View.VISIBLE : View.GONE);
		}
		// Loading ends here even when the body is null or has no items.
		searchActivity.isLoading = false;
		LoadingIndicators.hideIndicator(searchActivity.progressView);
	}
}
