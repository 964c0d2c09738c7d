package com.welnevex.core;

import android.app.Activity;
import android.media.SoundPool;

/**
 * The game's sound system: one SoundPool for the activity, paused and resumed as a whole with the
 * renderer.
 */
public class sounds {
    static SoundPool s_soundPool = null;

    public static void init(Activity activity) {
        log.info("sounds.init");
        s_soundPool = new SoundPool.Builder().setMaxStreams(16).build();
    }

    public static void shutdown() {
        log.info("sounds.shutdown");
        if (s_soundPool != null) {
            s_soundPool.release();
            s_soundPool = null;
        }
    }

    public static void suspendAll() {
        log.info("sounds.suspendAll");
        if (s_soundPool != null) {
            s_soundPool.autoPause();
        }
    }

    public static void resumeAll() {
        log.info("sounds.resumeAll");
        if (s_soundPool != null) {
            s_soundPool.autoResume();
        }
    }
}
