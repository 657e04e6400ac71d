/*
 * Opens InfoActivity with a "video_id" extra, or the screen its episodes button starts, and checks
 * the shown texts against the item data on the server, polling because replies arrive while Host
 * runs the looper. Button tests press controls the way a person finds them, by their shown label,
 * and then check the effect on the server, the toast or dialog shown, or the next screen started.
 * The TV variant changes the UI mode through the UiModeManager shadow before building the screen,
 * and that mode stays in effect for the rest of the test.
 */
package watch.kino.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import watch.kino.App;
import watch.kino.R;
import watch.kino.activity.InfoActivity;
import watch.kino.activity.PlayerActivity;

/**
 * The item screens: Info opened with the "video_id" its callers put, and the episode and video
 * screens opened from Info's episodes button, show what the stand-in server holds for the item;
 * Info's buttons do what they say.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "watch.kino.start.items_sandbox", shadows = HostPaint.class)
public class ItemScreensTest {

    @Before
    public void signIn() throws Exception {
        Host.signIn();
    }

    private static Activity info(int id) throws Exception {
        // Every caller of InfoActivity is expected to pass the item id under this extra key.
        return Host.open(new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("video_id", id));
    }

    private static boolean shows(Activity screen, String... texts) {
        return Host.runUntil(() -> {
            List<String> shown = Host.texts(screen);
            for (String text : texts) {
                // Each expected text only has to be part of some shown text, since values such as
                // the rating or age limit may sit inside longer labels.
                if (shown.stream().noneMatch(t -> t.contains(text))) return false;
            }
            return true;
        }, 15000);
    }

    /** Info as a TV shows it (activity_info_tv): the app picks the layout by the UI mode. */
    private static Activity tvInfo(int id, String title) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Must be set before the activity is built, because the layout is chosen when the screen
        // is created.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Activity screen = info(id);
        assertTrue(shows(screen, title));
        return screen;
    }

    /** The shown control whose text is the label, as a person finds it. */
    private static View labelled(View view, String label) {
        // Depth-first search in layout order: the first shown TextView whose text equals the label
        // exactly wins, and hidden subtrees are skipped.
        if (!view.isShown()) return null;
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = labelled(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(Activity screen, String label) {
        View control = labelled(screen.getWindow().getDecorView(), label);
        // If no shown control has the label, the message lists everything the screen shows.
        assertTrue(label + " in " + Host.texts(screen), control != null);
        control.performClick();
    }

    private static int rating(int id) {
        try {
            // Reads the rating straight from the server rather than the screen; IOException is
            // wrapped so the call works inside runUntil's lambda.
            return App.getApiService().getItemDetails(id).execute().body().getItem().getRating();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean toast(String text) {
        // Polls the latest toast's text for up to 10 s.
        return Host.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    private static String dialogTitle() {
        // Waits 300 ms for the dialog to show, reads its title from the alertTitle view, then
        // dismisses it so the next click's dialog becomes the latest.
        Host.run(300);
        String title = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
        ShadowDialog.getLatestDialog().dismiss();
        return title;
    }

    /** Taps Info's episodes button, as a person would, and opens the screen it starts. */
    private static Activity episodesOf(int id, String title) throws Exception {
        Activity screen = info(id);
        assertTrue(shows(screen, title));
        // Clicks the button like a person; the screen it starts must be requested within 5 s.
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
        // Lets the confirmation dialog appear before its positive button is pressed.
        Host.run(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Checks the server's item rather than the screen, so the test passes only once the
        // subscription has reached the server.
        assertTrue(Host.runUntil(() -> {
            try {
                return App.getApiService().getItemDetails(202).execute().body().getItem().isSubscribed();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }, 10000));
    }

    @Test
    public void likeOnTheTvScreenRecordsALike() throws Exception {
        int before = rating(104);
        click(tvInfo(104, "Звёздный путь к дому"), "Нравится");
        // The like must raise the server's rating by exactly one, for example from 12 to 13.
        assertTrue(Host.runUntil(() -> rating(104) == before + 1, 10000));
    }

    @Test
    public void anAcceptedVoteIsConfirmedAndARepeatedOneSaysSo() throws Exception {
        // The same item is voted on twice with the same button, so the second vote must meet the
        // server's record of the first.
        click(tvInfo(102, "Последний рейс"), "Не нравится");
        assertTrue(toast("Голос учтён"));
        click(tvInfo(102, "Последний рейс"), "Не нравится");
        assertTrue(toast("Вы уже голосовали"));
    }

    @Test
    public void infoButtonsNameWhatTheyDo() throws Exception {
        Activity screen = info(104);
        assertTrue(shows(screen, "Звёздный путь к дому"));
        click(screen, "Просмотрено");
        assertEquals("Изменение статуса просмотра", dialogTitle());
        click(screen, "Скачать");
        assertEquals("Скачать", dialogTitle());
        click(screen, "Трейлер");
        // Only the started intent's class is checked; the player screen is not opened.
        assertEquals(PlayerActivity.class.getName(), Host.next(screen, 5000).getComponent().getClassName());
    }
}
