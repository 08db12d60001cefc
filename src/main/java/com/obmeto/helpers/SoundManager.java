/*
 * Keeps one SoundPool for the app and loads each raw sound on first use. The first play of a sound
 * only starts loading it and records its id; the load listener plays it once loading completes,
 * and later plays go straight to the pool. Every play is skipped while the sound preference is
 * false, and an unset preference counts as on.
 */
package com.obmeto.helpers;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.obmeto.Constants;

/**
 * Plays the raw sounds through a SoundPool while sound is on.
 */
public class SoundManager {
    private static SoundManager instance;
    /**
     * At most four sounds play at the same time.
     */
    private final SoundPool soundPool = new SoundPool.Builder().setMaxStreams(4).build();
    // Raw resource id to SoundPool sound id.
    private final SparseIntArray soundIds = new SparseIntArray();
    private Context context;

    private SoundManager() {
        // A sound is loaded on its first play and starts once loading completes.
        soundPool.setOnLoadCompleteListener((pool, soundId, status) -> pool.play(soundId, 1, 1, 0, 0, 1));
    }

    public static SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager();
        }
        // Every call stores the application context, so the singleton keeps no reference to an
        // activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void playSounds(int rawResId) {
        if (!UtilitiesManager.getInstance().getPref(context).getBoolean(Constants.KEY_SOUND, true)) {
            return;
        }
        int soundId = soundIds.get(rawResId);
        // 0 is SparseIntArray's default for a missing key and is taken here to mean the sound is
        // not loaded yet.
        if (soundId == 0) {
            soundIds.put(rawResId, soundPool.load(context, rawResId, 1));
        } else {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
    }
}
