/*
 * Launches the app from its launcher entry under Robolectric, clicks through the first-launch
 * dialog and records each screen it reaches. start looks up the package's launch intent and passes
 * it to launch, which builds the activity and hands its window to show. start then clicks the
 * positive button of the latest dialog and launches the intent the splash starts next. show prints
 * a screen's visible texts through printTexts and renders it to a PNG; native graphics mode is
 * what makes draw put real pixels into the bitmap.
 */
package com.ixvivik.flashpaint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivik.standin.QtCoreStandIn;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, run by `mvn -Pstart test` (not part of the test suite). Robolectric plays the
 * Android host: it launches the manifest's launcher activity, a user taps Agree on the first-launch
 * dialog, and the splash goes on to MainActivity. Each screen is printed and saved as a PNG under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = launch(launcher);
        // ShadowDialog returns the most recently shown dialog, so this depends on the splash
        // having shown its dialog during setup and no other dialog after it.
        Dialog agreement = ShadowDialog.getLatestDialog();
        show("1-agreement", agreement.getWindow().getDecorView());

        System.out.println("User taps Agree");
        agreement.findViewById(R.id.dialog_btn_positive).performClick();
        // The splash starts its next screen only after the click's work has run on the looper, so
        // the intent is polled for rather than read at once.
        Intent next = TestSupport.waitForStartedActivity(splash);
        Activity main = launch(next);
        // MainActivity's screen is captured only after its user-info request has reached
        // QtCoreStandIn, so that request's effects can show in it.
        TestSupport.waitUntil(() -> !TestSupport.qtRequests("getUserInfo").isEmpty());
        show("2-main", main.getWindow().getDecorView());
        System.out.println("Qt core stand-in received:");
        QtCoreStandIn.calls().forEach(call -> System.out.println("  " + call));
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("Android starts " + intent.getComponent().getClassName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity up to resumed and visible, so its window and decor view exist
        // when show reads them.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        show(cls.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    private static void show(String name, View root) {
        System.out.println("Screen " + name + " shows:");
        printTexts(root);
        // Width is fixed at 1280 while height may be anything up to 800, so a short dialog keeps
        // its own height; layout then uses the measured size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // createBitmap rejects a zero width or height, so a view that measured empty still gets a
        // 1x1 bitmap instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.out.println("  saved " + file.getPath());
    }

    private static void printTexts(View view) {
        // Buttons print too, being TextView subclasses; visibility is checked on the view itself
        // only, not on its parents.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
