/*
 * Plays one loaded sound sample through a shared SoundPool at a volume that follows the system
 * stream's current level. getInstance creates the single instance on first use, and its
 * constructor gets the AudioManager from the application context and builds the pool. load must be
 * called before play so that soundId names a sample. Each load overwrites soundId, so play always
 * uses the most recently loaded sample.
 */
package app.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

public class SoundPlayer implements SoundPool.OnLoadCompleteListener {
    public static final String TAG = SoundPlayer.class.getSimpleName();
    /**
     * Shared instance, created lazily by getInstance.
     */
    public static SoundPlayer instance = null;
    public SoundPool soundPool = null;
    public AudioManager audioManager;

    /**
     * Sample id returned by the last load. It stays 0 until load runs.
     */
    public int soundId;


    public SoundPlayer() {
        audioManager = (AudioManager) AppUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        initSoundPool();
    }

    public static SoundPlayer getInstance() {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                // Checking again inside the lock stops two threads racing the first call from each
                // constructing a pool.
                if (instance == null) {
                    instance = new SoundPlayer();
                }
            }
        }
        return instance;
    }

    public void initSoundPool() {
        if (audioManager == null) {
            audioManager = (AudioManager) AppUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        // The number of simultaneous streams is taken from the system stream's maximum volume.
        int maxStreams = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        // Lollipop and later build the pool with audio attributes, and older releases use the
        // legacy constructor on the system stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).
                    setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED).
                    setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).
                    build();
            soundPool = new SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(maxStreams).build();
        } else {
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_SYSTEM, 0);
        }
        soundPool.setOnLoadCompleteListener(this);
    }

    public boolean play() {
        int streamID = 0;
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        // Example: current level 5 of a maximum 7 gives volume 5 / 7.0 ≈ 0.71.
        float volume = curVolume / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        if (soundPool != null) {
            // The system stream's current level, scaled to 0.0-1.0, is used for both left and right
            // volume, with priority 80, no loop (0) and normal rate (1f).
            streamID = soundPool.play(soundId, volume, volume, 80, 0, 1f);
            Log.d(TAG, "soundId: " + soundId + "; streamId:" + streamID + "; volume:" + curVolume);
        }

        // SoundPool.play returns 0 on failure, so false covers a missing pool and also a sample
        // that has not finished loading, since load completes asynchronously.
        return streamID != 0;
    }

    public void load(Context context, int resId) {
        if (soundPool != null) {
            soundId = soundPool.load(context, resId, 1);
        }
    }

    @Override
    public void onLoadComplete(SoundPool pool, int sampleId, int status) {

    }
}
