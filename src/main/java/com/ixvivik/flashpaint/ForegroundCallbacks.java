/*
 * Counts started activities through the Application lifecycle callbacks and notifies listeners
 * only when the count goes from 0 to 1 and from 1 to 0. init creates the single instance and
 * registers it, get returns that instance and throws if init has not run, and addListener may be
 * called at any time. Only the start and stop callbacks do any work; the others are empty.
 */
package com.ixvivik.flashpaint;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether any activity of the app is visible. The app becomes foreground when the first
 * activity starts and background when the last started one stops.
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static ForegroundCallbacks instance;

    /**
     * Copy-on-write, so a listener added while onActivityStarted or onActivityStopped is looping
     * does not disturb that loop; each loop sees the list as it was when the loop began.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities = 0;

    /**
     * Registers on the given application; App calls this once, from its onCreate.
     */
    public static ForegroundCallbacks init(Application application) {
        // A second call to init replaces the static instance and registers another callback
        // object; listeners added to the earlier instance stay with it.
        instance = new ForegroundCallbacks();
        application.registerActivityLifecycleCallbacks(instance);
        return instance;
    }

    public static ForegroundCallbacks get() {
        if (instance == null) {
            throw new IllegalStateException("ForegroundCallbacks is not initialised, call init first");
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old count: going from 0 to 1 notifies foreground, while
        // going from 1 to 2 only counts.
        if (startedActivities++ == 0) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count never goes below zero: a stop that arrives at 0 is ignored, and only the step
        // from 1 to 0 notifies background.
        if (startedActivities > 0 && --startedActivities == 0) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
