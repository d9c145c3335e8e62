package it.brinolix.utility;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import it.brinolix.puzzle.R;

/**
 * Plays the game's four short sounds: 1 tile moved, 2 puzzle solved, 3 score shown, 4 button
 * click. Nothing plays while sound is off.
 */
public class SoundManager {

    private static final int[] SOUNDS = {0, R.raw.tile_move, R.raw.puzzle_solved, R.raw.score_shown,
            R.raw.button_click};

    private static SoundManager mInstance;

    private final SoundPool mSoundPool;
    private final int[] mSoundIds = new int[SOUNDS.length];
    private boolean mSoundOn = true;

    private SoundManager(Context context) {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        mSoundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(attributes).build();
        for (int i = 1; i < SOUNDS.length; i++) {
            mSoundIds[i] = mSoundPool.load(context, SOUNDS[i], 1);
        }
    }

    public static synchronized SoundManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SoundManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public void setSound(boolean soundOn) {
        mSoundOn = soundOn;
    }

    public void playSound(int sound) {
        playSound(sound, 1, 0);
    }

    /**
     * Plays sound (1 to 4) with the given priority, repeated loop more times.
     */
    public void playSound(int sound, int priority, int loop) {
        if (mSoundOn) {
            mSoundPool.play(mSoundIds[sound], 1f, 1f, priority, loop, 1f);
        }
    }

    /**
     * Releases the pool; the next getInstance builds a new one.
     */
    public void cleanup() {
        synchronized (SoundManager.class) {
            mSoundPool.release();
            if (mInstance == this) {
                mInstance = null;
            }
        }
    }
}
