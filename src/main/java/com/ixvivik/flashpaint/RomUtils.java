/*
 * Detects the ROM family in three steps. It reads ro.miui.ui.version.code by reflection on
 * android.os.SystemProperties, then scans Build.DISPLAY for a Flyme version, then falls back to
 * the SDK level. The checks run in the order MIUI, Flyme, M, so a MIUI device on M or above still
 * reports 1.
 */
package com.ixvivik.flashpaint;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Which way the ROM lets the status bar icons turn dark: 1 MIUI, 2 Flyme, 3 Android M and above,
 * 4 none.
 */
public class RomUtils {
    /**
     * Both MIUI checks compare against this: isMiUIV7OrAbove needs a code of at least 5, and
     * isMiUIV6OrAbove needs at least 4.
     */
    private static final int MIUI_V7_VERSION_CODE = 5;

    public static int getLightStatusBarAvailableRomType() {
        if (isMiUIV6OrAbove()) {
            return 1;
        }
        if (isFlymeV4OrAbove()) {
            return 2;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return 3;
        }
        return 4;
    }

    public static boolean isMiUIV7OrAbove() {
        return getMiuiVersionCode() >= MIUI_V7_VERSION_CODE;
    }

    private static boolean isMiUIV6OrAbove() {
        return getMiuiVersionCode() >= MIUI_V7_VERSION_CODE - 1;
    }

    private static boolean isFlymeV4OrAbove() {
        String display = Build.DISPLAY;
        if (display != null && display.contains("Flyme")) {
            for (String part : display.split(" ")) {
                // matches() must cover the whole space-separated token: "4.5.1A" passes (4, dot,
                // "5.", then "1A"), while "3.5.1", "10.0.1" and "5.1" fail.
                if (part.matches("^[4-9]\\.(\\d+\\.)+\\S*")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ro.miui.ui.version.code, or -1 on other ROMs.
     */
    private static int getMiuiVersionCode() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            String code = (String) get.invoke(null, "ro.miui.ui.version.code", "");
            // An empty string means the property is unset. A non-numeric value throws
            // NumberFormatException, which the catch below also turns into -1, as it does a
            // missing class or method.
            return code.isEmpty() ? -1 : Integer.parseInt(code);
        } catch (Exception e) {
            return -1;
        }
    }
}
