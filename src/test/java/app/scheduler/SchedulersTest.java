/*
 * Checks the scheduler returned by Schedulers.getScheduler() on Robolectric's paused main looper,
 * whose clock moves only when idleFor is called. Runs are counted in an AtomicInteger, so a count
 * of zero after idling means the task never ran.
 */
package app.scheduler;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import io.reactivex.Scheduler;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The main-thread Rx scheduler: delays are kept, and a disposed worker drops its queued tasks. */
@RunWith(RobolectricTestRunner.class)
public class SchedulersTest {

    @Test
    public void delayedTaskWaitsForItsDelay() {
        AtomicInteger runs = new AtomicInteger();
        Schedulers.getScheduler().scheduleDirect(runs::incrementAndGet, 5, TimeUnit.SECONDS);

        // After 1 s of a 5 s delay the task must not have run yet. The next 5 s bring the clock to
        // 6 s, which is past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, runs.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, runs.get());
    }

    @Test
    public void disposedWorkerDropsQueuedTasks() {
        AtomicInteger runs = new AtomicInteger();
        Scheduler.Worker worker = Schedulers.getScheduler().createWorker();
        worker.schedule(runs::incrementAndGet, 1, TimeUnit.SECONDS);
        // The worker is disposed before the looper runs, so its queued 1 s task is dropped. Idling
        // for 2 s, past the task's due time, shows that it never fires.
        worker.dispose();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, runs.get());
    }
}
