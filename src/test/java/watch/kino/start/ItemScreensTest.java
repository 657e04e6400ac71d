package watch.kino.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import watch.kino.App;
import watch.kino.R;
import watch.kino.activity.InfoActivity;

/**
 * The item screens: Info opened with the "video_id" its callers put, and the episode and video
 * screens opened from Info's episodes button, show what the stand-in server holds for the item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "watch.kino.start.items_sandbox", shadows = HostPaint.class)
public class ItemScreensTest {

    @Before
    public void signIn() throws Exception {
        Host.signIn();
    }

    private static Activity info(int id) throws Exception {
        return Host.open(new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("video_id", id));
    }

    private static boolean shows(Activity screen, String... texts) {
        return Host.runUntil(() -> {
            List<String> shown = Host.texts(screen);
            for (String text : texts) {
                if (shown.stream().noneMatch(t -> t.contains(text))) return false;
            }
            return true;
        }, 15000);
    }

    /** Taps Info's episodes button, as a person would, and opens the screen it starts. */
    private static Activity episodesOf(int id, String title) throws Exception {
        Activity screen = info(id);
        assertTrue(shows(screen, title));
        screen.findViewById(R.id.button_episodes).performClick();
        return Host.open(Host.next(screen, 5000));
    }

    @Test
    public void infoShowsTheItem() throws Exception {
        Activity screen = info(101);
        assertTrue(Host.texts(screen).toString(), shows(screen, "Северный ветер", "North Wind", "12+", "7.4", "Олег Морозов",
                "Метеоролог с далёкой станции ищет пропавшую экспедицию.", "Драма", "Сад над морем", "Отзывы", "Фильмы о дороге домой"));
    }

    @Test
    public void episodesOfASerialShowItsSeasons() throws Exception {
        Activity screen = episodesOf(201, "Тихая гавань");
        assertTrue(Host.texts(screen).toString(), shows(screen, "Сезон 1", "Сезон 2", "Маяк"));
    }

    @Test
    public void episodesOfAMovieInPartsShowItsParts() throws Exception {
        Activity screen = episodesOf(104, "Звёздный путь к дому");
        assertTrue(Host.texts(screen).toString(), shows(screen, "Серий: 2", "Часть 1"));
    }

    @Test
    public void subscribingOnInfoSubscribesOnTheServer() throws Exception {
        Activity screen = info(202);
        assertTrue(shows(screen, "Реки Севера"));
        screen.findViewById(R.id.button_subscribe).performClick();
        Host.run(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(() -> {
            try {
                return App.getApiService().getItemDetails(202).execute().body().getItem().isSubscribed();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }, 10000));
    }
}
