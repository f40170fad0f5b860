package com.elmevik.anibearar.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Short haptic feedback: one, two or three pulses. A single instance holds the system vibrator of
 * the application context.
 */
public class VibrateUtil {

    /**
     * Length of one pulse and the pause between pulses, in ms.
     */
    private static final long PULSE_MS = 50;
    private static final long PAUSE_MS = 100;

    private static VibrateUtil instance;

    private final Vibrator vibrator;

    private VibrateUtil(Context context) {
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static synchronized VibrateUtil getInstance(Context context) {
        if (instance == null) {
            instance = new VibrateUtil(context);
        }
        return instance;
    }

    public void vibrateSingle() {
        vibratePulses(1);
    }

    public void vibrateDouble() {
        vibratePulses(2);
    }

    public void vibrateTriple() {
        vibratePulses(3);
    }

    /**
     * The pattern starts with a zero delay, then alternates pulse and pause, e.g. two pulses give
     * [0, 50, 100, 50]. Nothing happens on a device without a vibrator.
     */
    private void vibratePulses(int count) {
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        long[] pattern = new long[count * 2];
        for (int i = 0; i < count; i++) {
            pattern[i * 2] = i == 0 ? 0 : PAUSE_MS;
            pattern[i * 2 + 1] = PULSE_MS;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
        } else {
            vibrator.vibrate(pattern, -1);
        }
    }
}
