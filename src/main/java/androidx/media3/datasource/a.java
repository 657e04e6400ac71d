package androidx.media3.datasource;

import android.net.Uri;

import androidx.media3.common.util.Consumer;
import androidx.media3.extractor.FlacStreamMetadata;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.google.gson.Gson;

import java.io.OutputStreamWriter;

import app.settings.SettingsFragment;
import app.util.StreamWriter;

import com.google.common.collect.ImmutableList;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import watch.kino.model.DeviceResponse;
import watch.kino.model.MediaItem3;

/**
 * Adapter for several callback interfaces; types 18 to 20 only hold n for their readers. Only
 * methods that switch on type use it; the others always cast n to one fixed class, so a wrong n
 * throws ClassCastException when the callback runs, not when the object is built. The shrunk
 * build's library-only kinds that call private library members are not kept.
 */
public final class a implements ByteArrayDataSource.UriResolver, Consumer, io.reactivex.functions.Consumer, Preference.OnPreferenceChangeListener, StreamWriter {
    public final int type;
    public final Object n;

    public a(Object obj, int i) {
        this.type = i;
        this.n = obj;
    }

    @Override
    public final void accept(Object obj) {
        // Type 5 adds cues to a list builder. Any other type treats n as a CompositeDisposable and
        // obj as a Disposable.
        switch (this.type) {
            case 5:
                CuesWithTiming cuesWithTiming = (CuesWithTiming) obj;
                ((ImmutableList.Builder) this.n).add(cuesWithTiming);
                return;
            default:
                ((CompositeDisposable) this.n).add((Disposable) obj);
                return;
        }
    }

    @Override
    public final void write(OutputStreamWriter outputStreamWriter) {
        // Builds a new Gson on each call and serializes n with MediaItem3 as its declared
        // type.
        new Gson().toJson((MediaItem3) this.n, MediaItem3.class, outputStreamWriter);
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // Reading the field makes sure SettingsFragment is initialized.
        DeviceResponse response = SettingsFragment.settingsModel;
        // The new value must be one of the list's entry values, because its index selects the
        // entry text used as the summary. Returning true lets the change be stored.
        preference.setSummary(((ListPreference) this.n).getEntries()[((ListPreference) this.n).findIndexOfValue((String) obj)]);
        return true;
    }

    @Override
    public final byte[] resolve(Uri uri) {
        return (byte[]) this.n;
    }

    public final long timeUsToTargetTime(long j) {
        // Converts microseconds to a FLAC sample number. For example, 2,000,000 us at 44,100 Hz
        // gives sample 88,200.
        return ((FlacStreamMetadata) this.n).getSampleNumber(j);
    }
}
