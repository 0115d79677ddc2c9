/*
 * Wraps a dialog library's toast, wait, tip and message dialogs in static calls that take text and
 * a duration in seconds, which each method turns into milliseconds. The two loading methods show
 * the wait dialog with a custom layout whose image view plays an asset GIF. A shared main-thread
 * handler schedules their optional auto-close, and hideLoadingView closes the dialog on demand.
 * The tip methods show a text with a success, warning or error icon for the given time.
 * showAlertDialog tells the App instance which button was pressed, along with the dialog's text.
 */
package com.ixvivik.flashpaint;

import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.DialogXStyle;
import com.kongzue.dialogx.interfaces.OnBindView;

import java.io.IOException;
import java.io.InputStream;

public class DialogUtils {
    // Runs the loading dialogs' auto-close; a new loading clears the one still pending.
    private static final Handler autoCloseHandler = new Handler(Looper.getMainLooper());

    /**
     * 显示仅包含文本的详情弹窗（无进度、成功/错误图标）
     */
    public static void showTextOnly(String text, int autoCloseSeconds) {
        // Seconds are widened to long before multiplying, so 3 becomes 3000 ms without int
        // overflow for large inputs.
        new PopTip(text)
                .setAlign(DialogXStyle.PopTipSettings.ALIGN.CENTER)
                .show()
                .autoDismiss(autoCloseSeconds * 1000L);
    }

    /**
     * 显示带文本的loading弹窗（带gif动画，可配置过秒自动隐藏）
     */
    public static void showLoadingWithText(String text, int autoCloseSeconds) {
        // 初始化loading弹窗，传入自定义布局
        WaitDialog.show(text)
                .setCustomView(new OnBindView<WaitDialog>(R.layout.layout_loading_gif) {
                    @Override
                    public void onBind(WaitDialog dialog, View view) {
                        // An IOException from reading the asset is swallowed, so the dialog still
                        // opens but the custom view gets no GIF.
                        try {
                            setAndPlayLoadingGif(view);
                        } catch (IOException ex) {
                        }
                    }
                });

        // 自动隐藏
        // An earlier loading's pending auto-close is dropped, so it cannot close this one. This
        // goes through the static WaitDialog.dismiss(). With 0 or less, the dialog stays until
        // hideLoadingView.
        autoCloseHandler.removeCallbacksAndMessages(null);
        if (autoCloseSeconds > 0) {
            autoCloseHandler.postDelayed(() -> {
                WaitDialog.dismiss();
            }, autoCloseSeconds * 1000L);
        }
    }

    /**
     * 显示仅包含loading的弹窗（带gif动画，可配置自动隐藏）
     */
    public static void showLoadingOnly(int autoCloseSeconds) {
        // 和带文本的区别：文本置空，其他逻辑完全复用
        WaitDialog.show("")
                .setCustomView(new OnBindView<WaitDialog>(R.layout.layout_loading_gif) {
                    @Override
                    public void onBind(WaitDialog dialog, View view) {
                        try {
                            setAndPlayLoadingGif(view);
                        } catch (IOException ex) {
                        }
                    }
                });

        // 自动隐藏
        // Same rule as in showLoadingWithText: an earlier loading's pending auto-close is dropped.
        autoCloseHandler.removeCallbacksAndMessages(null);
        if (autoCloseSeconds > 0) {
            autoCloseHandler.postDelayed(() -> {
                WaitDialog.dismiss();
            }, autoCloseSeconds * 1000L);
        }
    }

    /**
     *  通用的gif加载和播放工具方法
     */
    private static void setAndPlayLoadingGif(View view) throws IOException {
        // 加载assets下的gif文件
        Drawable gifDrawable;
        // try-with-resources closes the asset stream once the Drawable is decoded; a failure to
        // open it throws IOException to the caller.
        try (InputStream gifStream = view.getContext().getAssets().open("skin/common/image_loading_mark.gif")) {
            gifDrawable = Drawable.createFromStream(gifStream, null);
        }

        // The GIF layout must contain imageViewGif, since the decoded Drawable is set on that
        // view.
        ImageView imageViewGif = view.findViewById(R.id.imageViewGif);


        imageViewGif.setImageDrawable(gifDrawable);

        // 播放gif动画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Only a Drawable that decoded as an AnimatedImageDrawable is started; any other kind
            // is shown as decoded, without animation.
            if (gifDrawable instanceof AnimatedImageDrawable) {
                ((AnimatedImageDrawable) gifDrawable).start();
            }
        } else {
            // Before API 28, Glide loads the same GIF from its asset Uri into the view, replacing
            // the drawable set above.
            Glide.with(view)
                    .asGif()
                    .load("file:///android_asset/skin/common/image_loading_mark.gif")
                    .into(imageViewGif);
        }
    }

    /***
     * 显示完成，隐藏loading
     */
    public static void showSuccessOnly(int autoCloseSeconds) {
        // The icon-only tips pass an empty text; the seconds become milliseconds, so 2 gives 2000.
        TipDialog.show("", WaitDialog.TYPE.SUCCESS, autoCloseSeconds * 1000L);
    }

    /***
     * 显示完成，带文本,自动隐藏
     */
    public static void showSuccessWithText(String text, int autoCloseSeconds) {
        TipDialog.show(text, WaitDialog.TYPE.SUCCESS, autoCloseSeconds * 1000L);
    }

    /***
     * 显示错误图标，隐藏loading
     */
    public static void showErrorOnly(int autoCloseSeconds) {
        TipDialog.show("", WaitDialog.TYPE.ERROR, autoCloseSeconds * 1000L);
    }

    /***
     * 显示错误图标，包含错误信息，自动隐藏
     */
    public static void showErrorWithText(String text, int autoCloseSeconds) {
        TipDialog.show(text, WaitDialog.TYPE.ERROR, autoCloseSeconds * 1000L);
    }

    /***
     * 显示警告，隐藏loading
     */
    public static void showWaringOnly(int autoCloseSeconds) {
        TipDialog.show("", WaitDialog.TYPE.WARNING, autoCloseSeconds * 1000L);
    }

    /***
     * 显示警告，包含警告信息，自动隐藏
     */
    public static void showWaringWithText(String text, int autoCloseSeconds) {
        TipDialog.show(text, WaitDialog.TYPE.WARNING, autoCloseSeconds * 1000L);
    }

    /***
     * 显示成功提示并设置动画时长和隐藏时间
     * @param content dialog内容
     * @param autoCloseSeconds 自动关闭的时间（秒）
     * @param noMask 未使用
     */
    public static void changeHUDSetting(String content, int autoCloseSeconds, boolean noMask) {
        // Always uses the success icon, with 150 ms enter and exit animations.
        TipDialog.show(content, WaitDialog.TYPE.SUCCESS, autoCloseSeconds * 1000L)
                .setEnterAnimDuration(150) // 设置进入动画时长
                .setExitAnimDuration(150); // 设置隐藏动画时长
    }

    /***
     * 修改显示内容和loading前的符号
     * @param content dialog内容
     * @param autoCloseSeconds 自动关闭的时间（秒）
     * @param indicatorType 图标类型：0 NONE, 1 SUCCESS, 2 WARNING, 3 ERROR
     */
    public static void changeHUDSettingWithType(String content, int autoCloseSeconds, int indicatorType) {
        WaitDialog.TYPE type;
        // Values 0 to 3 map to the four icon types; any other value, negative or above 3, falls
        // back to NONE, the same as 0.
        switch (indicatorType) {
            case 0:
                type = WaitDialog.TYPE.NONE;
                break;
            case 1:
                type = WaitDialog.TYPE.SUCCESS;
                break;
            case 2:
                type = WaitDialog.TYPE.WARNING;
                break;
            case 3:
                type = WaitDialog.TYPE.ERROR;
                break;
            default:
                type = WaitDialog.TYPE.NONE;
                break;
        }

        TipDialog.show(content, type, autoCloseSeconds * 1000L)
                .setEnterAnimDuration(150) // 设置进入动画时长
                .setExitAnimDuration(150); // 设置隐藏动画时长
    }

    /**
     * 隐藏loading弹窗
     */
    public static void hideLoadingView() {
        // 隐藏WaitDialog
        WaitDialog.dismiss();

    }

    /**
     * 显示alert弹窗
     *
     * @param title 标题
     * @param message 内容
     * @param okText 确定按钮文本
     * @param cancelText 取消按钮文本，为空则不显示取消按钮
     */
    public static void showAlertDialog(String title, String message, String okText, String cancelText) {
        // 创建dialogx的MessageDialog
        MessageDialog dialog = MessageDialog.build()
                .setTitle(title)
                .setMessage(message)
                .setOkButton(okText)
                .setOkButton((messageDialog, v) -> {
                    // OK reports true with title, message, OK text and cancel text joined without
                    // separators. For example, title A, message B, OK C and an empty cancel text
                    // give ABC.
                    App.getInstance().notifyDidAlertAction(true, title + message + okText + cancelText);
                    return false; // 返回false关闭弹窗
                });

        // 如果有取消按钮，添加取消按钮回调
        if(!cancelText.isEmpty()) {
            dialog.setCancelButton(cancelText)
                    .setCancelButton((messageDialog, v) -> {
                        // Cancel sends the same joined string with false, so the receiver can tell
                        // the buttons apart only by the boolean.
                        App.getInstance().notifyDidAlertAction(false, title + message + okText + cancelText);
                        return false; // 返回false关闭弹窗
                    });
        }
        // 显示弹窗
        dialog.show();
    }
}
