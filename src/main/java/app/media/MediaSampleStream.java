/*
 * Exposes one track of the owning ChunkMediaPeriod as a sample stream, delegating reads, readiness
 * and skips to the period's sample queue at trackIndex. Read and skip first check
 * isReadSuppressed, then call onTrackRead, and call onNothingRead when nothing came back, so the
 * period sees per-track activity. Load errors come from the period's LoadRunner and its error
 * policy.
 */
package app.media;

import app.ui.CallbackHandler;

import decoder.SampleBuffer;

import java.io.IOException;

import upstream.LoadRunner;
import upstream.LoadTask;

public final class MediaSampleStream implements SampleStream2 {
    public final ChunkMediaPeriod mediaPeriod;
    public final int trackIndex;

    public MediaSampleStream(ChunkMediaPeriod mediaPeriod, int trackIndex) {
        this.mediaPeriod = mediaPeriod;
        this.trackIndex = trackIndex;
    }

    @Override
    public final int readData(CallbackHandler formatHolder, SampleBuffer decoderInput, boolean flag) {
        int result;
        ChunkMediaPeriod period = this.mediaPeriod;
        if (period.isReadSuppressed()) {
            // -3 is returned both when reads are suppressed and when the queue has nothing to
            // give.
            result = -3;
        } else {
            int i = this.trackIndex;
            period.onTrackRead(i);
            result =
                    period.sampleQueues[i].read(
                            formatHolder, decoderInput, flag, period.loadingFinished, period.seekPosition);
            if (result == -3) {
                period.onNothingRead(i);
            }
        }
        return result;
    }

    @Override
    public final boolean isReady() {
        ChunkMediaPeriod period = this.mediaPeriod;
        if (period.isReadSuppressed()) {
            return false;
        }
        // Once loading has finished the stream counts as ready even with no buffered samples, so
        // the caller can reach the end.
        return period.loadingFinished || period.sampleQueues[this.trackIndex].index.hasSamples();
    }

    @Override
    public final void maybeThrowError() {
        try {
            ChunkMediaPeriod period = this.mediaPeriod;
            int minRetryCount = period.errorPolicy.getMinRetryCount(period.dataType);
            LoadRunner loader = period.loader;
            IOException fatalError = (IOException) loader.fatalError;
            // A fatal loader error is rethrown regardless of retry counts.
            if (fatalError != null) {
                throw fatalError;
            }
            LoadTask task = (LoadTask) loader.currentTask;
            if (task != null) {
                // Integer.MIN_VALUE from the policy selects the task's default; with a threshold
                // of 3, the current error is thrown only from the fourth failure on.
                int threshold = minRetryCount == Integer.MIN_VALUE ? task.defaultRetryCount : minRetryCount;
                IOException currentError = task.currentError;
                if (currentError != null && task.errorCount > threshold) {
                    throw currentError;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final int skipData(long positionUs) {
        ChunkMediaPeriod period = this.mediaPeriod;
        if (period.isReadSuppressed()) {
            return 0;
        }
        int i = this.trackIndex;
        period.onTrackRead(i);
        SampleQueue queue = period.sampleQueues[i];
        int skipped = 0;
        // Past the last queued timestamp after loading finished, every remaining sample is dropped
        // at once by moving readIndex to writeIndex under the index lock; read 5 and write 12 skip
        // 7.
        if (period.loadingFinished && positionUs > queue.largestTimestamp()) {
            SampleIndex index = queue.index;
            synchronized (index) {
                int writeIndex = index.writeIndex;
                skipped = writeIndex - index.readIndex;
                index.readIndex = writeIndex;
            }
        } else {
            // advanceTo returning -1 counts as nothing skipped.
            int advanced = queue.advanceTo(positionUs, true);
            if (advanced != -1) {
                skipped = advanced;
            }
        }
        if (skipped == 0) {
            period.onNothingRead(i);
        }
        return skipped;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
