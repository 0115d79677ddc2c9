package com.ixvivik.flashpaint;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Static helpers that let the activity window draw behind the system bars or leave room for them,
 * and that shift views by the bar heights. Each method acts on the window it is given at call
 * time, and the class keeps no state.
 */
public class ImmerseModeUtils {

    public static void open(Activity activity) {
        // Below API 19 this does nothing.
        setImmerseMode(activity, true);
    }

    public static void close(Activity activity) {
        // Below API 19 this does nothing. On API 21+ it only clears the bar-background flag, so
        // the layout flags and transparent colors set by open() stay in place.
        setImmerseMode(activity, false);
    }

    /**
     * Set the App displayed in a immerse mode.
     */
    private static void setImmerseMode(Activity activity, boolean isImmerse) {
        Window window = activity.getWindow();
        // API 19 and 20 only have the translucent bar flags. API 21+ uses transparent bar colors
        // instead, and those need the translucent flags cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.d("setImmerseMode", "setImmerseMode: api >= 19");
            if (isImmerse) {
                // Translucent status bar
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Translucent navigation bar
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } else {
                // Translucent status bar
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Translucent navigation bar
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d("setImmerseMode", "setImmerseMode: api >= 21");
            if (isImmerse) {
                // Clear the translucent status bar and navigation bar flags
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // Lay out the content behind the status bar and navigation bar
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                // Let the window draw the system bar backgrounds
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The color takes effect only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and
                // FLAG_TRANSLUCENT_STATUS is clear, so the two flag changes above must come first.
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            } else {
                // Stop drawing the system bar backgrounds
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
    }

    /**
     * Adds the translucent status flag on API 19+. On API 21+ this flag stops a color set through
     * setStatusBarColor from taking effect.
     */
    public static void openImmerseStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Same as openImmerseStatusBar, but for the navigation bar and its color.
     */
    public static void openImmerseNavigationBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Close the App from an immerse mode, then the StatusBar will be displayed.
     */
    public static void closeImmerseStatusBar(Activity activity) {
        // Clears only the translucent flag. Bar colors and layout flags set by open() stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Close the App from an immerse mode, then the NavigationBar will be displayed.
     */
    public static void closeImmerseNavigationBar(Activity activity) {
        // On API 21+ the bar is made opaque black rather than clearing a flag, because open() uses
        // a transparent color there instead of the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setNavigationBarColor(Color.BLACK);
        }
    }

    /**
     * Set the color of the navigation bar.
     *
     * @param context The context of activity.
     * @param color   The Color to set the navigation bar.
     */
    public static void setNavigationBarColor(Context context, int color) {
        // Below API 21 there is no bar color API, so this does nothing. The cast requires context
        // to be an Activity, and any other Context throws ClassCastException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = ((Activity) context).getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(color);
        }
    }

    /**
     * Set the color of the navigation bar to white.
     *
     * @param context The context of activity.
     */
    public static void setNavigationBarColorLight(Context context) {
        // Resolves the color from the context's resources. The same Activity requirement applies.
        setNavigationBarColor(context, context.getResources().getColor(R.color.white));
    }

    /**
     * Set the color of the navigation bar to black.
     *
     * @param context The context of activity.
     */
    public static void setNavigationBarColorDark(Context context) {
        setNavigationBarColor(context, context.getResources().getColor(R.color.black));
    }

    /**
     * Make enough space for MarginLayoutParams of View from where to avoid the overlapping of view and status bar/navigation bar,
     * the padding is equal to the height of status bar/navigation bar.
     * MarginLayoutParams is recommended rather than Padding.
     * <p>
     * <strong>NOTE: All parameters of views can't be zero, or it will be override by the height of status bar/navigation bar.</strong>
     *
     * @param activity             The activity to display.
     * @param paddingStatusBar     Make enough space for status bar, else not.
     * @param paddingNavigationBar Make enough space for navigation bar, else not.
     * @param isOverride           True if the top margin of view is equal to the height of status bar/navigation bar, else,
     *                             the top margin of view equals its top margin adding the height of status bar/navigation bar.
     * @param views                The views to make space at top.
     */
    private static void fitsMargin(Activity activity, boolean paddingStatusBar, boolean paddingNavigationBar, boolean isOverride, View... views) {

        // A null or empty views array is a no-op.
        if (views == null || views.length < 1) {
            return;
        }

        // Below API 19 content never draws behind the bars, so no room is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Do nothing.
            return;
        }

        for (View view : views) {
            if (null == view) {
                continue;
            }
            // A bar that was not requested contributes 0, so that edge keeps its margin when not
            // overriding.
            int statusBarHeight = paddingStatusBar ? getStatusBarHeight(activity) : 0;
            int navigationBarHeight = paddingNavigationBar ? getNavigationBarHeight(activity) : 0;
            // Views whose layout params carry no margins are skipped without notice.
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) (view.getLayoutParams());
                if (isOverride) {
                    // Override mode also zeroes the left and right margins. Example: margins
                    // (8,8,8,8) with status 63 and no nav bar become (0,63,0,0).
                    layoutParams.setMargins(0, statusBarHeight, 0, navigationBarHeight);
                } else {
                    // Additive mode: margins (8,8,8,8) with status 63 and nav 126 become
                    // (8,71,8,134). Calling it twice adds the heights twice.
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + statusBarHeight, layoutParams.rightMargin, layoutParams.bottomMargin + navigationBarHeight);
                }
                // The params object was changed in place, and only a new layout pass applies it.
                view.requestLayout();
            }
        }
    }

    /**
     * Make enough space at top of views from where to avoid the overlapping of views and status bar/navigation bar,
     * the padding is equal to the height of status bar/navigation bar.
     * MarginLayoutParams is recommended rather than Padding.
     * <p>
     * <strong>NOTE: All parameters of views can't be zero, or it will be override by the height of status bar/navigation bar.</strong>
     *
     * @param activity The activity to display.
     * @param views    The views to make space at top.
     */
    public static void fitsAllMargin(Activity activity, View... views) {
        // The public overloads differ only in which bars they add. Without isOverride they add to
        // the existing values.
        fitsMargin(activity, true, true, false, views);
    }

    /**
     * Make enough space at top of views from where to avoid the overlapping of views and status bar/navigation bar,
     * the padding is equal to the height of status bar/navigation bar.
     * MarginLayoutParams is recommended rather than Padding.
     * <p>
     * <strong>NOTE: All parameters of views can't be zero, or it will be override by the height of status bar/navigation bar.</strong>
     *
     * @param activity   The activity to display.
     * @param isOverride True if the top margin of view is equal to the height of status bar/navigation bar, else,
     *                   the top margin of view equals its top margin adding the height of status bar/navigation bar.
     * @param views      The views to make space at top.
     */
    public static void fitsAllMargin(Activity activity, boolean isOverride, View... views) {
        fitsMargin(activity, true, true, isOverride, views);
    }

    /**
     * Make enough space for status bar at top of views from where to avoid the overlapping of views and status bar,
     * the padding is equal to the height of status bar.
     * MarginLayoutParams is recommended rather than Padding.
     * <p>
     * <strong>NOTE: All parameters of views can't be zero, or it will be override by the height of status bar.</strong>
     *
     * @param activity The activity to display.
     * @param views    The views to make space at top.
     */
    public static void fitsStatusBarMargin(Activity activity, View... views) {
        fitsMargin(activity, true, false, false, views);
    }

    /**
     * Make enough space for status bar at top of views from where to avoid the overlapping of views and status bar,
     * the padding is equal to the height of status bar.
     * MarginLayoutParams is recommended rather than Padding.
     * <p>
     * <strong>NOTE: All parameters of views can't be zero, or it will be override by the height of status bar.</strong>
     *
     * @param activity   The activity to display.
     * @param isOverride True if the top margin of view is equal to the height of status bar, else,
     *                   the top margin of view equals its top margin adding the height of status bar.
     * @param views      The views to make space at top.
     */
    public static void fitsStatusBarMargin(Activity activity, boolean isOverride, View... views) {
        fitsMargin(activity, true, false, isOverride, views);
    }

    /**
     * Make enough space for navigation bar at top of views from where to avoid the overlapping of views and navigation bar,
     * the padding is equal to the height of navigation bar.
     * MarginLayoutParams is recommended rather than Padding.
     * <p>
     * <strong>NOTE: All parameters of views can't be zero, or it will be override by the height of navigation bar.</strong>
     *
     * @param activity The activity to display.
     * @param views    The views to make space at top.
     */
    public static void fitsNavigationBarMargin(Activity activity, View... views) {
        fitsMargin(activity, false, true, false, views);
    }

    /**
     * Make enough space for navigation bar at top of views from where to avoid the overlapping of views and navigation bar,
     * the padding is equal to the height of navigation bar.
     * MarginLayoutParams is recommended rather than Padding.
     * <p>
     * <strong>NOTE: All parameters of views can't be zero, or it will be override by the height of navigation bar.</strong>
     *
     * @param activity   The activity to display.
     * @param isOverride True if the top margin of view is equal to the height of navigation bar, else,
     *                   the top margin of view equals its top margin adding the height of navigation bar.
     * @param views      The views to make space at top.
     */
    public static void fitsNavigationBarMargin(Activity activity, boolean isOverride, View... views) {
        fitsMargin(activity, false, true, isOverride, views);
    }

    /**
     * Make enough space for padding of View from where to avoid the overlapping of view and status bar/navigation bar,
     * the padding is equal to the height of status bar/navigation bar.
     * MarginLayoutParams is recommended rather than Padding.
     * <p>
     * <strong>NOTE: All parameters of Padding can't be zero, or it will be override by the height of status bar/navigation bar.</strong>
     *
     * @param activity             The activity to display.
     * @param paddingStatusBar     Make enough space for status bar, else not.
     * @param paddingNavigationBar Make enough space for navigation bar, else not.
     * @param isOverride           True if the padding of view is equal to the height of status bar/navigation bar, else,
     *                             the padding of view equals its padding adding the height of status bar/navigation bar.
     * @param views                The views to make space at top.
     */
    private static void fitsPadding(Activity activity, boolean paddingStatusBar, boolean paddingNavigationBar, boolean isOverride, View... views) {

        // A null or empty views array is a no-op.
        if (views == null || views.length < 1) {
            return;
        }

        // Below API 19 content never draws behind the bars.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Do nothing.
            return;
        }

        // The heights are read once and shared by every view.
        int statusBarHeight = paddingStatusBar ? getStatusBarHeight(activity) : 0;
        int navigationBarHeight = paddingNavigationBar ? getNavigationBarHeight(activity) : 0;

        for (View view : views) {
            if (null == view) {
                continue;
            }

            if (isOverride) {
                // Override mode also clears the left and right padding. Example: padding (8,8,8,8)
                // with status 63 becomes (0,63,0,0).
                view.setPadding(0, statusBarHeight, 0, navigationBarHeight);
            } else {
                // Additive mode, so repeated calls accumulate. Example: a top of 8 plus status 63
                // gives 71.
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                        view.getPaddingRight(), view.getPaddingBottom() + navigationBarHeight);
            }
        }
    }

    /**
     * Make enough space for padding of Views from where to avoid the overlapping of views and status bar/navigation bar,
     * the padding is equal to the height of status bar/navigation bar.
     * MarginLayoutParams is recommended rather than Padding.
     * <p>
     * <strong>NOTE: All parameters of Padding can't be zero, or it will be override by the height of status bar/navigation bar.</strong>
     *
     * @param activity The activity to display.
     * @param views    The views to make space at top.
     */
    public static void fitsAllPadding(Activity activity, View... views) {
        fitsPadding(activity, true, true, false, views);
    }

    /**
     * Make enough space for padding of Views from where to avoid the overlapping of views and status bar/navigation bar,
     * the padding is equal to the height of status bar/navigation bar.
     * MarginLayoutParams is recommended rather than Padding.
     * <p>
     * <strong>NOTE: All parameters of Padding can't be zero, or it will be override by the height of status bar/navigation bar.</strong>
     *
     * @param activity   The activity to display.
     * @param isOverride True if the padding of view is equal to the height of status bar/navigation bar, else,
     *                   the padding of view equals its padding adding the height of status bar/navigation bar.
     * @param views      The views to make space at top.
     */
    public static void fitsAllPadding(Activity activity, boolean isOverride, View... views) {
        fitsPadding(activity, true, true, isOverride, views);
    }

    /**
     * Make enough space for padding of Views from where to avoid the overlapping of views and status bar,
     * the padding is equal to the height of status bar.
     * MarginLayoutParams is recommended rather than Padding.
     * <p>
     * <strong>NOTE: All parameters of Padding can't be zero, or it will be override by the height of status bar.</strong>
     *
     * @param activity The activity to display.
     * @param views    The views to make space at top.
     */
    public static void fitsStatusBarPadding(Activity activity, View... views) {
        fitsPadding(activity, true, false, false, views);
    }

    /**
     * Make enough space for padding of Views from where to avoid the overlapping of views and status bar,
     * the padding is equal to the height of status bar.
     * MarginLayoutParams is recommended rather than Padding.
     * <p>
     * <strong>NOTE: All parameters of Padding can't be zero, or it will be override by the height of status bar.</strong>
     *
     * @param activity   The activity to display.
     * @param isOverride True if the padding of view is equal to the height of status bar, else,
     *                   the padding of view equals its padding adding the height of status bar.
     * @param views      The views to make space at top.
     */
    public static void fitsStatusBarPadding(Activity activity, boolean isOverride, View... views) {
        fitsPadding(activity, true, false, isOverride, views);
    }

    /**
     * Make enough space for padding of Views from where to avoid the overlapping of views and navigation bar,
     * the padding is equal to the height of navigation bar.
     * MarginLayoutParams is recommended rather than Padding.
     * <p>
     * <strong>NOTE: All parameters of Padding can't be zero, or it will be override by the height of navigation bar.</strong>
     *
     * @param activity The activity to display.
     * @param views    The views to make space at top.
     */
    public static void fitsNavigationBarPadding(Activity activity, View... views) {
        fitsPadding(activity, false, true, false, views);
    }

    /**
     * Make enough space for padding of Views from where to avoid the overlapping of views and navigation bar,
     * the padding is equal to the height of navigation bar.
     * MarginLayoutParams is recommended rather than Padding.
     * <p>
     * <strong>NOTE: All parameters of Padding can't be zero, or it will be override by the height of navigation bar.</strong>
     *
     * @param activity   The activity to display.
     * @param isOverride True if the padding of view is equal to the height of navigation bar, else,
     *                   the padding of view equals its padding adding the height of navigation bar.
     * @param views      The views to make space at top.
     */
    public static void fitsNavigationBarPadding(Activity activity, boolean isOverride, View... views) {
        fitsPadding(activity, false, true, isOverride, views);
    }

    /**
     * Query status bar height, it maybe 0 if the status bar does not displayed.
     *
     * @param activity The context of activity.
     * @return The height of status bar
     */
    public static int getStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;

        // Below API 19 this returns 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Rect frame = new Rect();
            // The top of the visible display frame is the space the status bar takes. It can read
            // 0, and the fallback below then asks the platform resource.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;

            if (statusBarHeight == 0) {
                try {
                    // Reads the resource id from the platform's internal dimen class by
                    // reflection. Any failure is printed and leaves the height at 0.
                    Class<?> rClass = Class.forName("com.android.internal.R$dimen");
                    Object object = rClass.newInstance();
                    // The field value is the id of the internal status_bar_height dimension
                    int heightResId = Integer.parseInt(rClass.getField("status_bar_height").get(object).toString());
                    statusBarHeight = activity.getResources().getDimensionPixelSize(heightResId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return statusBarHeight;
    }

    /**
     * Query navigation bar height, it maybe 0 if the navigation bar is not displayed.
     *
     * @param activity The context of activity.
     * @return The height of navigation bar
     */
    private static int getNavigationBarHeight(Activity activity) {
        // Returns 0 whenever the device reports no navigation bar, even if the dimension exists.
        int navigationBarHeight = 0;
        Resources resources = activity.getResources();
        boolean hasNavigationBar = false;
        // The platform bool config_showNavigationBar is the default. A missing resource (id 0)
        // leaves it false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = resources.getBoolean(id);
        }
        try {
            // The system property qemu.hw.mainkeys, read through the hidden SystemProperties.get,
            // overrides the resource: "1" means no bar, "0" forces one, and other values keep the
            // resource value. A reflection failure is printed and keeps the resource value.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method method = systemPropertiesClass.getMethod("get", String.class);
            String navigationBarOverride = (String) method.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navigationBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navigationBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // This is the platform's bar dimension. It does not tell whether the bar is currently
        // hidden.
        if (id > 0 && hasNavigationBar) {
            navigationBarHeight = resources.getDimensionPixelSize(id);
        }
        return navigationBarHeight;
    }

    // status bar

    /**
     * Open status bar dark mode.
     *
     * @param activity The context of activity.
     */
    public static boolean openStatusBarDarkMode(Activity activity) {
        // Returns true only when one of the supported ways to change the icon color was applied.
        return setStatusBarDarkMode(activity, true);
    }

    /**
     * Open status bar light mode.
     *
     * @param activity The context of activity.
     */
    public static boolean closeStatusBarDarkMode(Activity activity) {
        return setStatusBarDarkMode(activity, false);
    }

    /**
     * Dispatches on the RomUtils type. Types 1 and 2 use reflection on vendor window flags, and 3
     * uses the platform light status bar flag. Any other type, or an API level below 19, returns
     * false without touching the window.
     */
    private static boolean setStatusBarDarkMode(Activity activity, boolean on) {
        int api = Build.VERSION.SDK_INT;
        if (api >= Build.VERSION_CODES.KITKAT) {
            int type = RomUtils.getLightStatusBarAvailableRomType();
            if (type == 1) {
                // MIUI
                return setMiuiStatusBarDarkMode(activity, on);
            } else if (type == 2) {
                // Flyme
                return setMeizuStatusBarDarkMode(activity, on);
            } else if (type == 3) {
                // Android M and above
                setAndroidNativeStatusBarDarkMode(activity, on);
                // The platform path gives no failure signal, so it always reports success.
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the dark-mode bit by reflection and passes either that bit or 0, together with the
     * bit itself, to setExtraFlags. Returns false if the class, field or method is absent.
     */
    private static boolean setMiuiStatusBarDarkMode(Activity activity, boolean on) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                setExtraFlags.invoke(window, on ? darkModeFlag : 0, darkModeFlag);
                result = true;

                // For MIUI V7+ on Android 6.0+, also set the native light status bar flag
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && RomUtils.isMiUIV7OrAbove()) {
                    if (on) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Sets or clears the static MEIZU_FLAG_DARK_STATUS_BAR_ICON bit in the meizuFlags field of the
     * window attributes. Where these fields are absent, getDeclaredField throws and false is
     * returned.
     */
    private static boolean setMeizuStatusBarDarkMode(Activity activity, boolean on) {
        if (activity == null) return false;

        boolean result = false;
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (on) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // The edited attributes only take effect once they are handed back to the window.
            activity.getWindow().setAttributes(lp);
            result = true;
        } catch (Exception e) {
            // Not a Flyme ROM, ignore.
        }
        return result;
    }

    /**
     * Both branches replace the whole visibility flag set. "On" yields LAYOUT_FULLSCREEN plus dark
     * status icons. "Off" drops the light flag and any flags such as LAYOUT_HIDE_NAVIGATION set by
     * open().
     */
    private static void setAndroidNativeStatusBarDarkMode(Activity activity, boolean on) {
        View decorView = activity.getWindow().getDecorView();
        if (on) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

}
