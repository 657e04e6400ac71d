/*
 * Implements many unrelated library interfaces in one class, each reading the untyped `delegate`
 * as whatever that interface needs: a `BookmarkState` for the Retrofit callbacks, `Resources` for
 * bitmap transcoding, an `ArrayPool` for stream encoding, an `InputStream` for the byte-reader
 * methods, an array of `MediaLoader` for composite loading, a `BiFunction` for `apply`, a route
 * set for `removeRoute`, or a `Country` for `toString`. The secondary constructors choose the
 * delegate and set `kind`, which only `toString` reads. Every method casts `delegate` unchecked,
 * so an instance must only be used through the interface its delegate fits, or a
 * `ClassCastException` follows.
 */
package app.misc

import android.content.res.Resources
import android.util.Log
import android.util.Pair
import android.util.SparseArray
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.C
import androidx.media3.common.ErrorMessageProvider
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlaybackException
import app.media.MediaLoader
import app.model.Country
import app.network.ConnectionPool
import app.player.PlaybackErrorHandler
import app.text.BookmarkState
import app.util.ChangeLogCallback
import app.util.LoadingIndicators
import bandwidth.BandwidthEstimator
import callback.ResultCallback
import com.bumptech.glide.load.Encoder
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.google.android.material.snackbar.Snackbar
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.min
import listener.WrapperListener
import app.logging.LogHolder
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import observed.ObservedValue
import registry.ListenerRegistry
import okhttp3.Route
import okhttp3.internal.concurrent.TaskRunner
import stream.ByteReader
import stream.ByteReader.EndOfFileException
import java.util.concurrent.ThreadFactory
import timber.log.Timber
import watch.kino.App
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TaggedWrapper(@JvmField var delegate: Any?, @JvmField val kind: Int) :
    ResourceTranscoder<Any?, Any?>, ErrorMessageProvider<Throwable>, MediaLoader, Encoder<Any?>, Callback<Any?>, ByteReader,
    Function<Array<Any?>, Any?> {

    /**
     * Logs the body, hides the fragment's loading indicator, then reports `true` to the fragment's
     * result callback; the indicator and callback fields must hold those exact types or the casts
     * throw.
     */
    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        Timber.v("bookmark added %s", response.body())
        val fragment = delegate as BookmarkState
        LoadingIndicators.hideIndicator(fragment.loadingIndicator as AVLoadingIndicatorView)
        (fragment.resultCallback as ResultCallback).onResult(true)
    }

    /**
     * Fetches the changelog file and calls ChangeLogCallback for processing
     */
    fun fetchChangelog() {
        // Exceptions raised while building or enqueuing the request land in the catch below;
        // results of the request itself go to `ChangeLogCallback`.
        try {
            val urlManager = RetrofitUrlManager.getInstance()
            val gd = urlManager.globalDomain
            // With no global domain set, nothing is requested and nothing is reported.
            if (gd != null) {
                // Plain string concatenation, so the domain's string form must end with a slash
                // for the path to join correctly.
                val changelogUrl = gd.toString() + "api2/download/changelog.txt"
                @Suppress("UNCHECKED_CAST")
                App.getApiService().downloadTextFile(changelogUrl).enqueue(ChangeLogCallback(this) as Callback<okhttp3.ResponseBody>)
            }
        } catch (e: Exception) {
            LogHolder.report(e)
        }
    }

    override fun getErrorMessage(throwable: Throwable): Pair<Int, String> {
        // A non-Exo throwable is wrapped as an unexpected error; it must still be a
        // `PlaybackException`, or the cast throws before wrapping.
        val exoError = (throwable as? ExoPlaybackException)
            ?: ExoPlaybackException.createForUnexpected(RuntimeException(throwable as PlaybackException))

        val message = (delegate as PlaybackErrorHandler).getErrorMessage(exoError)
        // The first element of the pair is always 0; only the handler's message text varies.
        return Pair.create(0, message)
    }

    override fun transcode(resource: Resource<Any?>, options: Options): Resource<Any?>? {
        // Wraps the bitmap resource in a lazily created drawable resource backed by the delegate's
        // `Resources`.
        @Suppress("UNCHECKED_CAST")
        return LazyBitmapDrawableResource.obtain(delegate as Resources, resource as Resource<android.graphics.Bitmap>) as Resource<Any?>?
    }

    override fun encode(data: Any, file: File, options: Options): Boolean {
        val `is` = data as InputStream
        val arrayPool = delegate as ArrayPool
        // Borrows a 64 KiB buffer from the delegate pool; it goes back to the pool in `finally` on
        // every path, success or failure.
        val buffer = arrayPool.get(65536, ByteArray::class.java)
        var os: OutputStream? = null
        try {
            os = FileOutputStream(file) // returns a FileOutputStream for the specified file
            var len: Int
            while (`is`.read(buffer).also { len = it } != -1) {
                os.write(buffer, 0, len)
            }
            // Closing inside the try means an `IOException` raised at close still yields `false`;
            // the second close in `finally` then has nothing left to do.
            os.close()
            return true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            // Eat exceptions closing down the stream.
            try {
                os?.close()
            } catch (ignored: IOException) {
            }
            arrayPool.put(buffer)
        }
        return false
    }

    /**
     * Keeps reading until `length` bytes arrive or the stream ends. Example: with `length` 4 and
     * only 2 bytes left, it reads 2, then hits -1 and returns 2. It throws only when end of stream
     * comes before any byte is read; `length` 0 returns 0 without reading.
     */
    override fun readFully(length: Int, bytes: ByteArray): Int {
        var totalBytesRead = 0
        var bytesRead = 0
        while (totalBytesRead < length) {
            bytesRead = (delegate as InputStream).read(bytes, totalBytesRead, length - totalBytesRead)
            if (bytesRead == -1) {
                break
            }
            totalBytesRead += bytesRead
        }

        if (totalBytesRead == 0 && bytesRead == -1) {
            throw EndOfFileException()
        }

        return totalBytesRead
    }

    override fun getNextLoadPositionUs(): Long {
        // Takes the minimum over all loaders, ignoring those at end of source (`Long.MIN_VALUE`).
        // Example: 5000, MIN_VALUE and 3000 give 3000; an empty array or all-ended loaders give
        // `Long.MIN_VALUE`.
        val loaders = delegate as Array<MediaLoader>
        var nextLoadPositionUs = Long.MAX_VALUE
        for (mediaLoader in loaders) {
            val mediaLoaderNextLoadPositionUs: Long = mediaLoader.getNextLoadPositionUs()
            if (mediaLoaderNextLoadPositionUs != Long.MIN_VALUE) {
                nextLoadPositionUs = min(nextLoadPositionUs, mediaLoaderNextLoadPositionUs)
            }
        }
        return if (nextLoadPositionUs == Long.MAX_VALUE) Long.MIN_VALUE else nextLoadPositionUs
    }

    override fun readByte(): Short {
        // `read` returns 0..255 or -1, so the returned value is always an unsigned byte.
        val ch = (delegate as InputStream).read()
        if (ch == -1) {
            throw EndOfFileException()
        }
        return ch.toShort()
    }

    override fun skip(amount: Long): Long {
        if (amount < 0) {
            return 0
        }

        var toSkip = amount

        // When `skip` moves nothing, one byte is read to tell a stalled stream from its end.
        // Example: `amount` 10, `skip` gives 6, then 0 with a successful read leaves 3 to go; an
        // end of stream stops early and the count actually skipped is returned.
        while (toSkip > 0) {
            val stream = delegate as InputStream
            val skipped = stream.skip(toSkip)
            if (skipped > 0) {
                toSkip -= skipped
            } else if (stream.read() == -1) {
                break
            } else {
                toSkip--
            }
        }

        return amount - toSkip
    }

    override fun continueLoading(positionUs: Long): Boolean {
        val loaders = delegate as Array<MediaLoader>
        var treatedLoading = false
        var durationExhaustedMediaLoaderCount: Boolean
        // Repeats passes for as long as some loader reports progress, so loaders that were
        // unblocked by others get another turn within the same call.
        do {
            val loaderBufferedPositionUs = getNextLoadPositionUs()
            // Ends once the earliest next-load position across all loaders is end of source.
            if (loaderBufferedPositionUs == C.TIME_END_OF_SOURCE) {
                return treatedLoading
            }
            durationExhaustedMediaLoaderCount = false
            for (mediaLoader in loaders) {
                val mediaLoaderBufferedPositionUs: Long = mediaLoader.getNextLoadPositionUs()
                // Loaders at the overall earliest position, or at or behind `positionUs` and not
                // ended, get a chance to load; all others wait for a later pass.
                if (mediaLoaderBufferedPositionUs == loaderBufferedPositionUs
                    || mediaLoaderBufferedPositionUs != C.TIME_END_OF_SOURCE && mediaLoaderBufferedPositionUs <= positionUs
                ) {
                    durationExhaustedMediaLoaderCount =
                        durationExhaustedMediaLoaderCount or mediaLoader.continueLoading(positionUs)
                }
            }
            // The return value is true if any pass loaded anything, even when the final pass did
            // nothing.
            treatedLoading = treatedLoading or durationExhaustedMediaLoaderCount
        } while (durationExhaustedMediaLoaderCount)
        return treatedLoading
    }

    override fun readUnsignedShort(): Int {
        // Big-endian: Kotlin evaluates left to right, so the first byte read is the high one;
        // bytes 0x01 then 0x02 give 258.
        return (readByte().toInt() shl 8) or readByte().toInt()
    }

    override fun apply(arg: Array<Any?>): Any? {
        // Only a two-element array can be passed on, and both elements must be non-null, because
        // the casts to `Any` fail on null.
        if (arg.size != 2) {
            throw IllegalArgumentException("Array of size 2 expected but got " + arg.size)
        }

        val arg0 = arg[0]
        val arg1 = arg[1]
        return (delegate as BiFunction<Any, Any, Any>).apply(arg0 as Any, arg1 as Any)
    }

    override fun getBufferedPositionUs(): Long {
        val loaders = delegate as Array<MediaLoader>
        var bufferedPositionUs = Long.MAX_VALUE
        for (mediaLoader in loaders) {
            val mediaLoaderBufferedPositionUs: Long = mediaLoader.getBufferedPositionUs()
            if (mediaLoaderBufferedPositionUs != Long.MIN_VALUE) {
                bufferedPositionUs = min(bufferedPositionUs, mediaLoaderBufferedPositionUs)
            }
        }
        // Same minimum rule as `getNextLoadPositionUs`, applied to buffered positions.
        return if (bufferedPositionUs == Long.MAX_VALUE) Long.MIN_VALUE else bufferedPositionUs
    }

    override fun reevaluateBuffer(positionUs: Long) {
        val loaders = delegate as Array<MediaLoader>
        // Forwarded to every loader in array order, with no aggregation.
        for (mediaLoader in loaders) {
            mediaLoader.reevaluateBuffer(positionUs)
        }
    }

    /**
     * Locks on this wrapper, so other code touching the same set must lock on this object too.
     */
    @Synchronized
    fun removeRoute(route: Route) {
        (delegate as LinkedHashSet<Route>).remove(route)
    }

    override fun onFailure(call: Call<Any?>, t: Throwable) {
        val fragment = delegate as BookmarkState
        LoadingIndicators.hideIndicator(fragment.loadingIndicator as AVLoadingIndicatorView)
        Timber.e("%s", t.toString())
        // The fragment's activity must be an `AppCompatActivity` with a content view, or the cast
        // or `!!` throws before the long snackbar shows the failure text.
        val rootView: View = (fragment.activity as AppCompatActivity).findViewById<View>(android.R.id.content)!!
        (Snackbar.make(
            rootView,
            "addBookmarkItem error! " + t.getLocalizedMessage(),
            Snackbar.LENGTH_LONG
        )).show()
    }

    override fun toString(): String {
        // Only kind 18, the `Country` constructor, prints the country followed by the key set of
        // its `lazyEntries` map.
        if (kind == 18) {
            val fragment = delegate as Country
            return fragment.toString() + ": " +
                (fragment.lazyEntries as Map<*, *>).keys
        }
        return super.toString()
    }


    /**
     * Stores `key` as the delegate with kind 14, then registers a listener that holds this wrapper
     * on the given registry.
     */
    constructor(delegate: ListenerRegistry, key: ObservedValue?) : this(key, 14) {
        delegate.addListener(WrapperListener(this, 1))
    }

    constructor(packageFragment: Country) : this(packageFragment, 18)

    /**
     * `imageType` is used both to pick the delegate and as `kind`; 8 leaves the delegate null, and
     * any value not listed gets a `BandwidthEstimator`.
     */
    constructor(imageType: Int) : this(
        when (imageType) {
            7 -> SparseArray<Any>()
            8 -> null
            12 -> ConnectionPool(TaskRunner.INSTANCE, TimeUnit.MINUTES)
            15 -> LinkedHashMap<Any, Any>()
            19 -> LinkedHashSet<Any>()
            else -> BandwidthEstimator(500L)
        }, imageType
    ) {
    }

    /**
     * No core threads, an unbounded maximum, a 60-second idle timeout and a `SynchronousQueue`: a
     * task starts a new thread from `arrayPool` whenever no idle thread can take it at once. Kind
     * is 16.
     */
    constructor(arrayPool: ThreadFactory) : this(
        ThreadPoolExecutor(
            0,
            Int.MAX_VALUE,
            60L,
            TimeUnit.SECONDS, SynchronousQueue(), arrayPool
        ), 16
    )

}
