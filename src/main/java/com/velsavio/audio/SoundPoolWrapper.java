/*
 * Plays short sounds through one shared Android SoundPool for native code, which is told of each
 * load result through nativeOnSoundLoaded. A load runs on a single background thread: it opens an
 * asset descriptor, asks the pool to load it and records the storage type and path under the
 * returned sound id. Later the pool's load-complete listener looks that id up to report the path
 * and outcome to native code. The pool, its id-to-path map and the listener are shared static
 * state, guarded by soundIdsMutex where the load thread and the listener meet. Activity pause and
 * resume pause and resume all streams, and destroy swaps in a fresh pool.
 */
package com.velsavio.audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.velsavio.filesystem.FileManager;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SoundPoolWrapper
{
    private static final String TAG = "SoundPoolWrapper";

    private static final int DEFAULT_MAX_STREAMS = 10;

    private static boolean initialized = false;

    /**
     * With one worker thread, queued loads run one at a time in the order load was called.
     */
    private static final ExecutorService threadedExecutor = Executors.newSingleThreadExecutor();

    /**
     * Held by the load thread across SoundPool.load and the map insert, and by the listener during
     * its lookup, so the two never see the map half updated.
     */
    private static final Object soundIdsMutex = new Object();

    private static int soundPoolLastId = 0;

    private static class PathInfo
    {
        public int storageType;

        public String relativePath;
    }

    private static class SoundPoolState
    {
        public SoundPool soundPool;
        public int soundId;
        /**
         * Maps each id returned by SoundPool.load to the storage type and path it came from, so
         * the load-complete callback can name the file it reports on.
         */
        public HashMap<Integer, PathInfo> soundPaths = new HashMap<>();

        SoundPoolState(SoundPool soundPool)
        {
            this.soundPool = soundPool;
        }
    };

    /**
     * Static fields are set in text order, so this pool exists before the static block below calls
     * init.
     */
    private static final SoundPoolState soundPoolState = new SoundPoolState(createSoundPool(DEFAULT_MAX_STREAMS));

    static
    {
        init();
    }

    public static void init()
    {
        // The static block already calls init, so a later explicit call only logs and returns, and
        // the listeners are never registered twice.
        if (initialized)
        {
            Log.e(TAG, "Already initialized!");
            return;
        }

        initialized = true;

        final SoundPool.OnLoadCompleteListener onLoadCompleteListener = new SoundPool.OnLoadCompleteListener()
        {
            @Override
            public void onLoadComplete(SoundPool soundPool, int soundId, int status)
            {
                int storageType = -1;
                String relativePath = "";

                synchronized (soundIdsMutex)
                {
                    // The load thread holds this lock from SoundPool.load until the path is stored,
                    // so the path for this id is present once the lock is taken here. When no path
                    // is found, the result is dropped and native code is never told.
                    PathInfo pathInfo = soundPoolState.soundPaths.get(soundId);

                    if (pathInfo == null)
                    {
                        return;
                    }

                    storageType = pathInfo.storageType;
                    relativePath = pathInfo.relativePath;
                }

                // A status of 0 is the pool's success value; the native side then gets the real
                // sound id, otherwise -1 with success false.
                if (status == 0) {
                    nativeOnSoundLoaded(storageType, relativePath, soundId, true);
                } else {
                    nativeOnSoundLoaded(storageType, relativePath, -1, false);
                    Log.e(TAG, "onLoadComplete: Error (" + status + ") when loading the sound: " + soundId + " path: " + relativePath);
                }
            }
        };
        // The same listener object is kept in a local so onDestroy can attach it again to the
        // replacement pool.
        soundPoolState.soundPool.setOnLoadCompleteListener(onLoadCompleteListener);

        Velsavio.addListener(new AbstractActivityListener()
        {
            @Override
            public void onPause()
            {
                // autoPause and autoResume act on every active stream, so callers need not track
                // stream ids across the activity lifecycle.
                soundPoolState.soundPool.autoPause();
            }

            @Override
            public void onResume()
            {
                soundPoolState.soundPool.autoResume();
            }

            @Override
            public void onDestroy()
            {
                // The process, and native code with it, can outlive the activity, so a new pool
                // with the same load listener takes the place of the released one.
                soundPoolState.soundPool.release();
                soundPoolState.soundPool = createSoundPool(DEFAULT_MAX_STREAMS);
                soundPoolState.soundPool.setOnLoadCompleteListener(onLoadCompleteListener);
            }
        });
    }

    private static SoundPool createSoundPool(int maxSimultaneousStreams)
    {
        // On this one device model below API 14 the requested stream count is overridden to a
        // single stream, whatever the caller asked for.
        if (Build.MODEL.equalsIgnoreCase("GT-I9100") && Build.VERSION.SDK_INT < 14)
        {
            Log.i(TAG, "The phone is a " + Build.MODEL + ": enabling single stream sound pool");
            maxSimultaneousStreams = 1;
        }

        SoundPool returnSoundPool;

        // Before Lollipop the constructor takes the music stream type with quality 0; from
        // Lollipop on the builder sets music content and media usage, which map to the same
        // output.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            returnSoundPool = new SoundPool(maxSimultaneousStreams, AudioManager.STREAM_MUSIC, 0);
        }
        else
        {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA).build();

            returnSoundPool = new SoundPool.Builder()
                    .setAudioAttributes(attributes)
                    .setMaxStreams(maxSimultaneousStreams)
                    .build();
        }

        return returnSoundPool;
    }

    /**
     * Returns at once; the result reaches native code later, either from the listener on success
     * or from this task with -1 and false on failure.
     */
    public static void load(final int storageType, final String relativePath)
    {
        threadedExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                AssetFileDescriptor fd = null;
                boolean success = false;

                try
                {
                    fd = FileManager.getAssetFileDescriptor(storageType, relativePath);

                    synchronized (soundIdsMutex)
                    {
                        // Priority 1 is passed to every load.
                        int soundId = soundPoolState.soundPool.load(fd, 1);

                        PathInfo soundPathInfo = new PathInfo();
                        soundPathInfo.storageType = storageType;
                        soundPathInfo.relativePath = relativePath;

                        soundPoolState.soundPaths.put(soundId, soundPathInfo);
                    }

                    success = true;
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Loading sound caught an exception for path: " + relativePath + " - " + e.getMessage(), e);
                }

                // The descriptor is closed whenever it was opened, whether or not the load call
                // threw.
                if (fd != null)
                {
                    try
                    {
                        fd.close();
                    }
                    catch (Exception fe)
                    {
                        Log.d(TAG, "Closing file descriptor caught an exception for path: " + relativePath + " - " + fe.getMessage(), fe);
                    }
                }

                // Success here only means the pool accepted the request; the decoded result still
                // arrives through the load-complete listener, so only a failed request is reported
                // from this thread.
                if (!success)
                {
                    nativeOnSoundLoaded(storageType, relativePath, -1, false);
                }
            }
        });
    }

    public static void release(int soundId)
    {
        try
        {
            soundPoolState.soundPool.unload(soundId);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception caught when unloading sound: " + soundId, e);
        }
    }

    /**
     * Returns the stream id to use with stop, pause, resume and the setters, or 0 when the pool
     * call throws. Priority is always 0, and loop follows SoundPool rules: 0 plays once, -1 loops
     * forever, n repeats n more times.
     */
    public static int play(int soundId, float leftVolume, float rightVolume, int loop, float rate)
    {
        try
        {
            return soundPoolState.soundPool.play(soundId, leftVolume, rightVolume, 0, loop, rate);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception caught sound: " + soundId, e);
        }

        return 0;
    }

    /**
     * Only streamId reaches the pool; soundId is used just in the error log, and the same holds
     * for the stream methods below.
     */
    public static void stop(int soundId, int streamId)
    {
        try
        {
            soundPoolState.soundPool.stop(streamId);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception caught sound: " + soundId, e);
        }
    }

    public static void pause(int soundId, int streamId)
    {
        try
        {
            soundPoolState.soundPool.pause(streamId);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception caught sound: " + soundId, e);
        }
    }

    public static void resume(int soundId, int streamId)
    {
        try
        {
            soundPoolState.soundPool.resume(streamId);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception caught sound: " + soundId, e);
        }
    }

    public static void setVolume(int soundId, int streamId, float leftVolume, float rightVolume)
    {
        try
        {
            soundPoolState.soundPool.setVolume(streamId, leftVolume, rightVolume);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception caught sound: " + soundId, e);
        }
    }

    public static void setLoop(int soundId, int streamId, int loop)
    {
        try
        {
            soundPoolState.soundPool.setLoop(streamId, loop);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception caught sound: " + soundId, e);
        }
    }

    public static void setRate(int soundId, int streamId, float rate)
    {
        try
        {
            soundPoolState.soundPool.setRate(streamId, rate);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception caught sound: " + soundId, e);
        }
    }

    private static native void nativeOnSoundLoaded(int storageType, String relativePath, int streamId, boolean success);
}
