/*
 * Posts work to the main looper from any thread. Each call makes its own Handler, and postDelayed
 * waits the given milliseconds before running.
 */
package mgm.navigation.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main looper.
 */
public class UiThread {

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
