/*
 * Reacts to player events and to the metadata request for the legacy player activity, reading and
 * writing that activity's fields (retry counters and timestamps, track selector, preferences,
 * current index) as shared state. A playback error runs through an ordered cascade: refresh an
 * expired link, drop failed subtitles, restart after audio-output or parser failures, switch audio
 * or disable subtitles when a playlist rendition or the AC3 decoder fails, retry the decoder a
 * bounded number of times, and otherwise show the error. Track changes apply the saved audio and
 * subtitle choice once per media item and refresh the track labels. State changes manage
 * keep-screen-on, item transitions reset per-item state, and the metadata response fills the intro
 * and outro spans.
 */
package app.listeners;

import android.view.View;
import watch.kino.R;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;
import com.google.android.exoplayer2.trackselection.BaseTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Assertions;
import app.controls.TrackSettingsController;
import app.player.adaptive.LetterboxView;
import app.tv.WatchNextHelper;
import app.ui.CallbackHandler;
import app.util.PlaybackUtils;
import watch.kino.activity.LegacyPlayerActivity;
import watch.kino.model.MediaEntry;
import watch.kino.model.TimeSpan;
import watch.kino.player.PreferredTrackSelector;
import watch.kino.player.RequestTracker;

/**
 * Слушатель плеера и запроса метаданных LegacyPlayerActivity.
 * Обрабатывает ошибки воспроизведения с повторами и обходными путями (ссылка, субтитры, аудиовыход,
 * парсинг, дорожки, декодер), применяет сохранённый выбор дорожек и обновляет подписи дорожек,
 * управляет удержанием экрана, переходом между элементами и загрузкой интро/аутро.
 */
public final class LegacyPlayerListener implements Callback, Player.Listener {

    /**
     * The activity whose fields serve as this listener's shared state; the callbacks read and
     * change them directly.
     */
    public final LegacyPlayerActivity activity;

    public LegacyPlayerListener(LegacyPlayerActivity host) {
        this.activity = host;
    }

    @Override
    public void onPlayerError(PlaybackException playbackError) {
// The cast relies on the player reporting an ExoPlaybackException; its type field selects the
// branches below (0 is a source error, 1 a renderer error in ExoPlayer's numbering).
ExoPlaybackException error = (ExoPlaybackException) playbackError;
CallbackHandler.logError(new Object[0]);
LegacyPlayerActivity activity = this.activity;
RequestTracker requestTracker = activity.requestTracker;
// Records the error type as "TYPE_" plus the number, for example "TYPE_1" for a renderer error,
// under the tracker's lock; onPlayerStateChanged clears it back to "" once playback is ready.
StringBuilder sb = new StringBuilder("TYPE_");
sb.append(error.type);
synchronized (requestTracker) {
requestTracker.lastError = sb.toString();
}
// Nothing is done while the activity is exiting or the legacy dialog is already shown, so a second
// error cannot stack restarts or dialogs.
if (activity.exiting || activity.legacyDialog != null) {
return;
}
MediaEntry entry = activity.currentEntry();
int type = error.type;
// The recovery cascade runs unless the entry exists, is available and the error is a source error;
// only that combination falls through to the dialog at the end. Each step returns after acting, so
// their order sets their priority.
if (entry == null || !entry.getAvailable() || type != 0) {
// Ссылка недоступна (403/410) — обновляем её
Throwable th = error;
// Walks the cause chain to the first InvalidResponseCodeException; a code other than 403 or 410
// breaks out and recovery continues below.
while (th != null) {
if (th instanceof HttpDataSource.InvalidResponseCodeException) {
int responseCode = ((HttpDataSource.InvalidResponseCodeException) th).responseCode;
if (responseCode == 403 || responseCode == 410) {
long elapsedRealtime = SystemClock.elapsedRealtime();
// Сбрасываем счётчик обновлений через 3 минуты
if (activity.urlRefreshCount != 0 && elapsedRealtime - activity.urlRefreshTime > 180_000) {
activity.urlRefreshCount = 0;
}
if (activity.urlRefreshCount == 0) {
activity.refreshUrl(1);
} else {
// Обновление ссылки уже было недавно — откладываем повтор
activity.scheduleRetry(60);
}
return;
}
break;
}
th = th.getCause();
}
ExoPlayer playerEngine = activity.player;
if (playerEngine == null || activity.trackSelector == null) {
// Плеер не инициализирован
activity.showError(error);
return;
}
// Сохраняем текущую позицию воспроизведения
int index = Math.max(0, playerEngine.getCurrentMediaItemIndex());
long position = Math.max(0L, activity.player.getCurrentPosition());
// This block runs until subtitlesDisabled is set; after that, later errors skip it.
if (!activity.subtitlesDisabled) {
// Ошибка при загрузке внешних субтитров — продолжаем без них
boolean subtitleFailure = activity.isSubtitleError(error);
if (!subtitleFailure) {
String failedUrl = null;
if (type == 0) {
Throwable th2 = error;
while (th2 != null) {
if (th2 instanceof HttpDataSource.HttpDataSourceException) {
DataSpec requestSpec = ((HttpDataSource.HttpDataSourceException) th2).dataSpec;
requestSpec.getClass();
failedUrl = requestSpec.uri.toString();
break;
}
th2 = th2.getCause();
}
}
ExoPlayer playerEngine2 = activity.player;
Object manifestObject = null;
if (playerEngine2 != null) {
manifestObject = playerEngine2.getCurrentManifest();
}
// A non-HLS manifest yields null, which skips the URL match.
HlsMultivariantPlaylist manifest = manifestObject instanceof HlsManifest ? ((HlsManifest) manifestObject).multivariantPlaylist : null;
if (failedUrl != null && manifest != null) {
Iterator it = manifest.subtitles.iterator();
while (it.hasNext()) {
Uri uri = ((HlsMultivariantPlaylist.Rendition) it.next()).url;
if (uri != null && failedUrl.contains(uri.toString())) {
subtitleFailure = true;
break;
}
}
}
}
// Disables the renderer from rendererIndex(3), saves "disabled" under "cc" so onTracksChanged
// keeps subtitles off for later items, then restarts at once from the saved position.
if (subtitleFailure) {
activity.subtitlesDisabled = true;
int renderer = activity.rendererIndex(3);
if (renderer >= 0) {
DefaultTrackSelector trackSelectorParams = activity.trackSelector;
DefaultTrackSelector.Parameters.Builder overrides = trackSelectorParams.buildUponParameters();
overrides.setRendererDisabled(renderer, true);
trackSelectorParams.setParameters(overrides);
}
SharedPreferences prefs = activity.trackPrefs();
if (prefs != null) {
prefs.edit().putString("cc", "disabled").apply();
}
Toast.makeText(activity, "Субтитры не загрузились, играем без них", 1).show();
activity.restartPlayback(index, position, 0L);
return;
}
}

// Ошибка аудиовыхода — пробуем перезапустить плеер несколько раз
Throwable th3 = error;
// Searches the cause chain for an AudioTrack write or init failure message; th3 is non-null
// afterwards only if one was found.
while (th3 != null) {
String message = th3.getMessage();
if (message != null && (message.startsWith("AudioTrack write failed") || message.startsWith("AudioTrack init failed"))) {
break;
}
th3 = th3.getCause();
}
if (th3 != null) {
int audioRetries = activity.audioRetryCount;
// At most three audio restarts, each delayed by 700 ms; the counter is not reset here, so after
// the third the error falls through to the later steps.
if (audioRetries < 3) {
activity.audioRetryCount = audioRetries + 1;
Toast.makeText(activity, "Ошибка аудиовыхода. Перезапускаем плеер…", 1).show();
activity.restartPlayback(index, position, 700L);
return;
}
}

// Ошибка парсинга — пробуем перезапустить с текущей позиции
if (type == 0) {
Assertions.checkState(error.type == 0);
// For a source error the cause is cast to IOException; getClass() throws a NullPointerException if
// the cause is null.
Throwable th4 = error.getCause();
th4.getClass();
Throwable th5 = (IOException) th4;
while (th5 != null) {
if (th5 instanceof ParserException) {
// Сбрасываем счётчик, если ошибка случилась в другом месте (более 15с от предыдущей позиции)
long lastPosition = activity.parserErrorPosition;
// The long constant is ExoPlayer's C.TIME_UNSET, meaning no earlier parser error. Example: a
// previous error at 40000 ms and a new one at 60000 ms differ by 20000, which is over 15000, so
// the count restarts and two more 500 ms restarts are allowed; at 50000 ms the count carries on.
if (lastPosition == -9223372036854775807L || Math.abs(position - lastPosition) > 15_000) {
activity.parserRetryCount = 0;
}
activity.parserErrorPosition = position;
int parserRetries = activity.parserRetryCount;
if (parserRetries < 2) {
activity.parserRetryCount = parserRetries + 1;
activity.restartPlayback(index, position, 500L);
return;
}
// A third parser error near the same position breaks out and continues to the track fallback
// below.
break;
}
th5 = th5.getCause();
}
}

// Дорожка плейлиста не загрузилась — переключаем аудио или отключаем субтитры
ExoPlayer playerEngine3 = activity.player;
Object manifestObject2 = null;
if (playerEngine3 != null) {
manifestObject2 = playerEngine3.getCurrentManifest();
}
HlsMultivariantPlaylist manifest2 = manifestObject2 instanceof HlsManifest ? ((HlsManifest) manifestObject2).multivariantPlaylist : null;
// The failed URL and status-error lookups are repeated here; the fallback below needs an HTTP
// status error, a failed URL and an HLS playlist together.
String failedUrl2 = null;
if (type == 0) {
Throwable th6 = error;
while (th6 != null) {
if (th6 instanceof HttpDataSource.HttpDataSourceException) {
DataSpec requestSpec2 = ((HttpDataSource.HttpDataSourceException) th6).dataSpec;
requestSpec2.getClass();
failedUrl2 = requestSpec2.uri.toString();
break;
}
th6 = th6.getCause();
}
}
Throwable th8 = null;
if (type == 0) {
Assertions.checkState(error.type == 0);
Throwable th7 = error.getCause();
th7.getClass();
th8 = (IOException) th7;
}
boolean switchAudio = false;
int audioIndex = 0;
boolean disableSubtitles = false;
while (th8 != null && !(th8 instanceof HttpDataSource.InvalidResponseCodeException)) {
th8 = th8.getCause();
}
if (th8 != null && failedUrl2 != null && manifest2 != null) {
Iterator it2 = manifest2.audios.iterator();
int skipped = 0;
while (it2.hasNext()) {
HlsMultivariantPlaylist.Rendition track = (HlsMultivariantPlaylist.Rendition) it2.next();
Uri uri2 = track.url;
if (uri2 == null || !failedUrl2.contains(uri2.toString())) {
skipped++;
continue;
}
String label = track.format.label;
boolean ac3 = label != null && label.contains("AC3");
// AC3 или вторая дорожка — берём первую аудиодорожку, иначе вторую
audioIndex = ac3 || skipped == 1 ? 0 : 1;
Toast.makeText(activity, ac3 ? R.string.error_ac3_failed : R.string.error_audio_failed, 1).show();
switchAudio = true;
break;
}
// Subtitle renditions are checked only when no audio rendition matched the failed URL.
if (!switchAudio) {
Iterator it3 = manifest2.subtitles.iterator();
while (it3.hasNext()) {
Uri uri3 = ((HlsMultivariantPlaylist.Rendition) it3.next()).url;
if (uri3 != null && failedUrl2.contains(uri3.toString())) {
Toast.makeText(activity, R.string.error_subtitles_failed, 1).show();
disableSubtitles = true;
break;
}
}
}
}
// A renderer error caused by a decoder init failure for audio/ac3 with no codec info asks for the
// audio switch, with audioIndex still 0.
if (type == 1) {
Assertions.checkState(type == 1);
Throwable th9 = error.getCause();
th9.getClass();
Exception rendererException = (Exception) th9;
if (rendererException instanceof MediaCodecRenderer.DecoderInitializationException) {
MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) rendererException;
if ("audio/ac3".equals(decoderInitializationException.mimeType) && decoderInitializationException.codecInfo == null) {
Toast.makeText(activity, R.string.error_no_ac3_decoder, 1).show();
switchAudio = true;
}
}
}
// The label lets a missing audio renderer, missing mapping or empty group list abandon the
// override and fall through to the decoder retry or showError; audio switching takes precedence
// over disabling subtitles.
applyFallback:
if (switchAudio || disableSubtitles) {
DefaultTrackSelector.Parameters.Builder overrides2 = activity.trackSelector.buildUponParameters();
if (switchAudio) {
int audioRenderer = activity.rendererIndex(1);
MappingTrackSelector.MappedTrackInfo mappedInfo = activity.trackSelector.getCurrentMappedTrackInfo();
if (audioRenderer < 0 || mappedInfo == null) {
break applyFallback;
}
TrackGroupArray groups = mappedInfo.getTrackGroups(audioRenderer);
if (groups.length == 0) {
break applyFallback;
}
overrides2.setRendererDisabled(audioRenderer, false);
// audioIndex is clamped to the last group, so a single group yields group 0; track 0 of that group
// is selected.
overrides2.setSelectionOverride(audioRenderer, groups, new DefaultTrackSelector.SelectionOverride(Math.min(audioIndex, groups.length - 1), 0));
} else {
int textRenderer = activity.rendererIndex(3);
if (textRenderer >= 0) {
overrides2.setRendererDisabled(textRenderer, true);
}
}
activity.trackSelector.setParameters(overrides2);
SharedPreferences prefs2 = activity.trackPrefs();
if (prefs2 != null) {
// Clearing the saved audio and subtitle choices stops onTracksChanged from reapplying the
// selection that just failed.
prefs2.edit().putString("audio", "").putString("cc", "").apply();
}
activity.restartPlayback(index, position, 0L);
return;
}
// Other renderer errors get two restarts per window. Example: errors at 0 s and 30 s restart as
// attempts 1 and 2; one at 45 s shows the error; one at 100 s, more than 60 s after the retry at
// 30 s, resets the count.
if (type == 1 && !activity.isSubtitleError(error)) {
long elapsedRealtime2 = SystemClock.elapsedRealtime();
// Сбрасываем счётчик если попытка случилась спустя более минуты от предыдущей
if (elapsedRealtime2 - activity.decoderRetryTime > 60_000) {
activity.decoderRetryCount = 0;
}
int decoderRetries = activity.decoderRetryCount;
if (decoderRetries < 2) {
activity.decoderRetryTime = elapsedRealtime2;
int attempt = decoderRetries + 1;
activity.decoderRetryCount = attempt;
Format videoFormat = activity.player.getVideoFormat();
// На второй ошибке декодера снижаем качество до 720p
if (attempt == 2 && !activity.qualityLowered && videoFormat != null && (videoFormat.width > 1280 || videoFormat.height > 720)) {
activity.qualityLowered = true;
DefaultTrackSelector trackSelectorParams4 = activity.trackSelector;
DefaultTrackSelector.Parameters.Builder overrides3 = trackSelectorParams4.buildUponParameters();
overrides3.setMaxVideoSize(1280, 720);
trackSelectorParams4.setParameters(overrides3);
Toast.makeText(activity, "Ошибка декодера. Снижаем качество до 720p и перезапускаем плеер…", 1).show();
} else {
Toast.makeText(activity, "Ошибка декодера. Перезапускаем плеер…", 1).show();
}
activity.restartPlayback(index, position, 0L);
return;
}
}
activity.showError(error);
return;
}
// Скачанное видео не читается старым плеером — показываем подсказку
if (activity.isFinishing() || activity.isDestroyed() || activity.legacyDialog != null) {
return;
}
activity.legacyDialog = new AlertDialog.Builder(activity).setTitle("Это видео не воспроизвести в старом плеере").setMessage("Видео скачано в основном плеере, а старый плеер не может прочитать такую загрузку. Выключите «старый плеер» в настройках и откройте скачанное видео снова.").setPositiveButton("Понятно", new PlayerDialogClickListener(activity, 6)).setOnCancelListener(new PlayerCancelListener(activity, 2)).show();
}

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
LegacyPlayerActivity activity = this.activity;
LegacyPlayerActivity.refreshControls(activity);
// State 3 is ExoPlayer's ready state and window flag 128 is keep-screen-on; the flag is cleared
// only while ready and paused, and is added in every other combination, including buffering.
if (!playWhenReady && playbackState == 3) {
activity.getWindow().clearFlags(128);
} else {
activity.getWindow().addFlags(128);
}
// On reaching ready, the letterbox bars are recalculated and the recorded error string is cleared.
if (playbackState == 3) {
activity.letterbox.updateBarLayout();
RequestTracker requestTracker = activity.requestTracker;
synchronized (requestTracker) {
requestTracker.lastError = "";
}
}
if (!playWhenReady && playbackState == 3) {
activity.onPaused();
}
// State 4 is ended: a Watch Next refresh is scheduled and the completion is logged.
if (playbackState == 4) {
WatchNextHelper.scheduleWatchNextRefresh(activity, activity.watchNextProgram());
activity.logEvent("playback_completion");
}
}

    public void onLoadingStarted() {
    }

    @Override
    public void onFailure(Call apiCall, Throwable throwable) {
    }

    public void onPlaybackSuspended() {
    }

    @Override
    public void onResponse(Call apiCall, Response apiResponse) {
LegacyPlayerActivity activity = this.activity;
// Ignores a response for a call that is no longer the activity's current metadata call, a canceled
// call or a non-2xx HTTP response, so a stale request cannot overwrite intro or outro for a newer
// item.
if (activity.metadataCall != apiCall || apiCall.isCanceled() || !apiResponse.raw().isSuccessful()) {
return;
}
JsonObject jsonObject = (JsonObject) apiResponse.body();
activity.intro = TimeSpan.parseIntro(jsonObject);
activity.outro = TimeSpan.parseSegment(jsonObject, "outro");
}

    @Override
    public void onTracksChanged(Tracks tracks) {
TrackSelectionArray tracksInfo = activity.player.getCurrentTrackSelections();
LegacyPlayerActivity activity = this.activity;
ExoPlayer playerEngine = activity.player;
// Сохранённый выбор дорожек применяем один раз для каждого элемента
if (playerEngine != null && activity.tracksAppliedIndex != playerEngine.getCurrentMediaItemIndex()) {
MappingTrackSelector.MappedTrackInfo mappedInfo = activity.trackSelector.getCurrentMappedTrackInfo();
SharedPreferences prefs = activity.trackPrefs();
MediaEntry entry = activity.currentEntry();
boolean available = entry != null && entry.getAvailable();
// Needs mapped track info and either saved preferences or an available entry; otherwise
// tracksAppliedIndex stays unchanged and the next track change tries again.
if (mappedInfo != null && (prefs != null || available)) {
activity.tracksAppliedIndex = activity.player.getCurrentMediaItemIndex();
String audioPref = prefs != null ? prefs.getString("audio", "") : "";
String subtitlePref = prefs != null ? prefs.getString("cc", "") : "";
int occurrence = prefs != null ? prefs.getInt("audio_occurrence", 0) : 0;
DefaultTrackSelector.Parameters.Builder overrides = activity.trackSelector.buildUponParameters();
boolean changed = false;
for (int renderer = 0; renderer < mappedInfo.getRendererCount(); renderer++) {
TrackGroupArray groups = mappedInfo.getTrackGroups(renderer);
int[] rendererTypes = new int[mappedInfo.getRendererCount()];
for (int r = 0; r < rendererTypes.length; r++) rendererTypes[r] = mappedInfo.getRendererType(r);
// Renderer type 1 is audio and 3 is text in ExoPlayer's track type numbering.
if (rendererTypes[renderer] == 1 && !audioPref.isEmpty()) {
// Берём n-ю по счёту группу с тем же языком аудио
String audioKey = PreferredTrackSelector.normalizeTrackName(audioPref);
int seen = 0;
for (int group = 0; group < groups.length; group++) {
if (audioKey.equals(PreferredTrackSelector.normalizeTrackName(groups.get(group).getFormat(0).id))) {
if (seen == occurrence) {
overrides.setSelectionOverride(renderer, groups, new DefaultTrackSelector.SelectionOverride(group, 0));
changed = true;
break;
}
seen++;
}
}
} else if (rendererTypes[renderer] == 3 && (!subtitlePref.isEmpty() || available)) {
// A saved "disabled" under "cc" turns the text renderer off; otherwise the best-scoring track is
// enabled.
if (!"disabled".equals(subtitlePref)) {
// Точное совпадение лучше совпадения по языку
int bestGroup = -1;
int bestTrack = 0;
int bestScore = 0;
for (int group = 0; group < groups.length; group++) {
TrackGroup formatGroup = groups.get(group);
for (int track = 0; track < formatGroup.length; track++) {
String id = formatGroup.getFormat(track).id;
int score;
// Scores 2 for an exact id match and 1 for a match after stripTrackNumber, otherwise 0; the strict
// comparison keeps the first track with the top score, and a track scoring 0 never becomes best.
if (id != null && !subtitlePref.isEmpty()) {
if (subtitlePref.equals(id)) {
score = 2;
} else if (PreferredTrackSelector.stripTrackNumber(subtitlePref).equals(PreferredTrackSelector.stripTrackNumber(id))) {
score = 1;
} else {
score = 0;
}
} else {
score = 0;
}
if (score > bestScore) {
bestTrack = track;
bestGroup = group;
bestScore = score;
}
}
}
// With no match and an available entry, falls back to group 0, track 0, since bestTrack is still
// 0.
if (bestGroup < 0 && available && groups.length > 0 && groups.get(0).length > 0) {
bestGroup = 0;
}
// With no match and no fallback, the renderer is left as it is and changed is not set for it.
if (bestGroup < 0) {
continue;
}
overrides.setRendererDisabled(renderer, false);
overrides.setSelectionOverride(renderer, groups, new DefaultTrackSelector.SelectionOverride(bestGroup, bestTrack));
} else {
overrides.setRendererDisabled(renderer, true);
}
changed = true;
}
}
if (changed) {
activity.trackSelector.setParameters(overrides);
}
}
}
// Labels are rebuilt on each track change from the current selections, separately from the
// once-per-item block.
MappingTrackSelector.MappedTrackInfo mappedInfo2 = activity.trackSelector.getCurrentMappedTrackInfo();
if (mappedInfo2 != null) {
boolean hasSubtitles = false;
for (int renderer = 0; renderer < mappedInfo2.getRendererCount(); renderer++) {
int rendererType = mappedInfo2.getRendererType(renderer);
boolean hasGroups = mappedInfo2.getTrackGroups(renderer).length > 0;
BaseTrackSelection selection = (BaseTrackSelection) tracksInfo.get(renderer);
Format format;
// The label comes from the format at the selection's selected index; a missing or empty selection
// yields the placeholder text.
if (selection != null && selection.length() > 0) {
format = selection.getFormat(selection.getSelectedIndex());
} else {
format = null;
}
if (rendererType == 1 && hasGroups) {
activity.audioTrackView.setVisibility(View.VISIBLE);
TextView audioTrackView = activity.audioTrackView;
String text;
if (format != null) {
String label = format.label;
if (label == null || label.isEmpty()) {
label = format.language;
}
text = TrackSettingsController.cleanTrackLabel(label);
} else {
text = "Аудио";
}
audioTrackView.setText(text);
} else if (rendererType == 3 && hasGroups) {
TextView subtitleTrackView = activity.subtitleTrackView;
String text;
if (format != null) {
String label = format.label;
if (label == null) {
label = "";
}
// Selection flag 2 is ExoPlayer's forced flag; that flag, or "FORCED" anywhere in the label
// regardless of case, shows "FORCED".
int forced = format.selectionFlags & 2;
text = "FORCED";
if (forced == 0) {
Locale locale = Locale.ROOT;
if (!label.toUpperCase(locale).contains("FORCED")) {
// Код языка из начала подписи, иначе язык дорожки
String code = label.split("[\\s#]+")[0];
if (code.isEmpty() || !code.matches("\\p{L}{2,3}")) {
code = format.language;
if (code == null) {
code = "";
}
}
text = TrackSettingsController.toLanguageCode(code).toUpperCase(locale);
}
}
} else {
text = "Выкл";
}
subtitleTrackView.setText(text);
hasSubtitles = true;
}
}
// The subtitle label is hidden when no text renderer has track groups; the audio view is only ever
// set visible here.
activity.subtitleTrackView.setVisibility(hasSubtitles ? View.VISIBLE : View.GONE);
}
}

    @Override
    public void onRenderedFirstFrame() {
    }

    public void onSeekProcessed() {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
LegacyPlayerActivity activity = this.activity;
// Acts only when the item index differs from currentIndex; a seek within the same item changes
// nothing.
int newIndex = activity.player.getCurrentMediaItemIndex();
if (newIndex != activity.currentIndex) {
// Пересчитываем полосы для нового элемента
LetterboxView letterbox = activity.letterbox;
letterbox.resetBars();
letterbox.updateBarLayout();
activity.introSkipped = false;
// Reason 0 is ExoPlayer's automatic transition; pendingAdvance lets a caller mark the next change
// as an advance too, and it is consumed here.
boolean autoAdvance = reason == 0 || activity.pendingAdvance;
activity.pendingAdvance = false;

List<MediaEntry> entries = activity.queue.getEntries();
int previous = activity.currentIndex;
// Progress for the item being left is reported with the watch session position before currentIndex
// is overwritten, and lastSavedPosition is reset to Long.MIN_VALUE.
if (previous >= 0 && previous < entries.size()) {
PlaybackUtils.reportWatchingProgress(activity.watchSession.positionMs, entries.get(activity.currentIndex), activity.queue.getSource());
activity.lastSavedPosition = Long.MIN_VALUE;
}
// Переход на следующий элемент — ставим на паузу
if (newIndex > activity.currentIndex && activity.currentIndex != -1 && !activity.queue.isUnlocked() && autoAdvance) {
activity.player.setPlayWhenReady(false);
activity.openEntry(null, true);
Toast.makeText(activity, R.string.player_queue_next, 1).show();
}
// Resetting loadedUrl and tracksAppliedIndex makes onTracksChanged apply the saved track choice
// again for the new item.
activity.currentIndex = newIndex;
activity.loadedUrl = "";
activity.tracksAppliedIndex = -1;
}
}

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters params) {
    }

    public void onLoadingFinished() {
    }
}
