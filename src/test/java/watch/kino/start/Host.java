/*
 * Test harness that drives the app under Robolectric. server starts one CatalogueServer per JVM,
 * publishes its address in a system property and lets Retrofit choose its Android platform; all of
 * this must happen before the app's network classes load. signIn goes through the device-code flow
 * against that server and stores the tokens in the app's repository. run and runUntil advance the
 * main looper in real time and start any services screens asked for, which is the only way network
 * replies and service work reach a screen; next, open and launch follow screens from one to the
 * next, and texts reads what a screen shows. Service controllers are held in a static map across
 * tests.
 */
package watch.kino.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import app.network.ApiClientFactory;
import stubserver.CatalogueServer;
import watch.kino.App;
import watch.kino.R;
import watch.kino.api.OathInterface;
import watch.kino.model.DeviceCodeResponse;
import watch.kino.model.PlaybackSession;
import watch.kino.model.TokenResponse;

/**
 * The host's part under Robolectric: starts the stand-in catalogue server (stubs/server), starts
 * LaunchActivity as the launcher would, starts the services and activities the screens ask for,
 * and reads what a screen shows.
 */
public final class Host {
    private Host() {
    }

    /** Signs in through the app's own device flow, as ActivationService stores the tokens. */
    public static void signIn() throws Exception {
        // server comes first so that kino.api.url is set and Retrofit's platform chosen before
        // ApiClientFactory touches the network classes.
        server();
        OathInterface api = ApiClientFactory.getApi();
        DeviceCodeResponse code = api.getDeviceCode().execute().body();
        // The code has to be confirmed at the verification address before the token request, or
        // the server has no confirmed code to issue a token for.
        confirm(code.getVerificationUri(), code.getUserCode());
        // The last argument is the current time in whole seconds.
        TokenResponse token = api.getDeviceToken(code.getCode(), "test", System.currentTimeMillis() / 1000L).execute().body();
        Application app = RuntimeEnvironment.getApplication();
        // The repository object keeps the access token as its title, the refresh token as its url
        // and the expiry as its position in epoch milliseconds; an expiresIn of 3600 gives now
        // plus 3,600,000 ms.
        PlaybackSession account = App.getRepository(app);
        account.setTitle(token.getAccessToken());
        account.setUrl(token.getRefreshToken());
        account.setPosition(System.currentTimeMillis() + token.getExpiresIn() * 1000L);
        // Called after all three values are set on the account.
        account.stop(app);
    }

    /**
     * One stand-in per JVM; the app reads its address from the kino.api.url setting, which must be
     * set before the network classes load.
     */
    static synchronized String server() throws IOException {
        // Called on every use but cheap; it only matters the first time Retrofit's builder is
        // created in a sandbox.
        androidRetrofit();
        String url = System.getProperty("kino.api.url");
        // System properties are JVM-wide, so a later call, even from another test class's sandbox,
        // finds the address and reuses the running server.
        if (url == null) {
            // Set only when absent, so a value given to the test JVM is kept.
            if (System.getProperty("stub.interval") == null) System.setProperty("stub.interval", "1");
            url = CatalogueServer.start(0).baseUrl();
            System.setProperty("kino.api.url", url);
        }
        return url;
    }

    /**
     * On a device Retrofit sees the Dalvik VM and answers callbacks on the main thread; Robolectric's
     * JVM names no Dalvik, so the host names it while Retrofit picks its platform (OkHttp keeps the
     * JVM one). This works where Retrofit is not loaded yet: the start runs in its own sandbox.
     */
    private static void androidRetrofit() {
        String vm = System.getProperty("java.vm.name");
        // The real name is saved first and restored in finally, so everything after the builder's
        // creation still sees the JVM's own name.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    static final String LAUNCH = "watch.kino.activity.LaunchActivity";
    static final String ACTIVATE = "watch.kino.activity.ActivateActivity";
    static final String CATALOGUE = "watch.kino.activity.RootActivity";

    /** Screens are named, not referenced, so this compiles while they are not yet in the build. */
    static boolean inBuild(String className) {
        try {
            // Loads and initializes the class through this sandbox's class loader, so false means
            // the class is not on the test classpath.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The titles of the catalogue items the stand-in serves. */
    static List<String> serverTitles() throws IOException {
        List<String> titles = new ArrayList<>();
        // Reads the same data file the server serves, so the expected titles always match what the
        // server returns; an item without a title field makes this throw.
        String json = new String(java.nio.file.Files.readAllBytes(CatalogueServer.defaultDataFile()), StandardCharsets.UTF_8);
        for (com.google.gson.JsonElement item : com.google.gson.JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("items")) {
            titles.add(item.getAsJsonObject().get("title").getAsString());
        }
        return titles;
    }

    static Activity launch() throws ClassNotFoundException {
        // Starts LaunchActivity by class name with MAIN and LAUNCHER, the intent a launcher sends.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LAUNCH);
        return open(intent);
    }

    /** Runs the main looper (and its clock) for about ms of real time, so network replies land. */
    static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Each pass advances the paused looper's clock by 50 ms and runs what falls due, then
            // starts services those tasks asked for; with at least 10 ms of real sleep per pass,
            // the looper clock can run up to five times ahead of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            startServices();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and stops running early, so the caller sees the
                // interruption.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs until the condition holds or the time is up; returns whether it held. */
    static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Checked before each 50 ms run, so a condition already true costs no time.
            if (condition.getAsBoolean()) return true;
            run(50);
        }
        // One last check after the deadline counts a condition that became true during the final
        // run.
        return condition.getAsBoolean();
    }

    /** Runs until what the screen shows has not changed for 1.5 s, or the time is up. */
    static void settle(Activity activity, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // Example: texts that change at 2 s and then stay the same end the wait at about 3.5 s,
        // unless timeoutMs is reached first.
        List<String> last = texts(activity);
        long since = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - since < 1500) {
            run(100);
            List<String> now = texts(activity);
            if (!now.equals(last)) {
                last = now;
                since = System.currentTimeMillis();
            }
        }
    }

    /**
     * Keyed by service class name; entries outlive a single test and are checked against the
     * current application before reuse.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** The system's part for services: each one a screen starts is created, given its intents while it runs, and destroyed once it stops itself. */
    @SuppressWarnings("unchecked")
    static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains every start request queued since the last pass, in the order they were made.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> running = services.get(cls.getName());
                // An entry made under another test's application belongs to an application that is
                // no longer current, so a new instance is created.
                boolean gone = running == null || running.get().getApplication() != app;
                // A service that stopped itself is destroyed and replaced by a new instance for
                // the next start request.
                if (!gone && shadowOf(running.get()).isStoppedBySelf()) {
                    running.destroy();
                    gone = true;
                }
                if (gone) {
                    running = Robolectric.buildService(cls, intent).create();
                    services.put(cls.getName(), running);
                }
                // Every start request is delivered with flags 0 and start id 1.
                running.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent, or null. */
    static Intent next(Activity activity, long timeoutMs) {
        Intent[] found = new Intent[1];
        runUntil(() -> {
            // Each check takes the queued intent off its queue; the activity's own starts are read
            // first, then those made through the application context.
            Intent i = shadowOf(activity).getNextStartedActivity();
            if (i == null) i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            found[0] = i;
            return i != null;
        }, timeoutMs);
        return found[0];
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Set before every screen is built so that any screen sending the device id has one.
        giveDeviceId();
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A device has an id from its first start (screens send it with the update check); Robolectric's has none until set. */
    static void giveDeviceId() {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (android.provider.Settings.Secure.getString(resolver, android.provider.Settings.Secure.ANDROID_ID) == null) {
            // Only written when no id exists, so an id set earlier stays unchanged.
            android.provider.Settings.Secure.putString(resolver, android.provider.Settings.Secure.ANDROID_ID, "0000000000000001");
        }
    }

    /** The texts of the shown TextViews, in layout order. */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Titles carry word joiners, no-break spaces and hyphens (PosterAdapter2): read as plain text.
            String plain = text == null ? "" : text.toString().replace("\u2060", "").replace('\u00a0', ' ').replace('\u2011', '-').trim();
            // Texts that are empty after trimming are left out of the list.
            if (plain.length() > 0) out.add(plain);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A missing or hidden view reads as empty, so callers can wait for a non-empty value to
        // know the view is shown.
        return view == null || !view.isShown() ? "" : view.getText().toString();
    }

    /** Reads the address and code the activation screen shows, once it shows them, and confirms the code there. */
    static String confirmShownCode(Activity activation) throws IOException {
        // Returns a message instead of throwing so the caller's assertion shows what happened; a
        // successful run reads like "code X at Y: HTTP 200".
        if (!runUntil(() -> !text(activation, R.id.activate_code).isEmpty(), 30000)) return "no code shown";
        String url = text(activation, R.id.activate_url);
        String code = text(activation, R.id.activate_code);
        return "code " + code + " at " + url + ": HTTP " + confirm(url, code);
    }

    /** What a person does on the site: opens the address the screen shows and confirms the code. */
    static int confirm(String verificationUrl, String userCode) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(verificationUrl).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // The body is a form with one field, code, holding the URL-encoded user code.
            out.write(("code=" + URLEncoder.encode(userCode, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Sends the request and returns the status; error statuses come back as numbers rather
        // than exceptions.
        int code = c.getResponseCode();
        c.disconnect();
        return code;
    }
}
