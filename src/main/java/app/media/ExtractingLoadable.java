/*
 * Loads one media stream on a loader thread. Each pass opens the data source at the saved
 * position, sniffs an extractor and feeds it input until it finishes, is canceled or asks to
 * restart. The media period supplies header parsing, sample queues, a check-interval byte count
 * and a handler. The shared LoadGate lets the period pause reading: after every checkIntervalBytes
 * of input, the loop closes the gate and posts continueLoadingTask, then blocks until the gate's
 * open flag is set again. cancelLoad may run on another thread and only sets a flag that is
 * checked between reads.
 */
package app.media;

import android.net.Uri;

import app.kino.util.TaskHolder;

import extractor.PositionHolder;
import extractor.StreamExtractor;
import extractor.StreamInput;
import formats.FramedExtractor;
import metadata.StreamHeaders;
import upstream.DataSource2;
import upstream.DataSpec2;
import upstream.Loadable;
import upstream.TrackedDataSource;
import util.LoadGate;
import util.UserAgentProvider;

import java.io.IOException;

public final class ExtractingLoadable implements Loadable {
    public final ChunkMediaPeriod mediaPeriod;
    public final Uri uri;
    public final TrackedDataSource dataSource;
    public final TaskHolder extractor;
    public final ChunkMediaPeriod listener;
    public final LoadGate conditionVariable;
    public final PositionHolder positionHolder;
    /**
     * Starts true so the first extractor gets one seek(position, this.position) call; it is then
     * cleared so later reopen passes do not seek again.
     */
    public boolean needsSeek;
    /**
     * This is volatile because cancelLoad writes it from another thread while load polls it; a
     * read already in progress is not interrupted.
     */
    public volatile boolean loadCanceled;
    public boolean seeked;
    public long contentLength;
    public DataSpec2 dataSpec;
    public long position;
    public SampleQueue sampleQueue;

    public ExtractingLoadable(
            ChunkMediaPeriod mediaPeriod,
            Uri uri,
            DataSource2 source,
            TaskHolder extractor,
            ChunkMediaPeriod listener,
            LoadGate condition) {
        this.mediaPeriod = mediaPeriod;
        this.uri = uri;
        this.dataSource = new TrackedDataSource(source);
        this.extractor = extractor;
        this.listener = listener;
        this.conditionVariable = condition;
        this.positionHolder = new PositionHolder();
        this.needsSeek = true;
        // -1 means the length stays unknown until open reports one.
        this.contentLength = -1L;
        this.dataSpec = new DataSpec2(uri, 0L, 0L, -1L, 14);
    }

    @Override
    public final void cancelLoad() {
        this.loadCanceled = true;
    }

    @Override
    public final void load()
            throws IOException, InterruptedException {
        try {
            int result = 0;
            // The outer loop reopens the source on each pass; a result of 1 is reset to 0 in the
            // finally block, so a restart request keeps it looping.
            while (result == 0 && !this.loadCanceled) {
                StreamInput input = null;
                try {
                    // read receives positionHolder, so after a pass it holds either the
                    // extractor's own value (result 1) or the input position saved in the finally
                    // block.
                    long position = this.positionHolder.position;
                    DataSpec2 dataSpec2 = new DataSpec2(this.uri, position, position, -1L, 14);
                    this.dataSpec = dataSpec2;
                    long openLength = this.dataSource.open(dataSpec2);
                    this.contentLength = openLength;
                    // open returns the bytes remaining from position, so the total is offset:
                    // position 1000 with open length 5000 gives contentLength 6000.
                    if (openLength != -1L) {
                        this.contentLength = openLength + position;
                    }
                    // Throws NullPointerException if the wrapped source reports no URI after
                    // opening.
                    this.dataSource.wrapped.getUri().getClass();
                    this.mediaPeriod.streamHeaders = StreamHeaders.parse(this.dataSource.wrapped.getResponseHeaders());
                    DataSource2 source = this.dataSource;
                    StreamHeaders headers = this.mediaPeriod.streamHeaders;
                    // When the headers carry an interval, reads go through IntervalDataSource and
                    // a metadata sample queue keyed on track 0 is created.
                    if (headers != null && headers.interval != -1) {
                        source = new IntervalDataSource(this.dataSource, headers.interval, this);
                        this.sampleQueue = this.mediaPeriod.createSampleQueue(new TrackKey(0, true));
                        this.sampleQueue.setFormat(ChunkMediaPeriod.METADATA_FORMAT);
                    }
                    input = new StreamInput(source, position, this.contentLength);
                    StreamExtractor streamExtractor = this.extractor.sniffStream(input, this.listener);
                    // streamMode is enabled whenever headers were parsed, even if they carry no
                    // interval.
                    if (this.mediaPeriod.streamHeaders != null && (streamExtractor instanceof FramedExtractor)) {
                        ((FramedExtractor) streamExtractor).streamMode = true;
                    }
                    if (this.needsSeek) {
                        streamExtractor.seek(position, this.position);
                        this.needsSeek = false;
                    }
                    // Position at which the loader last yielded to the media period
                    long checkpoint = position;
                    while (result == 0 && !this.loadCanceled) {
                        LoadGate gate = this.conditionVariable;
                        // Blocks while the gate is closed; wait releases the monitor so another
                        // thread can change the gate.
                        synchronized (gate) {
                            while (!gate.isOpen) {
                                gate.wait();
                            }
                        }
                        result = streamExtractor.read(input, this.positionHolder);
                        position = input.position;
                        // For example, with checkpoint 0 and checkIntervalBytes 1048576, passing
                        // byte 1048576 moves the checkpoint, closes the gate and posts the
                        // continue task, so the next iteration waits on the gate.
                        if (position > this.mediaPeriod.checkIntervalBytes + checkpoint) {
                            checkpoint = position;
                            this.conditionVariable.close();
                            ChunkMediaPeriod period = this.mediaPeriod;
                            period.handler.post(period.continueLoadingTask);
                        }
                    }
                } finally {
                    // Result 1 leaves positionHolder as the extractor set it and resets result so
                    // the outer loop reopens there; otherwise the input position is saved so a
                    // later load resumes where reading stopped.
                    if (result == 1) {
                        result = 0;
                    } else if (input != null) {
                        this.positionHolder.position = input.position;
                    }
                    // The source is closed on every exit from a pass, including exceptions, before
                    // any reopen.
                    UserAgentProvider.closeQuietly(this.dataSource);
                }
            }
        } catch (Throwable thrown) {
            // Rethrows any throwable unchanged, without wrapping, so checked exceptions pass
            // through the declared signature.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Erasure makes the cast unchecked, so the original throwable is thrown as is; the return type
     * only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
