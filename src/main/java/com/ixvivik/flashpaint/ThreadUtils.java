/*
 * Moves work between threads. A Handler on the main Looper runs UI work, and one shared
 * single-thread executor runs background work; both are created when the class loads.
 */
package com.ixvivik.flashpaint;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService subThreadExecutor = Executors.newSingleThreadExecutor();

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the task runs at once, before this method returns; from any other
        // thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        // Unlike the overload above, this one always posts, even when called from the main thread.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Tasks run one at a time, in the order they were given, off the main thread.
     */
    public static void runOnSubThread(Runnable runnable) {
        subThreadExecutor.execute(runnable);
    }
}
