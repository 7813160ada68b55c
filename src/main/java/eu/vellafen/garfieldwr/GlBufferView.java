/*
 * A GLSurfaceView that hands game setup, resizing and drawing to a native library and exposes
 * static sound and music calls. The constructor gives native code the display size, shrinks the
 * drawing surface and installs MyRenderer in on-demand mode. It then starts a thread that keeps
 * asking for frames, and MyRenderer runs native init, resize and a frame draw padded to about 16
 * ms. The static count ties each request thread to its view, and the sound methods share a static
 * pool, sound list and MediaPlayer.
 */
package eu.vellafen.garfieldwr;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlBufferView extends GLSurfaceView
{
    /**
     * Counts constructions since the last reset; each request thread records it and stops once it
     * changes.
     */
    static private volatile int count = 0;
    static private Context ctx;
    private volatile boolean isRun;
    private GLSurfaceView glView;

    private static SoundPool soundPool;
    private static ArrayList<Integer> sounds;
    private static MediaPlayer soundPlayer;
    private static int currentSoundTime;
    private static float volume = 1.0f;

    static {
        System.loadLibrary("glnativegame");
    }

    private static native void native_gl_render();
    private static native void native_gl_resize(int w, int h);
    private static native void native_initGame();
    private static native void native_start();
    private static native void nativedisplayresolution(int w, int h);
    private static native void nativeSetSurface(Surface surface);

    public GlBufferView(final Context context, AttributeSet attrs) {
        super(context,attrs);

        ctx = context;
        // Up to 8 sounds can play at once on the music stream. Each construction replaces the pool
        // and empties the list, so sounds loaded earlier must be loaded again.
        soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        sounds = new ArrayList<Integer>();

        GlBufferView.count ++;

        // On a second construction count goes from 1 to 2, is reset to 0 and a reload is
        // requested. The first view's thread, which recorded 1, then exits its loop.
        if (GlBufferView.count > 1)
        {
            GlBufferView.count = 0;
            GarfieldWR.reloadApplication();
        }

        this.isRun = true;

        // 8 bits each for red, green, blue and alpha, with no depth or stencil buffer.
        this.setEGLConfigChooser(8, 8, 8, 8, 0, 0);

        activite = ((Activity) this.getContext());

        int w = activite.getWindowManager().getDefaultDisplay().getWidth();
        int h = activite.getWindowManager().getDefaultDisplay().getHeight();

        // Native code gets the full display size, before the surface is scaled down below.
        nativedisplayresolution(w,h);

        // Compound division truncates to int. For example, 1920x1080 becomes 1280x720, while
        // 600x400 becomes 400x266 and is then replaced by 480x320, because either side being too
        // small resets both.
        w /= 1.5f;
        h /= 1.5f;

        if (w < 480 || h < 320)
        {
            w = 480;
            h = 320;
        }

        this.getHolder().setFixedSize(w,h);

        MyRenderer myRenderer = new MyRenderer();
        this.setRenderer(myRenderer);

        // In this mode a frame is drawn only when requestRender is called, which the thread below
        // does.
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        this.requestFocus();
        this.setFocusableInTouchMode(true);
        
        this.glView = this;  
        
        // Keeps requesting frames until this view is stopped or a newer view is created
        new Thread() {
        	public void run() {
        		int u = GlBufferView.count;
        		while(isRun && GlBufferView.count == u) {
            		glView.requestRender();
        		}	
        	}
        	}.start(); 
        
        GarfieldWR.setGL(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The view is stopped with its screen: ends the render-request thread.
        isRun = false;
        super.onDetachedFromWindow();
    }

    private Handler mHandler = new Handler();

    private Activity activite;

    class MyRenderer implements GLSurfaceView.Renderer
    {
        private long startTime;
        private long endTime;
        private long dt;
        private boolean firstLaunch = true;

        public MyRenderer()
        {
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            // Runs on the GL thread once the surface exists; startTime then starts timing the
            // first frame.
            native_initGame();
            startTime = System.currentTimeMillis();
        }

        public void onSurfaceChanged(GL10 gl, int w, int h)
        {
            Log.i("TEST", "onSurfaceChanged");
            native_gl_resize(w, h);
        }

        public void onDrawFrame(GL10 gl)
        {
            // Only the first drawn frame hides the splash.
            if (firstLaunch){
                GarfieldWR.hideSplash();
                firstLaunch = false;
            }

            native_gl_render();

            endTime = System.currentTimeMillis();
            dt = endTime - startTime;

            // Pads each frame to at least 16 ms. For example, a 10 ms frame sleeps 6 ms, and an
            // interrupt just cuts the wait short.
            if (dt < 16)
            {
                try
                {
                    Thread.sleep(16 - dt);
                }
                catch (InterruptedException e)
                {
                }
            }
            // Reset after the sleep, so the next dt measures only the next frame's work.
            startTime = System.currentTimeMillis();
        }
    }

    public static void loadsound(String path)
    {
        // The n-th sound loaded is number n for playsound.
        sounds.add(soundPool.load(path, 1));
    }

    public static void playmusic(String path)
    {
        // The earlier player is stopped before the field points at a new one, which loops from the
        // start.
        stopmusic();
        soundPlayer = MediaPlayer.create(ctx, Uri.fromFile(new File(path)));
        soundPlayer.setLooping(true);
        soundPlayer.start();
    }

    public static void playsound(int number)
    {
        // number indexes sounds, which loadsound fills.
        soundPool.play(sounds.get(number).intValue(), volume, volume, 0, 0, 1.0f);
    }

    /**
     * Applies to sounds played after this call, on both channels; music volume is set separately.
     */
    public static void volumesound(float v) {
        volume = v;
    }

    public static void stopmusic()
    {
        // soundPlayer is null until the first playmusic call, and then there is nothing to stop.
        if (soundPlayer != null) {
            if (soundPlayer.isPlaying()) {
                soundPlayer.stop();
            }
        }
    }

    public static void volumemusic(float v)
    {
        // Needs playmusic to have run first, since soundPlayer starts as null.
        soundPlayer.setVolume(v, v);
    }
}
