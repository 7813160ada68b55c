/*
 * Shows a series of logo images at a fixed interval, then opens the GarfieldWR activity.
 * Meanwhile, two background tasks prepare native game state and fetch a time stamp over HTTP. If
 * GarfieldWR.instance already exists, the activity brings it forward and finishes without doing
 * any of this. The setup task gives native code a sound file path, the asset manager and a
 * language code. The second task stores the fetched time in GarfieldWR.timeStamp and derives
 * GarfieldWR.remainingTime from a locally stored stamp. The logo timer runs on its own thread but
 * changes images on the UI thread.
 */
package eu.vellafen.garfieldwr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class SplashScreenActivity extends Activity {
	
	static{
		System.loadLibrary("glnativegame");
	}

	/**
	 * Milliseconds between timer ticks. With three images, ticks at 0, 2 and 4 s show them, and
	 * the tick at 6 s opens the next activity.
	 */
	private static final long SPLASHTIME = 2000;
	private Timer timer;
	private final int[] images = {R.drawable.bandai_namco, R.drawable.anuman, R.drawable.drarerel};
	private int imgCounter = 0;
	private ImageView img;
	private Animation animation = null;
    private static SplashScreenActivity SplashInstance;
    /**
     * Start time from elapsedRealtime, used only to log elapsed seconds.
     */
    public static double timerT = 0;

    private static native void initGame();
    private static native void initPathDirectory(String path);
    private static native void nativedevicelanguage(int id);
    private static native void nativeassetmanager(AssetManager assetManager);
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (GarfieldWR.instance != null)
        {
            Intent main = new Intent(this,GarfieldWR.class);
            // Brings the running activity to the front instead of creating another.
            main.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(main);
            finish();
        }
        else
        {
            // isOnline is static and reaches the connectivity service through this instance, so it
            // must be set before timeStampTask runs.
            SplashScreenActivity.SplashInstance = this;
            SplashScreenActivity.timerT = SystemClock.elapsedRealtime();

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.activity_splash_screen);

            this.animation = AnimationUtils.loadAnimation(this.getBaseContext(), android.R.anim.fade_in);
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            AsyncTask<Void, Void, Void> setupTask = new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... nothing) {
                    // The path lies inside the app's private files directory.
                    initPathDirectory(getFilesDir().getPath() + "/sound.tmp");
                    nativeassetmanager(getAssets());

                    // language mapping
                    int lang = 0;

                    // Only the listed language codes change lang; any other, such as "ja", keeps
                    // 0, the same as "en".
                    String current = Locale.getDefault().getLanguage();

                    if (current.equals("en")) lang = 0;
                    if (current.equals("fr")) lang = 1;
                    if (current.equals("es")) lang = 2;
                    if (current.equals("it")) lang = 3;
                    if (current.equals("de")) lang = 4;
                    if (current.equals("ru")) lang = 5;
                    if (current.equals("pt")) lang = 6;
                    if (current.equals("zh")) lang = 7;

                    nativedevicelanguage(lang);

                    initGame();

                    return null;
                }
            };

            setupTask.execute();

            // -1 marks the remaining time as unknown. It stays -1 when offline, when the fetch
            // fails, or when the stamp is not positive.
            GarfieldWR.remainingTime = -1;

            AsyncTask<Void, Void, Void> timeStampTask = new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... nothing) {
                    SplashScreenActivity.createtimestamp();

                    if (GarfieldWR.timeStamp > 0) {
                        Log.i("STAMP", GarfieldWR.timeStamp + " ms");

                        GarfieldWR.sendTimeStamp(GarfieldWR.timeStamp);
                        GarfieldWR.sendTimeStamp(GarfieldWR.timeStamp);

                        long old = GarfieldWR.getTimeStampLocal();

                        // For example, old = 1000 and timeStamp = 50000 give 86400 + 1000 - 50000
                        // = 37400.
                        GarfieldWR.remainingTime = 86400 + old - GarfieldWR.timeStamp;

                        Log.i("STAMP", GarfieldWR.remainingTime + "\t" + "OLD\t" + old);
                    }

                    return null;
                }
            };

            // With the default serial executor, timeStampTask starts only after setupTask has
            // finished.
            timeStampTask.execute();

            img = findViewById(R.id.logo);

            timer = new Timer();

            TimerTask logoTask = new TimerTask() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            System.out.println("TIMER : " + ((SystemClock.elapsedRealtime() - SplashScreenActivity.timerT) / 1000.0));

                            // The counter reaches images.length one interval after the last image
                            // appears.
                            if (imgCounter >= images.length) {
                                timer.cancel();

                                Intent intent = new Intent(SplashScreenActivity.this, GarfieldWR.class);
                                startActivity(intent);
                                finish();

                                System.out.println("TIMER FINISH : " + ((SystemClock.elapsedRealtime() - SplashScreenActivity.timerT) / 1000.0));
                            } else {
                                // Restarts the fade-in for each new image.
                                img.setAnimation(animation);
                                animation.start();

                                img.setImageResource(images[imgCounter++]);

                            }
                        }
                    });
                }

            };

            // A delay of 0 makes the first tick, and so the first logo, happen at once.
            timer.scheduleAtFixedRate(logoTask, 0, SPLASHTIME);
        }
	}

    /**
     * Returns true only when an active network is connected or connecting; with no active network
     * it returns false.
     */
    private static boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)SplashScreenActivity.SplashInstance.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }

        return false;
    }

    /**
     * Returns -1 when offline and leaves GarfieldWR.timeStamp as it was. Otherwise it joins the
     * response lines with no separator and parses them as a long into GarfieldWR.timeStamp. Any
     * exception, such as a network error or a non-numeric body, is printed, and the earlier
     * timeStamp is returned.
     */
    public static long createtimestamp()
    {
        if (isOnline())
            try
            {
                DefaultHttpClient  httpclient = new DefaultHttpClient ();
                // The system property timesource.url, if set, replaces the default address.
                HttpGet httpget = new HttpGet(System.getProperty("timesource.url", "http://www.timesource.example/A8TD4ZZ453/gettime.php"));
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity ht = response.getEntity();
                // Reads the whole response body into memory before it is parsed.
                BufferedHttpEntity buf = new BufferedHttpEntity(ht);
                InputStream is = buf.getContent();
                BufferedReader r = new BufferedReader(new InputStreamReader(is));

                StringBuilder total = new StringBuilder();

                String line;

                while ((line = r.readLine()) != null)
                {
                    total.append(line);
                }
                GarfieldWR.timeStamp = Long.parseLong(total.toString());
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        else
            return -1;

        return GarfieldWR.timeStamp;
    }
}
