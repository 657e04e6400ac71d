/*
 * Keeps a local copy of the user's watch history, and runs at most about once per ten-hour window.
 * enqueueSync reads the "last_sync" time from the "history_sync" preferences and, if enough time
 * has passed, queues a one-time job that needs a network connection. doWork fetches the first
 * history page for movies and for serials. It ranks the items by the latest known watch time from
 * two local sources, saves the ranked list, and pre-caches details for up to six top items. doWork
 * writes "last_sync" only after a run completes, and that timestamp is what throttles later
 * enqueueSync calls.
 */
package watch.kino.utility;

import app.logging.DebugLog;

import app.listeners.HistoryComparator;

import retrofit2.Response;

import app.tv.WatchNextHelper;

import app.util.AppUtils;

import app.util.RecentListCache;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.logging.LogHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import watch.kino.App;
import watch.kino.api.ApiInterface;
import watch.kino.model.ItemResponse;
import watch.kino.model.MediaItem3;
import watch.kino.model.PagedResponse;
import watch.kino.model.PlaybackSession;

public class HistorySyncWorker extends Worker {
   public static final int MAX_WORKS_PER_RUN;
   /**
    * Ten hours, which is 36,000,000 ms. This is the same span as the literal used further down to
    * decide whether cached details are still fresh.
    */
   public static final long SYNC_INTERVAL_MILLIS;

   static {
      MAX_WORKS_PER_RUN = 0;
      SYNC_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(10L);
   }

   public HistorySyncWorker(@NonNull Context context, @NonNull WorkerParameters parameters) {
      super(context, parameters);
   }

   public static void enqueueSync(Context context) {
      // A missing "last_sync" reads as 0, so the elapsed time is the whole epoch time and the
      // first call always schedules. If the last sync was three hours ago, the method returns
      // without scheduling.
      if (System.currentTimeMillis() - context.getSharedPreferences("history_sync", 0).getLong("last_sync", 0L) < SYNC_INTERVAL_MILLIS) {
         return;
      }

      try {
         Constraints constraints = (new Constraints.Builder()).setRequiredNetworkType(NetworkType.CONNECTED).build();
         OneTimeWorkRequest request = (new androidx.work.OneTimeWorkRequest.Builder(HistorySyncWorker.class)).setConstraints(constraints).build();
         // REPLACE cancels any pending or running job with this unique name and puts this one in
         // its place, so at most one sync is queued at a time.
         WorkManager.getInstance(context).enqueueUniqueWork("HISTORY_CACHE_SYNC_ONETIME", ExistingWorkPolicy.REPLACE, request);
      } catch (Exception e) {
         Object[] args = new Object[0];
         LogHolder.debugLog.getClass();
         DebugLog.log(args);
      }
   }

   @Override
   public final Result doWork() {
      Context context = this.getApplicationContext();
      PlaybackSession session = App.getRepository(context);
      // With no session or an empty title, the job ends as success without any network work.
      // last_sync is left unchanged, so the next enqueueSync schedules again.
      if (session != null && !TextUtils.isEmpty(session.getTitle())) {
         ApiInterface api = App.getApiService();
         if (api == null) {
            return Result.success();
         } else {
            try {
               PagedResponse movies = null;
               try {
                  // Each category is fetched in its own try block. If one fails it stays null, and
                  // the other category still contributes its items.
                  if (api.getHistory("movies", 1) != null) {
                     movies = (PagedResponse) api.getHistory("movies", 1).blockingFirst();
                  }
               } catch (Exception e) {
                  Object[] args = new Object[0];
                  LogHolder.debugLog.getClass();
                  DebugLog.log(args);
               }

               PagedResponse serials = null;
               try {
                  if (api.getHistory("serials", 1) != null) {
                     serials = (PagedResponse) api.getHistory("serials", 1).blockingFirst();
                  }
               } catch (Exception e) {
                  Object[] args = new Object[0];
                  LogHolder.debugLog.getClass();
                  DebugLog.log(args);
               }

               // Serials go in before movies. Collections.sort is stable, so items the comparator
               // treats as equal keep this serials-then-movies order.
               ArrayList items = new ArrayList();
               if (serials != null && serials.getItems() != null) {
                  items.addAll(serials.getItems());
               }

               if (movies != null && movies.getItems() != null) {
                  items.addAll(movies.getItems());
               }

               // When both pages are empty, the cache and the detail fetches are skipped, but
               // last_sync is still updated below.
               if (!items.isEmpty()) {
                  HashMap engagementTimes = WatchNextHelper.loadLastEngagementTimes(context);
                  HashMap lastWatched = new HashMap();

                  for (MediaItem3 item : (ArrayList<MediaItem3>) items) {
                     Integer id = item.getId();
                     if (id != null) {
                        Long engagedAt = (Long) engagementTimes.get(id);
                        int itemId = id;
                        // Each id gets the larger of its "last_watched" preference (keyed by the
                        // id as a string) and its engagement time, with 0 for any missing value.
                        // For example, a preference of 1000 and an engagement time of 2500 give
                        // 2500.
                        lastWatched.put(id, Math.max(context.getApplicationContext().getSharedPreferences("last_watched", 0).getLong(String.valueOf(itemId), 0L), engagedAt != null ? engagedAt : 0L));
                     }
                  }

                  // Both the saved list and the six-item detail window take their order from this
                  // sort, which uses the per-id times built above.
                  Collections.sort(items, new HistoryComparator(lastWatched, 1));
                  RecentListCache.saveRecentList(context, items);
                  // The window is the first six positions. An item skipped for a null or
                  // non-positive id, or for fresh cached details, still uses up one of those
                  // positions.
                  int limit = Math.min(6, items.size());
                  boolean fetched = false;

                  for (int i = 0; i < limit; ++i) {
                     Integer id = ((MediaItem3) items.get(i)).getId();
                     if (id == null || id <= 0) {
                        continue;
                     }

                     File detailsFile = AppUtils.getItemDetailsFile(context, id);
                     // Cached details younger than 10 hours are still fresh
                     boolean fresh = detailsFile.exists() && System.currentTimeMillis() - detailsFile.lastModified() < 36000000L;
                     if (fresh) {
                        continue;
                     }

                     // Space out consecutive detail requests
                     if (fetched) {
                        try {
                           // The five-second pause happens only after an earlier request in this
                           // run. Skipped items never cause a wait.
                           Thread.sleep(5000L);
                        } catch (InterruptedException e) {
                           // The interrupt flag is restored, and the job returns retry without
                           // writing last_sync.
                           Thread.currentThread().interrupt();
                           return Result.retry();
                        }
                     }

                     // This is checked before each request, so a cancelled job stops between
                     // fetches and will run again later.
                     if (this.isStopped()) {
                        return Result.retry();
                     }

                     try {
                        // This is a blocking call on the worker thread. A failed response or an
                        // empty body is simply not cached, and an exception is logged with the id.
                        // In every case fetched becomes true, so the next request waits.
                        Response response = api.getItemDetails(id).execute();
                        if (response.raw().isSuccessful() && response.body() != null && ((ItemResponse) response.body()).getItem() != null) {
                           AppUtils.cacheItemDetails(context, ((ItemResponse) response.body()).getItem());
                        }
                     } catch (Exception e) {
                        Object[] args = new Object[]{id};
                        LogHolder.debugLog.getClass();
                        DebugLog.log(args);
                     }

                     fetched = true;
                  }
               }

               // Reached only when the run completes; apply() writes the preference
               // asynchronously.
               context.getSharedPreferences("history_sync", 0).edit().putLong("last_sync", System.currentTimeMillis()).apply();
               return Result.success();
            } catch (Exception e) {
               Object[] args = new Object[0];
               LogHolder.debugLog.getClass();
               DebugLog.log(args);
               return Result.retry();
            }
         }
      } else {
         return Result.success();
      }
   }
}
