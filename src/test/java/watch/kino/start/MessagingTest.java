package watch.kino.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import watch.kino.messages.MyFirebaseMessagingService;

/** A data message becomes a notification with the item's poster and banner, an action that opens it, and a body tap that clears it; one without images is still posted. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "watch.kino.start.messaging_sandbox")
public class MessagingTest {

    /** Hands the message to the service and returns the notification it posted. */
    private static Notification deliver(RemoteMessage message) throws InterruptedException {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // FCM delivers messages on a background thread, where Glide may wait for the images.
        Thread delivery = new Thread(() -> service.onMessageReceived(message));
        delivery.start();
        delivery.join(30000);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void dataMessageIsPostedAsNotification() throws Exception {
        String url = Host.server();
        Notification posted = deliver(new RemoteMessage.Builder("app").addData("id", "101").addData("season", "1").addData("episode", "2").addData("title", "Северный ветер")
                .addData("body", "Новая серия").addData("poster", url + "img/poster/101/medium.png")
                .addData("banner", url + "img/poster/101/wide.png").build());
        assertEquals("Северный ветер", posted.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals(url + "item/view/101/s1e2", shadowOf(posted.actions[0].actionIntent).getSavedIntent().getDataString());
        // A tap on the notification's body clears the event.
        assertEquals("clear_event", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("action"));
    }

    @Test
    public void aMessageWithoutImagesIsStillPosted() throws Exception {
        Host.server();
        Notification posted = deliver(new RemoteMessage.Builder("app").addData("id", "101").addData("title", "Северный ветер").addData("body", "Новая серия").build());
        assertEquals("Новая серия", posted.extras.getString(Notification.EXTRA_TEXT));
    }
}
