/*
 * Provides Robolectric helpers shared by the tests: polling the main looper until a condition
 * holds, starting a fresh MainActivity, feeding JSON in as if from the Qt core, and reading back
 * the calls QtCoreStandIn recorded. Most helpers end by running or polling the main looper, so the
 * caller sees the effects of posted work on return. startMainActivity tears down static state an
 * earlier test left behind before it builds its activity.
 */
package com.ixvivik.flashpaint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixvivik.ixvivik.ui.main.MainActivity;
import com.ixvivik.standin.QtCoreStandIn;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Helpers shared by the tests: waiting on the main looper and reading the Qt core stand-in. */
public final class TestSupport {

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, while idleFor advances the looper's own clock by 50 ms
        // each pass; the real 20 ms sleep gives other threads time to finish the work the
        // condition waits on.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static Intent waitForStartedActivity(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is kept in the
        // one-slot array the lambda can write to instead of being read a second time.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The Qt core stand-in's recorded calls that start with prefix. */
    public static List<String> qtCalls(String prefix) {
        return QtCoreStandIn.calls().stream().filter(c -> c.startsWith(prefix)).collect(Collectors.toList());
    }

    /** The requests sent to the Qt core's transmit module, of the given type. */
    public static List<String> qtRequests(String type) {
        // Including the closing quote makes the match exact on type, so asking for send does not
        // also count sendfile; it also means type must be the message's first key.
        return qtCalls("sendMsgToQT({\"type\":\"" + type + "\"");
    }

    /**
     * Starts MainActivity as the launcher does and waits until the transmit module has been sent
     * its init and user-info requests.
     */
    public static ActivityController<MainActivity> startMainActivity() {
        // Only one MainActivity lives at a time, as on a device: an earlier test's one leaves.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().finish();
            // The old instance is unregistered from EventBus as well, so it stops receiving events
            // meant for the new one.
            org.greenrobot.eventbus.EventBus.getDefault().unregister(MainActivity.getInstance());
        }
        App.setQtThreadStarted(false);
        // Calls recorded so far are dropped, so the wait below can be met only by this activity's
        // own user-info request.
        QtCoreStandIn.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        resetDialogX(controller.get());
        waitUntil(() -> !qtRequests("getUserInfo").isEmpty());
        return controller;
    }

    /**
     * DialogX keeps its UI thread, main handler and top activity in statics, which outlive a
     * test's looper and activities; a test starts it afresh on its own activity.
     */
    private static void resetDialogX(Activity top) {
        try {
            for (String name : new String[]{"uiThread", "mMainHandler", "activityWeakReference"}) {
                java.lang.reflect.Field field = com.kongzue.dialogx.interfaces.BaseDialog.class.getDeclaredField(name);
                field.setAccessible(true);
                // Static fields take null as the instance argument; a field name that does not
                // exist ends the test with a RuntimeException.
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        com.kongzue.dialogx.interfaces.BaseDialog.onActivityResume(top);
    }

    /** A message from the Qt core, handed on as the core does. */
    public static void fromQt(String json) {
        com.ixvivik.ixvivik.QtThread.sendMsgToAndroid(json);
        // Idling runs everything sendMsgToAndroid posted to the main looper before the caller
        // makes its assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text that the latest shown toast's own view shows, which is what the person reads. */
    public static String shownToastText() {
        // This needs the latest toast to have a custom view holding android.R.id.message; a toast
        // without one throws here.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }
}
