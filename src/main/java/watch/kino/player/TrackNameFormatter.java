/*
 * Builds the display names that Media3's track selection UI shows for each Format. getTrackName
 * infers the track type and collects parts for video (codec, resolution, bitrate) or audio (label
 * or language, codec with channel layout, bitrate). It joins the non-empty parts through
 * joinNonEmpty using a string resource template. getFormatLabel supplies the audio prefix and the
 * whole name for other types, and an empty result falls back to a resource string for unknown
 * tracks.
 */
package watch.kino.player;

import watch.kino.R;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.ui.TrackNameProvider;

import java.util.Locale;

/**
 * Формирует читаемые названия аудио- и видеотреков: кодек, разрешение,
 * язык, число каналов и битрейт.
 */
public final class TrackNameFormatter implements TrackNameProvider {

    public final Resources resources;

    public TrackNameFormatter(Resources resources) {
        this.resources = Assertions.checkNotNull(resources);
    }

    /**
     * An explicit label wins. Otherwise the language tag is shown in the device locale, so "de"
     * gives "German" on an English device; an empty or undetermined tag yields "".
     */
    public static String getFormatLabel(Format format) {
        if (!TextUtils.isEmpty(format.label)) {
            return format.label;
        } else {
            String language = format.language;
            if (!TextUtils.isEmpty(language) && !C.LANGUAGE_UNDETERMINED.equals(language)) {
                // Before API 21 the tag is passed to the Locale constructor as a bare language.
                Locale languageLocale = Util.SDK_INT >= 21 ? Locale.forLanguageTag(language) : new Locale(language);
                return languageLocale.getDisplayLanguage();
            } else {
                return "";
            }
        }
    }

    /**
     * Соединяет непустые части по строковому шаблону.
     */
    public final String joinNonEmpty(String... parts) {
        // Folds from the left: parts a, b, c give template(template(a, b), c). Empty parts are
        // skipped, and a null part throws on length().
        String joined = "";
        for (String part : parts) {
            if (part.length() > 0) {
                if (TextUtils.isEmpty(joined)) {
                    joined = part;
                } else {
                    joined = resources.getString(R.string.media_box_style_selection_track_value_template, joined, part);
                }
            }
        }
        return joined;
    }

    /**
     * Возвращает название трека для {@link Format} в читаемом виде.
     *
     * @param format {@link Format}.
     * @return Читаемое название.
     */
    @Override
    public final String getTrackName(Format format) {
        String formattedTrackName;
        // Unrecognised sample MIME types give -1 (C.TRACK_TYPE_UNKNOWN). The fallbacks are then
        // tried in order: video codec, audio codec, known dimensions, then channel count or sample
        // rate.
        int trackType = MimeTypes.getTrackType(format.sampleMimeType);
        if (trackType == -1) {
            if (MimeTypes.getVideoMediaMimeType(format.codecs) != null) {
                trackType = C.TRACK_TYPE_VIDEO;
            } else if (MimeTypes.getAudioMediaMimeType(format.codecs) != null) {
                trackType = C.TRACK_TYPE_AUDIO;
            } else if (format.width != -1 || format.height != -1) {
                trackType = C.TRACK_TYPE_VIDEO;
            } else if (format.channelCount != -1 || format.sampleRate != -1) {
                trackType = C.TRACK_TYPE_AUDIO;
            }
        }

        if (trackType == C.TRACK_TYPE_VIDEO) {
            String trackName = "";
            // Only H.264 and H.265 get a codec name; other codecs leave this part empty.
            if (!TextUtils.isEmpty(format.sampleMimeType)) {
                if (format.sampleMimeType.equals(MimeTypes.VIDEO_H264)) {
                    trackName = "avc";
                }
                if (format.sampleMimeType.equals(MimeTypes.VIDEO_H265)) {
                    trackName = "hevc";
                }
            }
            String resolution = "";
            if (format.width != -1 && format.height != -1) {
                resolution = resources.getString(R.string.media_box_style_selection_track_resolution_template, format.width, format.height);
            }
            String bitrateValueTemplate = "";
            if (format.bitrate != -1) {
                // The bitrate is passed in Mbit/s as a float, so 2,500,000 becomes 2.5.
                bitrateValueTemplate = resources.getString(R.string.media_box_style_selection_track_bitrate_template, (float) format.bitrate / 1_000_000);
            }
            formattedTrackName = joinNonEmpty(trackName, resolution, bitrateValueTemplate);
        } else if (trackType == C.TRACK_TYPE_AUDIO) {
            String prefixLabel = "";
            String formatLabel = getFormatLabel(format);
            if (!TextUtils.isEmpty(formatLabel)) {
                // Capitalises the first letter in the default locale, so "français" becomes
                // "Français".
                prefixLabel = formatLabel.substring(0, 1).toUpperCase(Locale.getDefault()) + formatLabel.substring(1);
            }

            String codecName = "";
            if (format.channelCount != -1 && format.channelCount >= 1) {
                if (!TextUtils.isEmpty(format.sampleMimeType) && format.sampleMimeType.equals(MimeTypes.AUDIO_AAC)) {
                    codecName = "AAC";
                }
                if (!TextUtils.isEmpty(format.sampleMimeType) && format.sampleMimeType.equals(MimeTypes.AUDIO_AC3)) {
                    codecName = "AC3";
                }

                // Six or seven channels show as 5.1 and eight as 7.1; other counts, such as 1, add
                // no layout suffix.
                switch (format.channelCount) {
                    case 2:
                        codecName += " 2.0";
                        break;
                    case 6:
                    case 7:
                        codecName += " 5.1";
                        break;
                    case 8:
                        codecName += " 7.1";
                        break;
                }
            }
            String bitrateValueTemplate = "";
            if (format.bitrate != -1) {
                bitrateValueTemplate = resources.getString(R.string.media_box_style_selection_track_bitrate_template, (float) format.bitrate / 1_000_000);
            }
            formattedTrackName = joinNonEmpty(prefixLabel, codecName, bitrateValueTemplate);
        } else {
            // Text and other types are named by label or language only.
            formattedTrackName = getFormatLabel(format);
        }
        // An empty result is replaced by the unknown-track string.
        if (formattedTrackName.length() == 0) {
            formattedTrackName = resources.getString(R.string.media_box_style_selection_track_unknown);
        }
        return formattedTrackName;
    }
}
