package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.preference.PreferenceManager;

/**
 * Stand-in for the zxing Barcode Scanner's beep manager (not published as a library): beeps (a
 * tone, only in normal ringer mode) and vibrates (when enabled) on a successful scan. Settings
 * in the default preferences: "preferences_play_beep" (boolean, true) and "preferences_vibrate"
 * (boolean, false).
 */
final class BeepManager {
    static final String KEY_PLAY_BEEP = "preferences_play_beep";
    static final String KEY_VIBRATE = "preferences_vibrate";
    private static final int BEEP_MILLIS = 200;

    private final Activity activity;
    private ToneGenerator toneGenerator;
    private boolean playBeep;
    private boolean vibrate;

    BeepManager(Activity activity) {
        this.activity = activity;
    }

    synchronized void updatePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        playBeep = prefs.getBoolean(KEY_PLAY_BEEP, true)
                && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        vibrate = prefs.getBoolean(KEY_VIBRATE, false);
        if (playBeep && toneGenerator == null) {
            try {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            } catch (RuntimeException e) {
                // no audio output: scan silently
                toneGenerator = null;
            }
        }
    }

    synchronized void playBeepSoundAndVibrate() {
        if (playBeep && toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MILLIS);
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(BEEP_MILLIS);
        }
    }

    synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
