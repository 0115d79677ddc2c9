/*
 * Static helpers shared across the app: they read the cached package name, build info and locale,
 * build agreement links, show confirmation and permission dialogs, launch intents for links,
 * settings and other apps, check process and permission state, and write a bitmap into the public
 * Pictures folder. init must run before getPackageName, showMissingPermissionDialog or
 * openAppSetting, because all three read the PACKAGE_NAME field it sets. The locale helpers go
 * through App.getContext(), so App must already hold a context. Each dialog reports its button
 * taps through a small callback interface, or through App.notifyDidAlertAction for the uuid-based
 * overload.
 */
package com.ixvivik.flashpaint;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.ixvivik.flashpaint.views.AlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ApplicationUtils {
    /**
     * Set only by init and read by getPackageName and by both app-details settings intents, so
     * init has to run before any of them.
     */
    private static String PACKAGE_NAME;
    public static String PREF_IS_FIRST_LAUNCH = "is_first_launch";
    public static String TARGET = "target";
    public static String TRANSMIT_STATE = "transmit_state";
    public static String ACCOUNT = "account";
    public static String PIC_PATH = "pic_path";

    public static void init(Context context) {
        PACKAGE_NAME = context.getPackageName();
    }

    // package name
    public static String getPackageName() {
        return PACKAGE_NAME;
    }

    /**
     * A null context returns null, and any Throwable from the package manager is logged and also
     * turns into null, so callers must handle a null name.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static int getAppVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * Takes only the language of the current configuration locale, for example "zh" on a Chinese
     * device; the region comes separately from getAppCountry.
     */
    public static String getAppLanguage() {
        return App.getContext().getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Maps the language code to a short tag; only Chinese also looks at the country. For example
     * zh with CN gives "zh-cn", zh with any other country gives "zh-tw", ja gives "jp", ko gives
     * "kr", and an unlisted language such as "ru" falls back to "en".
     */
    private static String getAppLanguageName() {
        final String language = getAppLanguage();
        switch (language) {
            case "it": return "it";
            case "fr": return "fr";
            case "zh":
                return "CN".equals(getAppCountry()) ? "zh-cn" : "zh-tw";
            case "es": return "es";
            case "de": return "de";
            case "ja": return "jp";
            case "ko": return "kr";
            case "pt": return "pt";
            default: return "en";
        }
    }

    public static String getAppCountry() {
        return App.getContext().getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Appends a static page path to ACCOUNT_CENTER_URL_FOR_DOMESTIC; only the language "zh"
     * selects the zh-cn page, and every other language gets the English page whatever the country.
     */
    public static String getUserLicense() {
        return BuildConfig.ACCOUNT_CENTER_URL_FOR_DOMESTIC
                + ("zh".equals(getAppLanguage()) ? "/static/user_agreement_pad_zh-cn.html" : "/static/user_agreement_pad_en.html");
    }

    /**
     * Built the same way as getUserLicense, with the same "zh"-only choice between the Chinese and
     * English pages.
     */
    public static String getPrivacyPolicy() {
        return BuildConfig.ACCOUNT_CENTER_URL_FOR_DOMESTIC
                + ("zh".equals(getAppLanguage()) ? "/static/privacy_policy_pad_zh-cn.html" : "/static/privacy_policy_pad_en.html");
    }

    /**
     * Callback for showPermissionUsageDialog: one of its two methods fires per tap, after the
     * dialog has been dismissed.
     */
    public interface PermissionUsageDialogCompletionHandler {
        /**
         * 同意权限申请
         */
        void confirmed();

        /**
         * 拒绝权限申请
         */
        void canceled();
    }

    /**
     * 显示申请权限缘由对话框的方法
     *
     * @param context             Activity context
     * @param title               Dialog title
     * @param messages            Dialog content
     * @param completionHandler   PermissionUsageDialogCompletionHandler
     */
    public static void showPermissionUsageDialog(final Context context, String title, String messages, final PermissionUsageDialogCompletionHandler completionHandler) {
        // Both buttons dismiss first and then notify the handler; with a null handler the dialog
        // only informs the user.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setDetailText(messages)
                .setPositiveButton(context.getString(R.string.confirm), new AlertDialog.OnPositiveButtonClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        dialog.dismiss();
                        if (completionHandler != null) {
                            completionHandler.confirmed();
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new AlertDialog.OnNegativeButtonClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        dialog.dismiss();
                        if (completionHandler != null) {
                            completionHandler.canceled();
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Has one method so that callers can pass a lambda; it runs whichever button is tapped.
     */
    @FunctionalInterface
    public interface MissingPermissionDialogCompletionAction {
        void completed();
    }

    /**
     * 显示缺少权限对话框的方法
     *
     * @param context           Activity context
     * @param alertContent      Dialog content
     * @param completionAction  MissingPermissionDialogCompletionAction
     */
    public static void showMissingPermissionDialog(Context context, String alertContent, MissingPermissionDialogCompletionAction completionAction)
    {
        // The positive button opens the system app-details screen for the package saved by init,
        // so the user can grant the permission there; the negative button only closes the dialog.
        // Both paths call completionAction, so it marks the end of the dialog, not a granted
        // permission.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.alert_permission_request))
                .setDetailText(alertContent)
                .setPositiveButton(context.getString(R.string.to_open_permission), new AlertDialog.OnPositiveButtonClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        dialog.dismiss();

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));

                        context.startActivity(intent);

                        if (completionAction != null) {
                            completionAction.completed();
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new AlertDialog.OnNegativeButtonClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        dialog.dismiss();
                        if (completionAction != null) {
                            completionAction.completed();
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Reports the choice through App.notifyDidAlertAction with the caller's uuid, which lets the
     * listener match the answer to its request; here the notification comes before dismiss.
     */
    public static void showAlertDialog(Context context, String title, String messages, String okText, String cancelText, final String uuid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setDetailText(messages)
                .setPositiveButton(okText, new AlertDialog.OnPositiveButtonClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        App.getInstance().notifyDidAlertAction(true, uuid);
                        dialog.dismiss();
                    }
                });
        // An empty cancelText gives a dialog with a single button; cancelText itself must not be
        // null, because isEmpty is called on it.
        if (!cancelText.isEmpty()) {
            builder.setNegativeButton(cancelText, new AlertDialog.OnNegativeButtonClickListener() {
                @Override
                public void onClick(AlertDialog dialog) {
                    App.getInstance().notifyDidAlertAction(false, uuid);
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    /**
     * Callback for the two-button showAlertDialog overload that takes a handler instead of a uuid.
     */
    public interface AlertDialogHandler {
        void confirmed();
        void canceled();
    }

    /**
     * 显示方法里需要处理对话框按钮点击的简单对话框的方法
     *
     * @param context           Activity context
     * @param title             对话框的标题
     * @param messages          对话框的内容
     * @param completionHandler AlertDialogHandler
     */
    public static void showAlertDialog(Context context, String title, String messages, final AlertDialogHandler completionHandler) {
        // Follows the same flow as showPermissionUsageDialog: the confirm and cancel labels come
        // from resources, and each button dismisses before it notifies.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setDetailText(messages)
                .setPositiveButton(context.getString(R.string.confirm), new AlertDialog.OnPositiveButtonClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        dialog.dismiss();
                        if (completionHandler != null) {
                            completionHandler.confirmed();
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new AlertDialog.OnNegativeButtonClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        dialog.dismiss();
                        if (completionHandler != null) {
                            completionHandler.canceled();
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Holds the target file of the latest saveImageToGallery call; it is static, so it is replaced
     * on each save and kept between calls.
     */
    static File currentFile;

    /**
     * Hands the parsed URI to whichever app handles ACTION_VIEW; the string is parsed as given.
     */
    public static void openLinkBySystem(Context context, String uriString) {
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(uriString);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Starts the target package's launcher intent and passes path as the "path" extra. While this
     * app's process is in the background, REORDER_TO_FRONT brings an existing instance forward;
     * otherwise NEW_TASK lets the start work from a non-activity context.
     */
    public static void showActivity(Context context, String packageName, String path) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        intent.putExtra("path", path);
        if (isBackground(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Targets an explicit component. NEW_TASK together with SINGLE_TOP means that an instance
     * already on top of its task receives the intent through onNewIntent instead of being created
     * again.
     */
    public static void showActivity(Context context, String packageName, String clsName, String path) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        intent.setComponent(new ComponentName(packageName, clsName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(intent);
    }

    /**
     * Looks for a process named after this app's package and returns true only when its importance
     * equals IMPORTANCE_BACKGROUND; a foreground or service importance, or no matching process,
     * gives false.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
        return false;
    }

    /**
     * Compares process names with the package name exactly; a null process list counts as not
     * running.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * killBackgroundProcesses acts only on processes in the background, and the platform requires
     * the KILL_BACKGROUND_PROCESSES permission for the call.
     */
    public static void closeAppByPackageName(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if(null != activityManager){
            activityManager.killBackgroundProcesses(packageName);
        }
    }

    /**
     * 打开应用权限列表
     *
     * @param context Activity context
     */
    public static void openAppSetting(Context context) {
        // Opens the system details page for the package saved by init, where the user can change
        // its permissions.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        context.startActivity(intent);
    }

    public static void restartApp(Context context) {
        // Relaunches this app's launcher activity; CLEAR_TOP finishes any activities above it when
        // it is already in the task. The process itself keeps running.
        Intent restartIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(restartIntent);
    }

    /**
     * 获取app权限状态
     *
     * @param context    Activity context
     * @param permission 权限名称
     * @return 权限状态 PackageManager.PERMISSION_GRANTED：已授予，PackageManager.PERMISSION_DENIED：未授予
     */
    public static int checkPermissionState(Context context, String permission) {
        // Returns the raw int, either PERMISSION_GRANTED or PERMISSION_DENIED, for callers that
        // need the state itself.
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * 是否已经允许此权限
     *
     * @param context    Activity context
     * @param permission 权限名称
     */
    public static boolean checkPermissionGranted(Context context, String permission) {
        // READ_EXTERNAL_STORAGE is checked as READ_MEDIA_IMAGES on TIRAMISU and later, where image
        // access is granted under that permission; for example, on API 33 a storage query reports
        // the media-images grant.
        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return ContextCompat.checkSelfPermission(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 权限被拒绝
     *
     * @param context    Activity context
     * @param permission 权限名称
     */
    public static boolean checkPermissionDenies(Context context, String permission) {
        // Mirrors checkPermissionGranted but compares against PERMISSION_DENIED, so for the same
        // input it returns the opposite answer.
        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return ContextCompat.checkSelfPermission(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
        } else {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
        }
    }

    /**
     * Writes bmp as JPEG at quality 100 to Pictures/ixvivik/<fileName>.jpg, truncating any file
     * of the same name. It then asks the media scanner to index it.
     */
    public static void saveImageToGallery(Context context, Bitmap bmp, String fileName){
        // 保存图片至指定路径
        File appDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsoluteFile();
        // A subfolder of the public Pictures directory; mkdirs also creates missing parents, and
        // its result is not checked, so a failed create shows up as FileNotFoundException when the
        // stream opens.
        String subDir = "ixvivik";
        File subDirFile = new File(appDir, subDir);
        if (!subDirFile.exists()) {
            subDirFile.mkdirs();
        }

        String fileRealName = fileName + ".jpg";

        // Assigned before writing, so currentFile names the target even when the write then fails;
        // for example, fileName "sketch" gives Pictures/ixvivik/sketch.jpg.
        currentFile = new File(subDirFile, fileRealName);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(currentFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // Flushing before the scan broadcast puts the JPEG bytes in the file before the media
            // scanner reads it.
            out.flush();

            // 更新相册
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(currentFile)));

            // The outcome is shown to the user as a TipDialog of type SUCCESS or ERROR.
            TipDialog.show("图片保存图库成功", WaitDialog.TYPE.SUCCESS);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // FileNotFoundException is a subclass of IOException, and both branches log and show
            // the same error tip.
            TipDialog.show("图片保存图库失败", WaitDialog.TYPE.ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            TipDialog.show("图片保存图库失败", WaitDialog.TYPE.ERROR);
        } finally {
            // The stream is closed on both success and failure; an error while closing is only
            // logged.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
