/*
 * Robolectric tests for the app's static helpers: dialogs and HUD tips reported to the Qt core,
 * toasts, permission and process checks, launch intents, gallery saving, the status bar, device
 * type, rotation lock, storage paths, digests, preference defaults and the soft keyboard. Before
 * each test, setUp launches MainActivity through TestSupport, keeps that activity and the
 * Application, and clears QtCoreStandIn. As a result, qtCalls only lists calls made during the
 * current test. Dialog checks find widgets by their visible text and poll the decor view until the
 * text appears, so views that are added later are still found.
 */
package com.ixvivik.flashpaint;

import static com.ixvivik.flashpaint.TestSupport.qtCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.flashpaint.utils.SpUtils;
import com.ixvivik.ixvivik.ui.main.MainActivity;
import com.ixvivik.standin.QtCoreStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * Both fields are reassigned in setUp for every test; main is read from
     * MainActivity.getInstance only after TestSupport has started the activity.
     */
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.startMainActivity();
        // Read after startMainActivity, so it refers to the activity this test launched.
        main = MainActivity.getInstance();
        app = RuntimeEnvironment.getApplication();
        // Cleared after the launch, so calls recorded while MainActivity was starting never show
        // up in this test's qtCalls.
        QtCoreStandIn.clear();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text exactly, visiting
     * children in index order; null means nothing in the subtree matched.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls main's decor view until find succeeds and returns the hit for clicking. The result
     * goes into a one-element array because the lambda can only write through an effectively final
     * reference.
     */
    private View shown(String text) {
        View[] found = new View[1];
        TestSupport.waitUntil(() -> (found[0] = find(main.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    @Test
    public void dialogsForTheQtCoreShowAndReportTheChoice() {
        DialogUtils.showTextOnly("Saved", 2);
        shown("Saved");
        DialogUtils.showLoadingWithText("Loading", 0);
        shown("Loading");
        DialogUtils.hideLoadingView();
        // Tips close on a real-time timer, so each one stays long enough to be seen on a busy machine.
        DialogUtils.showErrorWithText("Failed", 5);
        shown("Failed");
        DialogUtils.changeHUDSettingWithType("Careful", 5, 2);
        shown("Careful");
        DialogUtils.showSuccessWithText("Done", 5);
        shown("Done");
        DialogUtils.showWaringWithText("Warn", 5);
        shown("Warn");
        DialogUtils.changeHUDSetting("Synced", 5, false);
        shown("Synced");

        // Clicking No on this two-button alert must report false with the title, message and both
        // labels joined, as TMYesNo.
        DialogUtils.showAlertDialog("T", "M", "Yes", "No");
        shown("No").performClick();
        // With an empty second label the alert still offers Fine, which reports true; the empty
        // label adds nothing to the joined T2M2Fine.
        DialogUtils.showAlertDialog("T2", "M2", "Fine", "");
        shown("Fine").performClick();
        // The order matters: the No click is recorded before the Fine click.
        assertEquals(Arrays.asList("onNotifyDidAlertAction(false, TMYesNo)", "onNotifyDidAlertAction(true, T2M2Fine)"),
                qtCalls("onNotifyDidAlertAction"));

        // This overload reports the uuid in place of the joined texts. Its positive click becomes
        // the third recorded call, index 2, after the two above.
        ApplicationUtils.showAlertDialog(main, "T", "M", "OK", "Cancel", "uuid-1");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        // An empty negative label hides that button with GONE. This dialog is never answered, so
        // it adds no entry ahead of uuid-1.
        ApplicationUtils.showAlertDialog(main, "T", "M", "OK", "", "uuid-2");
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_negative).getVisibility());
        assertEquals("onNotifyDidAlertAction(true, uuid-1)", qtCalls("onNotifyDidAlertAction").get(2));

        // handled[0] marks confirmed and handled[1] marks canceled; the array lets the anonymous
        // handler write to a local.
        boolean[] handled = new boolean[2];
        ApplicationUtils.showAlertDialog(main, "T", "M", new ApplicationUtils.AlertDialogHandler() {
            public void confirmed() { handled[0] = true; }
            public void canceled() { handled[1] = true; }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_negative).performClick();
        // The negative button must reach canceled and nothing else.
        assertTrue(handled[1] && !handled[0]);

        // handled[0] is still false at this point, so seeing it true afterwards proves the
        // positive click ran this callback.
        ApplicationUtils.showMissingPermissionDialog(main, "Camera is off", () -> handled[0] = true);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        // The positive button also opens the app's details screen in system settings, addressed by
        // a package: URI built from the app's package name.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.ixvivik.flashpaint", settings.getDataString());
        assertTrue(handled[0]);
    }

    @Test
    public void loadingShowsThePlaceholderGif() {
        DialogUtils.showLoadingOnly(0);
        ImageView[] gif = new ImageView[1];
        // The wait ends only when the gif view exists and already has a drawable, so a view that
        // is added without its image keeps the poll running.
        TestSupport.waitUntil(() -> (gif[0] = main.getWindow().getDecorView().findViewById(R.id.imageViewGif)) != null
                && gif[0].getDrawable() != null);
        DialogUtils.hideLoadingView();
    }

    @Test
    public void toastsShowTheirOwnTextInTheirViewWhereAsked() {
        // Sizes are set in sp, and getTextSize returns pixels, so the expected values are sp times
        // scaledDensity; at a density of 1.0, 18 sp is 18 px.
        float sp = app.getResources().getDisplayMetrics().scaledDensity;
        ToastUtils.showInCenter(app, "centre");
        assertEquals("centre", TestSupport.shownToastText());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        // The Throwable overloads show the exception's message as the toast text.
        ToastUtils.showInCenter(app, new Throwable("centre failure"));
        assertEquals("centre failure", TestSupport.shownToastText());

        ToastUtils.show(app, "plain");
        assertEquals("plain", TestSupport.shownToastText());
        ToastUtils.show(app, R.string.tips);
        assertEquals(app.getString(R.string.tips), TestSupport.shownToastText());
        ToastUtils.show(app, new Throwable("failure"));
        assertEquals("failure", TestSupport.shownToastText());
        ToastUtils.show(app, "long", Toast.LENGTH_LONG);
        assertEquals("long", TestSupport.shownToastText());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        ToastUtils.show(app, R.string.tips_network_error, Toast.LENGTH_SHORT);
        assertEquals(app.getString(R.string.tips_network_error), TestSupport.shownToastText());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        ToastUtils.showAtTop(app, R.string.tips, 0);
        assertEquals(app.getString(R.string.tips), TestSupport.shownToastText());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ShadowToast.getLatestToast().getGravity());
        // The size checks below read this TextView and never the latest toast's view, so they
        // expect each later showAtTop call to restyle this same view.
        TextView message = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        ToastUtils.showAtTop(app, "top", 0);
        assertEquals("top", TestSupport.shownToastText());
        // Without a size argument, showAtTop uses 18 sp.
        assertEquals(18 * sp, message.getTextSize(), 0.01);
        ToastUtils.showAtTop(app, "top 20", 0, 20);
        assertEquals("top 20", TestSupport.shownToastText());
        assertEquals(20 * sp, message.getTextSize(), 0.01);
        ToastUtils.showAtTop(app, R.string.tips_network_error, 0, 22);
        assertEquals(app.getString(R.string.tips_network_error), TestSupport.shownToastText());
        assertEquals(22 * sp, message.getTextSize(), 0.01);
        // Eleven toasts in total: two centred, five from show and four from showAtTop.
        assertEquals(11, ShadowToast.shownToastCount());
    }

    @Test
    public void appAndSystemHelperRules() throws Exception {
        // The JVM default locale and the resource configuration are both switched, so the license
        // URL comes out Chinese whichever of the two the helper reads.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        Configuration zh = new Configuration(app.getResources().getConfiguration());
        zh.setLocale(Locale.SIMPLIFIED_CHINESE);
        app.getResources().updateConfiguration(zh, app.getResources().getDisplayMetrics());
        assertTrue(ApplicationUtils.getUserLicense().endsWith("/static/user_agreement_pad_zh-cn.html"));
        // Any locale other than Simplified Chinese, here French, must fall back to the English
        // privacy page.
        zh.setLocale(Locale.FRANCE);
        app.getResources().updateConfiguration(zh, app.getResources().getDisplayMetrics());
        assertTrue(ApplicationUtils.getPrivacyPolicy().endsWith("/static/privacy_policy_pad_en.html"));

        // Nothing has been granted yet. After only READ_MEDIA_IMAGES is granted,
        // READ_EXTERNAL_STORAGE reads as granted, so the helper accepts the media-images
        // permission in its place.
        assertFalse(ApplicationUtils.checkPermissionGranted(app, Manifest.permission.READ_EXTERNAL_STORAGE));
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        assertTrue(ApplicationUtils.checkPermissionGranted(app, Manifest.permission.READ_EXTERNAL_STORAGE));
        assertFalse(ApplicationUtils.checkPermissionDenies(app, Manifest.permission.READ_EXTERNAL_STORAGE));

        // A single background process under the app's package name. isAppRunning matches process
        // names exactly, so the name with :remote appended finds nothing.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
        assertTrue(ApplicationUtils.isBackground(app));
        assertTrue(ApplicationUtils.isAppRunning(app, app.getPackageName()));
        assertFalse(ApplicationUtils.isAppRunning(app, app.getPackageName() + ":remote"));

        ApplicationUtils.showActivity(main, app.getPackageName(), "/a.png");
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), shown.getComponent().getClassName());
        // REORDER_TO_FRONT brings an existing LaunchActivity forward instead of stacking a new
        // one.
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        ApplicationUtils.openLinkBySystem(main, "https://page.example/x");
        assertEquals("https://page.example/x", shadowOf(main).getNextStartedActivity().getDataString());
        ApplicationUtils.restartApp(main);
        assertEquals(LaunchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A 4x4 bitmap is enough for a nonempty JPEG. The helper writes it as art.jpg in an
        // ixvivik folder under the public Pictures directory, then sends a media-scan broadcast
        // for that exact path, which is the last broadcast recorded.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ApplicationUtils.saveImageToGallery(main, bitmap, "art");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ixvivik/art.jpg");
        assertTrue(saved.length() > 0);
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.getPath(), scan.getData().getPath());

        StatusBarUtils.setStatusBarVisible(main.getWindow().getDecorView(), false);
        // Hiding the status bar sets the FULLSCREEN system-UI flag, and showing it clears that
        // flag again.
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        StatusBarUtils.setStatusBarVisible(main.getWindow().getDecorView(), true);
        assertEquals(0, main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);

        // With Robolectric's default screen the device counts as a phone on every check.
        assertEquals(DeviceUtils.DeviceType.PHONE, DeviceUtils.getDeviceType(app));
        assertFalse(App.isTablet(app));
        assertFalse(App.getInstance().hasLargeLayout());

        // An ACCELEROMETER_ROTATION of 0 means auto-rotate is off, which the observer reports as
        // locked. After writing 1, the test calls onChange itself rather than waiting for the
        // content observer to fire.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        SettingsObserver observer = new SettingsObserver(new Handler(Looper.getMainLooper()), app);
        assertTrue(observer.isScreenRotationLock());
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        observer.onChange(false);
        assertFalse(observer.isScreenRotationLock());

        assertTrue(StorageHelper.getCurrentUserTransmitDatabasePath(app).endsWith("/files/0/Transmit/Transmit.db"));
        assertTrue(StorageHelper.getReceiveDir(app).isDirectory());
        // Digests come back as hex strings, lowercase for MD5 and uppercase for SHA-1.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtils.encryptMD5("abc"));
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", EncryptUtils.encryptSHA1("abc"));
        File file = new File(app.getFilesDir(), "abc.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes());
        }
        // The file holds the same three bytes, so its digest must match the string digest above.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtils.md5ForFile(file));
        // /proc/self/fd lists this process's open descriptors. After twenty more digests fewer
        // than ten new ones may remain, so leaking one descriptor per call fails the check.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            EncryptUtils.md5ForFile(file);
        }
        assertTrue("each digest closes its file", new File("/proc/self/fd").list().length - open < 10);

        // Keys that were never set read as true for booleans, an empty string for strings and 0
        // for ints.
        SpUtils sp = new SpUtils().newInstance(app);
        assertTrue(sp.gBool("never-set"));
        assertEquals("", sp.gString("never-set"));
        assertEquals(0, sp.gInt("never-set"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreensCountAsTablets() {
        assertTrue(App.getInstance().hasLargeLayout());
        assertTrue(App.isTablet(app));
        assertEquals(DeviceUtils.DeviceType.TABLET, DeviceUtils.getDeviceType(app));
    }

    @Test
    @Config(qualifiers = "w440dp-h960dp-normal-port-mdpi")
    public void aLargePhoneIsNoTablet() {
        // 440x960 pixels at 160 dpi: a diagonal of 6.6 inches.
        assertEquals(DeviceUtils.DeviceType.PHONE, DeviceUtils.getDeviceType(main));
    }

    @Test
    public void softInputShowsAndHides() {
        // Made the content view so the field is attached to a window before the input method is
        // asked to show the keyboard for it.
        TextView input = new android.widget.EditText(main);
        main.setContentView(input);
        App.getInstance().showSoftInput(main, input);
        assertTrue(shadowOf((android.view.inputmethod.InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        App.getInstance().hideSoftInput(main, input);
        assertFalse(shadowOf((android.view.inputmethod.InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }
}
