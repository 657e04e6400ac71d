/*
 * Bundles several unrelated helpers in one class: the constructor picks the behaviour, and the
 * mode, value and payload fields mean different things for each. It can act as a Glide
 * bitmap-to-bytes transcoder, a lazily cached MediaCodecList reader, Retrofit callbacks for paged
 * collection and bookmark loads, a bounded long array, a list cursor, and a reader of
 * length-prefixed integers over a media3 extractor. Most methods cast payload to the type their
 * use expects. A caller must therefore only invoke the methods that match how the instance was
 * constructed; a mismatch surfaces as a ClassCastException or NullPointerException.
 */
package app.filter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.kino.ui.PosterAdapter;
import app.kino.ui.PosterAdapter2;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.ExtractorInput;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.util.LoadingIndicators;

import com.google.android.material.snackbar.Snackbar;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import timber.log.Timber;

import watch.kino.App;
import watch.kino.activity.ActivateActivity;
import watch.kino.activity.BookmarkActivity;
import watch.kino.activity.CollectionsActivity;
import watch.kino.model.MediaListResponse;
import watch.kino.model.FolderResponse2;

public final class MultiModeHandler implements FilterProvider, Callback, ResourceTranscoder {
    /**
     * Chooses the onResponse and onFailure branch: 4 targets a BookmarkActivity and any other
     * value a CollectionsActivity; some constructors store fixed codes such as 3, 8 or 12.
     */
    public final int mode;
    /**
     * Meaning depends on use: page number for callbacks, compression quality, codec list kind,
     * logical array size, cursor position, or running count of peeked vint bytes.
     */
    public int value;
    /**
     * Holds the object for the current use and is cast at each use; getFilter and the codec
     * methods fill it lazily when it is still null.
     */
    public Object payload;

    // Type 5 gets the shared no-op instance; any other type gets a lazily created transition.
    @Override
    public Filter getFilter(int type) {
        Filter filter;
        if (type == 5) {
            filter = RejectingFilter.INSTANCE;
        } else {
            // The object created here stays in payload, so later calls for any type other than 5
            // return that same instance.
            if (this.payload == null) {
                this.payload = new B0.a(this.value);
            }
            filter = (B0.a)this.payload;
        }
        return filter;
    }

    @Override
    public Resource transcode(Resource resource, Options options) {
        // Compresses with the format held in payload at quality value; the constructor given mode
        // 10 sets JPEG at quality 100.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ((Bitmap)resource.get()).compress((Bitmap.CompressFormat)this.payload, this.value, baos);
        // Recycled only after compress has read the bitmap; toByteArray returns its own copy, so
        // the result does not depend on the released resource.
        resource.recycle();
        return new BytesResource(baos.toByteArray());
    }

    public int getCodecCount() {
        // value is passed as the MediaCodecList kind; the codec array is fetched once and cached
        // in payload, and getCodecInfoAt shares that cache.
        if (this.payload == null) {
            this.payload = new MediaCodecList(this.value).getCodecInfos();
        }
        return ((MediaCodecInfo[])this.payload).length;
    }

    public MediaCodecInfo getCodecInfoAt(int index) {
        if (this.payload == null) {
            this.payload = new MediaCodecList(this.value).getCodecInfos();
        }
        // An index outside 0 to getCodecCount() - 1 throws ArrayIndexOutOfBoundsException.
        return ((MediaCodecInfo[])this.payload)[index];
    }

    /**
     * Reports whether the capabilities mark the feature named by the first argument as required.
     */
    public boolean g(String mimeType, MediaCodecInfo.CodecCapabilities capabilities) {
        return capabilities.isFeatureRequired(mimeType);
    }

    public boolean secureDecodersExplicit() {
        return true;
    }

    /**
     * Queries support for the feature named by the first argument.
     */
    public boolean isFeatureSupported(String mimeType, String mime, MediaCodecInfo.CodecCapabilities capabilities) {
        return capabilities.isFeatureSupported(mimeType);
    }

    /**
     * Stores value and payload as given; mode comes from the last argument.
     */
    public MultiModeHandler(int value, Serializable serializable, int i) {
        this.mode = i;
        this.value = value;
        this.payload = serializable;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Mode 4 reports bookmark load failures; every other mode treats payload as a
        // CollectionsActivity.
        switch (this.mode) {
            default:
                t.getLocalizedMessage();
                Timber.w(t, "collection page failed");
                // Duration 0 is Snackbar.LENGTH_LONG; the bar is anchored to the activity's
                // content view.
                Snackbar.make(((CollectionsActivity)this.payload).findViewById(android.R.id.content), "getCollections error!", 0).show();
                break;
            case 4:
                Timber.w(t, "collection page failed");
                Snackbar.make(((BookmarkActivity)this.payload).findViewById(android.R.id.content), "getBookmarkItems error!", 0).show();
                break;
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        switch (this.mode) {
            // On an unsuccessful response, the activity is finished and replaced by
            // ActivateActivity only when the repository title is empty; otherwise nothing happens.
            default:
                // Results are appended using value as the page number; page 1 alone creates the
                // adapter, shows and focuses the grid, and triggers loading of adjacent pages.
                if ((response.isSuccessful())) {
                    System.currentTimeMillis();
                    Timber.v("collection page loaded");
                    LoadingIndicators.hideIndicator(((CollectionsActivity)this.payload).loadingIndicator);
                    ((CollectionsActivity)this.payload).swipeRefreshLayout.setRefreshing(false);

                    MediaListResponse response2 = (MediaListResponse)response.body();
                    if (response2 != null && response2.getItems() != null) {
                        ((CollectionsActivity)this.payload).watchState.addEpisodes(response2, this.value);
                        // The adapter is built from the episode list only after the first page's
                        // items have been added, so it starts with those items.
                        if (this.value == 1) {
                            ((CollectionsActivity)this.payload).gridView.setVisibility(View.VISIBLE);
                            ((CollectionsActivity)this.payload).collectionsAdapter = new PosterAdapter(((CollectionsActivity)this.payload).getBaseContext(), ((CollectionsActivity)this.payload).watchState.getEpisodes());
                            ((CollectionsActivity)this.payload).gridView.setAdapter(((CollectionsActivity)this.payload).collectionsAdapter);
                            ((CollectionsActivity)this.payload).gridView.requestFocus();
                            CollectionsActivity.loadAdjacentPages((CollectionsActivity)this.payload, 0, 20);
                        }
                    }
                    ((CollectionsActivity)this.payload).collectionsAdapter.notifyDataSetChanged();
                } else if (App.getRepository(((CollectionsActivity)this.payload).getApplicationContext()).getTitle().isEmpty()) {
                    ((CollectionsActivity)this.payload).finish();
                    ((CollectionsActivity)this.payload).startActivity(new Intent(((CollectionsActivity)this.payload).getApplicationContext(), ActivateActivity.class).addFlags(603979776));
                }
                break;
            // The bookmark branch follows the same unsuccessful-response rule as the default
            // branch.
            case 4:
                if ((response.isSuccessful())) {
                    System.currentTimeMillis();
                    Timber.v("collection page loaded");
                    LoadingIndicators.hideIndicator(((BookmarkActivity)this.payload).loadingView);
                    ((BookmarkActivity)this.payload).showState.addPageItems((FolderResponse2)response.body(), this.value);
                    // Page 1 reveals the grid, builds the adapter the first time or notifies it on
                    // later reloads, and stops the refresh spinner; later pages only notify an
                    // adapter that already exists.
                    if (this.value == 1) {
                        ((BookmarkActivity)this.payload).gridView.setVisibility(View.VISIBLE);
                        if (((BookmarkActivity)this.payload).adapter == null) {
                            ((BookmarkActivity)this.payload).adapter = new PosterAdapter2(((BookmarkActivity)this.payload).getBaseContext(), ((BookmarkActivity)this.payload).showState.getPlaylistItems());
                            ((BookmarkActivity)this.payload).gridView.setAdapter(((BookmarkActivity)this.payload).adapter);
                            ((BookmarkActivity)this.payload).gridView.requestFocus();
                        } else {
                            ((BookmarkActivity)this.payload).adapter.notifyDataSetChanged();
                        }
                        ((BookmarkActivity)this.payload).refreshLayout.setRefreshing(false);
                    } else if (((BookmarkActivity)this.payload).adapter != null) {
                        ((BookmarkActivity)this.payload).adapter.notifyDataSetChanged();
                    }
                } else if (App.getRepository(((BookmarkActivity)this.payload).getApplicationContext()).getTitle().isEmpty()) {
                    ((BookmarkActivity)this.payload).finish();
                    ((BookmarkActivity)this.payload).startActivity(new Intent(((BookmarkActivity)this.payload).getApplicationContext(), ActivateActivity.class).addFlags(603979776));
                }
                break;
        }
    }

    /**
     * Binds a callback to an activity, with value as the page number the response belongs to.
     */
    public MultiModeHandler(AppCompatActivity activity, int value, long id, int mode) {
        this.mode = mode;
        this.payload = activity;
        this.value = value;
    }

    public MultiModeHandler(Object payload, int value, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.value = value;
    }

    /**
     * Mode 0 with payload left null; value starts at the given position.
     */
    public MultiModeHandler(int initialPosition) {
        this.mode = 0;
        this.value = initialPosition;
    }

    public long getLongAt(int index) {
        // value is the logical size, so only indices below it are readable even if the backing
        // array is longer; for example, value 3 with a 32-slot array allows indices 0 to 2.
        if (index < 0 || index >= this.value) {
            throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + this.value);
        }
        return ((long[])this.payload)[index];
    }

    public MultiModeHandler(Object source, int initialPosition) {
        this.mode = 3;
        // Rejects a null source up front; hasMore later casts it to ArrayList, so only a list
        // works there.
        java.util.Objects.requireNonNull(source);
        this.payload = source;
        this.value = initialPosition;
    }

    public boolean hasMore() {
        // True while the position in value is before the end, for example position 2 in a
        // 3-element list.
        return this.value < ((ArrayList)this.payload).size();
    }

    public MultiModeHandler(boolean val1, boolean val2) {
        this.mode = 8;
        // value becomes 1 if either flag is true, and 0 only when both are false.
        this.value = !val1 && !val2 ? 0 : 1;
    }

    public MultiModeHandler(int val, byte typeFlag) {
        this.mode = val;
        // Mode is the given code: 6 prepares an 8-byte scratch buffer for readVint, 10 sets JPEG
        // at quality 100 for transcode, and any other code allocates a 32-slot long array with
        // value left at 0.
        switch (val) {
            case 6:
                this.payload = new ParsableByteArray(8);
                break;
            case 10:
                this.payload = Bitmap.CompressFormat.JPEG;
                this.value = 100;
                break;
            default:
                this.payload = new long[32];
                break;
        }
    }

    public MultiModeHandler(ArrayList payload) {
        // Mode 12 with value starting at 0.
        this.mode = 12;
        this.payload = payload;
    }

    // Reads a length-prefixed unsigned integer: the position of the first set bit
    // in the leading byte gives the number of bytes that follow.
    public long readVint(ExtractorInput extractorInput) throws IOException {
        // Needs the 8-byte scratch buffer from the mode-6 constructor; a prefix allows at most 1 +
        // 7 bytes, which fills it exactly.
        ParsableByteArray scratchBuffer = (ParsableByteArray)this.payload;
        // Peeks rather than reads, so the input position is not advanced; value records how many
        // bytes have been examined.
        extractorInput.peekFully(scratchBuffer.getData(), 0, 1, false);
        int n = scratchBuffer.getData()[0] & 255;
        // A zero leading byte has no marker bit, so no length can be derived; Long.MIN_VALUE is
        // returned and value is left unchanged.
        if (n == 0) {
            return Long.MIN_VALUE;
        }
        int j = 128;
        int k = 0;
        // Counts leading zero bits to find k following bytes; a leading byte 0x40 stops with j =
        // 64 and k = 1.
        while ((n & j) == 0) {
            j >>= 1;
            ++k;
        }
        // Clears the marker bit so only the remaining bits contribute; 0x40 leaves 0.
        n &= j ^ -1;
        extractorInput.peekFully(scratchBuffer.getData(), 1, k, false);
        int l = 0;
        // Appends each following byte big-endian; after 0x40, a byte 0x05 gives (0 << 8) + 5 = 5.
        while (l < k) {
            ++l;
            n = (n << 8) + (scratchBuffer.getData()[l] & 255);
        }
        // Adds the full length k + 1 to value, so repeated calls accumulate; the example adds 2.
        this.value = k + 1 + this.value;
        return n;
    }
}
