/*
 * Turns each incoming push message's data payload into a system notification for a catalog item.
 * onMessageReceived reads the poster, banner, id, season, episode, title and body keys and builds
 * two PendingIntents to InfoActivity: tapping the notification sends a clear_event action, and the
 * action button sends an open_movie action with an item URI. It then loads the images through
 * Glide synchronously and posts the notification under an id from a counter shared across the
 * process. A failed image load drops only the pictures; failures while building or posting are
 * reported through ErrorReporter.
 */
package watch.kino.messages;

import app.logging.LogHolder;
import reporting.ErrorReporter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import watch.kino.R;
import watch.kino.activity.InfoActivity;
import watch.kino.utility.ServerUrls;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Shared by every message handled in this process: incrementAndGet yields 1, 2, 3 and so on,
     * giving each notification and its PendingIntents their own id. The count starts over at 1 in
     * a new process, so ids repeat across restarts.
     */
    public static final AtomicInteger notificationCounter = new AtomicInteger(0);

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        LogHolder.log.d(remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            LogHolder.log.d(remoteMessage.getData());
        }

        if (remoteMessage.getData() != null) {
            LogHolder.log.d(remoteMessage.getData().get("body"));

            Map<String, String> data = remoteMessage.getData();
            String channelId = getString(R.string.default_notification_channel_id);
            // Create notification id
            int remoteMessageId = MyFirebaseMessagingService.notificationCounter.incrementAndGet();
            // Set default sound notification
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            String poster = data.get("poster");
            String banner = data.get("banner");
            String id = data.get("id");
            String season = data.get("season");
            String epizod = data.get("episode");
            String title = data.get("title");
            String body = data.get("body");

            Intent intent2 = new Intent(this, InfoActivity.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.putExtra("action", "open_movie");
            intent2.putExtra("event_id", remoteMessageId);
            // The deep link joins the base URL and the raw keys: id 42, season 1 and episode 3
            // give baseUrl + item/view/42/s1e3, and an absent key appears as the text null.
            intent2.setData(Uri.parse(ServerUrls.baseUrl() + "item/view/" + id + "/s" + season + "e" + epizod));
            // Both PendingIntents use remoteMessageId as their request code but stay separate,
            // because only this intent carries a data URI and PendingIntent matching compares
            // data. FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
            PendingIntent openPendingIntent = PendingIntent.getActivity(this, remoteMessageId, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Intent intent = new Intent(this, InfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("action", "clear_event");
            intent.putExtra("event_id", remoteMessageId);
            PendingIntent clearPendingIntent = PendingIntent.getActivity(this, remoteMessageId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            try {
                // The builder targets channelId; on Android O and later the channel is created
                // further down, before notify, because the platform needs it to exist for the
                // notification to show.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

                builder.setSmallIcon(R.drawable.ic_stat_new_releases_black)
                        .setContentTitle(title).setContentText(body)
                        .setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSound(defaultSoundUri)
                        .setContentIntent(clearPendingIntent)
                        .setStyle(new NotificationCompat.BigPictureStyle());

                // A missing or failing image is reported and leaves the pictures out; the
                // notification is still posted.
                try {
                    /*Image*/
                    RequestBuilder<Bitmap> ok1 = Glide.with(this).asBitmap().load(poster);
                    // submit() starts a background load, and get() then blocks this thread until
                    // the bitmap arrives or throws, which jumps to the catch below.
                    FutureTarget<Bitmap> future1 = ok1.submit();
                    builder.setLargeIcon(future1.get());

                    // Each setStyle replaces the previous style. If a later image load fails, the
                    // notification keeps this text style; if every load succeeds, the big-picture
                    // style set last wins.
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));

                    NotificationCompat.BigPictureStyle summBigStyle = new NotificationCompat.BigPictureStyle();
                    /*Image*/
                    RequestBuilder<Bitmap> ok2 = Glide.with(this).asBitmap().load(poster);
                    // The poster is requested a second time, this time for the large icon of the
                    // expanded view.
                    FutureTarget<Bitmap> future2 = ok2.submit();
                    summBigStyle.bigLargeIcon(future2.get());

                    /*Image*/
                    RequestBuilder<Bitmap> ok3 = Glide.with(this).asBitmap().load(banner);
                    FutureTarget<Bitmap> future3 = ok3.submit();
                    // The banner fills the expanded picture area.
                    summBigStyle.bigPicture(future3.get());
                    summBigStyle.setBigContentTitle(title);

                    builder.setStyle(summBigStyle);
                } catch (Exception e) {
                    ErrorReporter.reportException(e);
                }

                // Adds a button that fires openPendingIntent; its label is the escaped string
                // literal.
                builder.addAction(R.drawable.ic_open_in_browser_black, "\u041e\u0442\u043a\u0440\u044b\u0442\u044c", openPendingIntent);

                Notification noti = builder.build();
                // These flags are ORed into the built Notification after build(), adding vibration
                // to whatever defaults the builder already set.
                noti.defaults |= Notification.DEFAULT_VIBRATE;
                noti.flags |= Notification.FLAG_AUTO_CANCEL;

                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // Since android Oreo notification channel is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On O and later the channel's IMPORTANCE_HIGH governs how alerts behave, and
                    // the builder's priority no longer applies there.
                    NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
                    if (manager != null) {
                        manager.createNotificationChannel(channel);
                    }
                }

                if (manager != null) {
                    // Posting with an id that is already shown replaces that notification.
                    manager.notify(remoteMessageId, noti);
                }

            } catch (Exception e) {
                // Failures in building or posting the notification are reported and swallowed.
                ErrorReporter.reportException(e);
            }
        }
    }

    @Override
    public final void onNewToken(String token) {
        // Logs only a fixed message; the token string is not stored or forwarded here.
        LogHolder.log.d("new token received");
    }
}
