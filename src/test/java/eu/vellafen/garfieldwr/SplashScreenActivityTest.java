/*
 * Robolectric tests of the splash screen. They cover the logo sequence and the handover to the
 * game, the shortcut when a game is already running, what the splash hands the native engine, and
 * how the server's time sets the remaining time. A loopback HTTP server, started once for the
 * class, answers every path with the static body, and the timesource.url property points the
 * splash at it. ShadowEngine records the native calls, and awaitTasks waits for the background
 * work before results are checked.
 */
package eu.vellafen.garfieldwr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private static HttpServer server;
    private static String body;

    @BeforeClass
    public static void startTimeServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // body is read on each request, so a test can change the answer between fetches.
                byte[] bytes = body.getBytes("US-ASCII");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("timesource.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/A8TD4ZZ453/gettime.php");
    }

    @AfterClass
    public static void stopTimeServer() {
        server.stop(0);
    }

    @Before
    public void reset() {
        // No live game, so each splash does the full set-up rather than just bringing the game
        // forward.
        GarfieldWR.instance = null;
        GarfieldWR.timeStamp = 0;
        body = "50000";
        // Fixes the language so the id handed to the engine is the same in every test.
        Locale.setDefault(Locale.ENGLISH);
    }

    /** Waits for the splash's AsyncTasks, which run one after another. */
    private static void awaitTasks() throws Exception {
        FutureTask<Void> last = new FutureTask<Void>(new Runnable() { public void run() {} }, null);
        // The serial executor runs tasks one at a time in submission order, so this empty task
        // ends only after every task queued before it; get blocks until then.
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get();
    }

    @Test
    public void launchShowsTheThreeLogosThenStartsTheGame() throws Exception {
        long start = System.currentTimeMillis();
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        assertTrue(splash.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        ImageView logo = (ImageView) splash.findViewById(R.id.logo);
        List<Integer> shown = new ArrayList<Integer>();
        Intent next;
        while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (logo.getDrawable() != null) {
                int id = shadowOf(logo.getDrawable()).getCreatedFromResId();
                // Records a drawable only when it differs from the last one, so shown lists each
                // logo once, in the order it appeared.
                if (shown.isEmpty() || shown.get(shown.size() - 1) != id) shown.add(id);
            }
        }
        assertEquals(Arrays.asList(R.drawable.bandai_namco, R.drawable.anuman, R.drawable.drarerel), shown);
        // The three logos take at least 5.9 s in all.
        assertTrue(System.currentTimeMillis() - start >= 5900);
        assertEquals(GarfieldWR.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void relaunchWhileTheGameLivesBringsItToTheFront() {
        // An activity that is only built, never created, is enough for the splash to see a live
        // game.
        GarfieldWR.instance = Robolectric.buildActivity(GarfieldWR.class).get();
        GarfieldWR.remainingTime = 5;
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GarfieldWR.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly this one: the existing game is moved to the front, not started
        // again.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
        assertTrue(splash.isFinishing());
        // no second set-up
        assertEquals(5, GarfieldWR.remainingTime);
    }

    /** Records what the splash hands the engine. */
    @Implements(SplashScreenActivity.class)
    public static class ShadowEngine extends ShadowActivity {
        /**
         * Shared by every splash the test creates, so it is cleared before each one.
         */
        static final List<Object> calls = new ArrayList<Object>();

        @Implementation
        protected static void initPathDirectory(String path) { calls.add(path); }

        @Implementation
        protected static void nativeassetmanager(android.content.res.AssetManager assets) { calls.add(assets); }

        @Implementation
        protected static void nativedevicelanguage(int id) { calls.add(id); }

        @Implementation
        protected static void initGame() { calls.add("initGame"); }
    }

    /**
     * The app's package must be instrumented for the shadow to replace the splash's own static
     * methods.
     */
    @Test
    @Config(instrumentedPackages = "eu.vellafen.garfieldwr", shadows = ShadowEngine.class)
    public void engineSetUpGetsPathAssetsAndLanguageBeforeInitGame() throws Exception {
        String[] languages = {"fr", "zh", "ja"};
        // Engine language ids expected for each locale: French 1, Chinese 7, Japanese 0.
        int[] ids = {1, 7, 0};
        for (int i = 0; i < languages.length; i++) {
            ShadowEngine.calls.clear();
            Locale.setDefault(new Locale(languages[i]));
            SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
            awaitTasks();
            // Order matters: first the path of sound.tmp in the files directory, then the asset
            // manager, then the language id, with initGame last.
            assertEquals(Arrays.<Object>asList(splash.getFilesDir().getPath() + "/sound.tmp", splash.getAssets(), ids[i], "initGame"), ShadowEngine.calls);
        }
    }

    @Test
    public void onlineTheServersTimeSetsTheRemainingTime() throws Exception {
        Robolectric.setupActivity(SplashScreenActivity.class);
        awaitTasks();
        assertEquals(50000, GarfieldWR.timeStamp);
        // For example, a local stamp of 60000 would give 86400 + 60000 - 50000 = 96400.
        assertEquals(86400 + GarfieldWR.getTimeStampLocal() - 50000, GarfieldWR.remainingTime);

        // a body that isn't a number leaves the stamp as it was
        body = "not a number";
        assertEquals(50000, SplashScreenActivity.createtimestamp());
        assertEquals(50000, GarfieldWR.timeStamp);
    }

    @Test
    public void offlineTheRemainingTimeStaysUnknown() throws Exception {
        // Clearing the active network is enough for the splash to treat itself as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.setupActivity(SplashScreenActivity.class);
        awaitTasks();
        assertEquals(-1, SplashScreenActivity.createtimestamp());
        assertEquals(-1, GarfieldWR.remainingTime);
    }
}
