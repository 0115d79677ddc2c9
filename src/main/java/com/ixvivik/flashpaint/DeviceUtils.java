/*
 * Classifies the running device and reads a few hardware facts. getDeviceType checks in a fixed
 * order and returns the first match, falling back to PHONE. The order is the UI mode for TV and
 * car, then the foldable system feature, then isTablet, so a wide foldable is reported as
 * FOLDABLE, never TABLET. isTablet tries the smallest screen width, then the physical diagonal,
 * then the screen-size bucket. The orientation checks and the wlan0 hardware-address read stand
 * alone.
 */
package com.ixvivik.flashpaint;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceUtils {
    /**
     * 设备类型枚举
     */
    public enum DeviceType {
        PHONE,      // 手机
        TABLET,     // 平板
        FOLDABLE,   // 折叠屏
        TV,         // 电视
        AUTO        // 车机
    }

    /**
     * 获取设备类型
     * @param context 上下文
     * @return DeviceType枚举值
     */
    public static DeviceType getDeviceType(Context context) {
        // 获取UI模式管理器
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Without a UI mode service, the TV and car checks are skipped rather than failed, and
        // detection goes on to the feature and size checks.
        if (uiModeManager != null) {
            int uiModeType = uiModeManager.getCurrentModeType();

            // 检查是否为电视设备
            if (uiModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
                return DeviceType.TV;
            }

            // 检查是否为车机设备
            if (uiModeType == Configuration.UI_MODE_TYPE_CAR) {
                return DeviceType.AUTO;
            }
        }

        // 检查是否为折叠屏设备
        if (context.getPackageManager().hasSystemFeature("android.hardware.foldable")) {
            return DeviceType.FOLDABLE;
        }

        // 检查是否为平板设备
        if (isTablet(context)) {
            return DeviceType.TABLET;
        }

        // 默认为手机
        return DeviceType.PHONE;
    }

    /**
     * 检查是否为平板设备
     * @param context 上下文
     * @return 是否为平板
     */
    public static boolean isTablet(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // 检查屏幕尺寸
        int sizeLayout = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isScreenLarge = (sizeLayout == Configuration.SCREENLAYOUT_SIZE_LARGE) ||
                (sizeLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE);

        // 检查最小屏幕宽度（更可靠的方法）
        if (config.smallestScreenWidthDp >= 600) {
            return true;
        }

        // 检查屏幕密度和对角线尺寸
        DisplayMetrics metrics = new DisplayMetrics();
        // The diagonal check needs an Activity for its window manager; with any other Context it
        // is skipped and only the size bucket decides.
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Example: 1080x2400 pixels at 400 dpi gives 2.7 by 6.0 inches. That is a diagonal of
            // about 6.58, below 7, so it counts as a phone.
            float widthInches = metrics.widthPixels / metrics.xdpi;
            float heightInches = metrics.heightPixels / metrics.ydpi;
            double diagonal = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
            if (diagonal >= 7) { // 7英寸以上视为平板
                return true;
            }
        }

        return isScreenLarge;
    }

    /**
     * 检查设备方向
     * @param resources 资源对象
     * @return 是否为竖屏
     */
    public static boolean isPortrait(Resources resources) {
        // Both orientation checks compare the current configuration against one value, so an
        // undefined orientation makes both return false.
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 检查设备方向
     * @param resources 资源对象
     * @return 是否为横屏
     */
    public static boolean isLandscape(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 获取设备的WLAN MAC地址（格式：XX:XX:XX:XX:XX:XX）
     * @return 格式化的MAC地址，如无法获取则返回空字符串
     */
    public static String getDeviceMacAddress() {
        String macAddress = "";
        try {
            // 遍历所有网络接口，找到WiFi接口
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaces) {
                // 判断是否为WiFi接口
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    // 获取原始MAC地址字节数组
                    byte[] rawMacBytes = networkInterface.getHardwareAddress();
                    if (rawMacBytes == null) {
                        // 接口未连接或无MAC地址，返回空
                        return macAddress;
                    }

                    // 格式化为XX:XX:XX:XX:XX:XX（十六进制大写）
                    StringBuilder macBuilder = new StringBuilder();
                    for (byte b : rawMacBytes) {
                        // %02X prints a negative byte as its unsigned value, for example -1 as FF,
                        // so every byte gives exactly two digits and a colon.
                        macBuilder.append(String.format("%02X:", b));
                    }

                    // 去除最后一位冒号
                    if (macBuilder.length() > 0) {
                        macBuilder.deleteCharAt(macBuilder.length() - 1);
                    }
                    macAddress = macBuilder.toString();
                    break;
                }
            }
        } catch (Exception e) {
            // 捕获权限不足或接口异常，返回空字符串
            macAddress = "";
        }
        return macAddress;
    }
}
