/*
 * Shows a web page as a popup whose look and close behaviour depend on the businessId extra. The
 * newest instance is kept in a static field so closeWebView can finish it from anywhere, and
 * onDestroy clears that field. onCreate finishes for an empty url; otherwise it picks the
 * navigation bar colour, wires the close button and loads the page. Each onResume hides the status
 * bar and sets the orientation. Back goes through the web history first, and file picks with
 * request code 305 or 306 are passed on to the page.
 */
package com.ixvivik.flashpaint;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.ixvivik.flashpaint.utils.AndroidBug5497Workaround;
import com.ixvivik.flashpaint.utils.WebViewAndJs;
import com.ixvivik.flashpaint.utils.WebViewUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

public class WebViewPopupActivity extends AppCompatActivity {
    private static final String TAG = "WebViewPopupActivity";

    /**
     * The field holds the activity most recently created; it is set in onCreate and set to null in
     * onDestroy.
     */
    private static WebViewPopupActivity instance;
    private static final int REQUEST_STORAGE_PERMISSION = 99;

    WebView webView;
    ImageView ivClose;

    String businessId;
    String baseUrl;
    String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_popup);

        instance = this;

        baseUrl = getIntent().getStringExtra("url");
        if (Objects.equals(baseUrl, "")) {
            finish();
            return;
        }

        businessId = getIntent().getStringExtra("businessId");

        // A businessId extra is required: a missing one is null and throws here. The check is
        // case-sensitive, so "mall" gets the dark bar and the AndroidBug5497Workaround call but is
        // still treated as Mall at the close button and in updateOrientationBaseOnDevice, which
        // ignore case.
        if (businessId.equals("Mall") || businessId.equals("Purchase")) {
            ImmerseModeUtils.setNavigationBarColorLight(this);
        } else {
            ImmerseModeUtils.setNavigationBarColorDark(this);
        }

        if (!businessId.equals("Mall")) {
            AndroidBug5497Workaround.assistActivity(this);
        }


        webView = findViewById(R.id.webview);
        ivClose = findViewById(R.id.iv_close);


        ivClose.setOnClickListener(view -> {
            // The checks run in order: an upload in progress asks first, then Mall asks, and any
            // other page closes at once. Cancelling either dialog leaves the page open.
            if (WebViewAndJs.getWebViewUploading()) {
                ApplicationUtils.showPermissionUsageDialog(this,
                        getString(R.string.tips),
                        getString(R.string.alert_close_widget_ask),
                        new ApplicationUtils.PermissionUsageDialogCompletionHandler() {
                            @Override
                            public void confirmed() {
                                App.getInstance().notifyWebviewClosed();
                                // Only the close during an upload also sends the cancellation
                                // notice, after the close notice and before finishing.
                                App.getInstance().notifyQiNiuCancellationSignal();
                                finish();
                            }

                            @Override
                            public void canceled() {
                            }
                        });

                return;
            }

            if (businessId.equalsIgnoreCase("Mall")) {
                ApplicationUtils.showAlertDialog(this, getString(R.string.tips),
                        getString(R.string.alert_close_mall),
                        new ApplicationUtils.AlertDialogHandler() {
                            @Override
                            public void confirmed() {
                                App.getInstance().notifyWebviewClosed();
                                finish();
                            }

                            @Override
                            public void canceled() {

                            }
                        });

                return;
            }

            // 关闭弹窗
            App.getInstance().notifyWebviewClosed();
            finish();
        });


        // instance is this activity, set earlier in onCreate.
        WebViewUtils.loadUrl(instance, webView, baseUrl, businessId);
    }
    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtils.setStatusBarVisible(getWindow().getDecorView(), false);
        // The orientation is applied again on every resume, not only once at creation.
        updateOrientationBaseOnDevice();
    }
    /**
     * The dialog can't be dismissed from outside. Its confirm button opens this app's settings
     * page, and its cancel button just closes the dialog.
     */
    private void checkPermission() {
        MessageDialog.show("提示", "检测到您的存储权限未开启", "去开启权限", "关闭")
                .setCancelable(false)
                .setCancelButton((dialog, v) -> {
                    dialog.dismiss();
                    return false;
                })
                .setOkButton((dialog, v) -> {
                    dialog.dismiss();
                    ApplicationUtils.openAppSetting(WebViewPopupActivity.this);
                    return true;
                });
    }

    public void requestPermission() {
        // Access counts as granted if either the read permission or WRITE_EXTERNAL_STORAGE is
        // held. The read permission is READ_MEDIA_IMAGES from API 33 (TIRAMISU) on and
        // READ_EXTERNAL_STORAGE below that.
        boolean isGranted = ApplicationUtils.checkPermissionGranted(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? android.Manifest.permission.READ_MEDIA_IMAGES : android.Manifest.permission.READ_EXTERNAL_STORAGE)
                || ApplicationUtils.checkPermissionGranted(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (!isGranted) {
            // Both the read and write permissions are requested, and the method returns; the
            // answer comes back in onRequestPermissionsResult with code 99.
            ActivityCompat.requestPermissions(this, new String[]{
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? android.Manifest.permission.READ_EXTERNAL_STORAGE : android.Manifest.permission.READ_MEDIA_IMAGES,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE_PERMISSION);
            return;
        }


        isGranted = ApplicationUtils.checkPermissionGranted(this, Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? android.Manifest.permission.READ_EXTERNAL_STORAGE : android.Manifest.permission.READ_MEDIA_IMAGES)
                || ApplicationUtils.checkPermissionGranted(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (isGranted) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String fileName = "img_" + sdf.format(date);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println(requestCode + "==permissions===" + Arrays.toString(permissions) + "====grantResults===" + Arrays.toString(grantResults) + "======" + grantResults.length);
        if (requestCode == REQUEST_STORAGE_PERMISSION) {

            // Only the first result, the read permission, is checked, and an empty result array
            // also shows the settings dialog.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                checkPermission();
            }
        }
    }

    public static void start(Context context, String pageUrl, String businessId) {
        Intent intent = new Intent(context, WebViewPopupActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets start be called with a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("url", pageUrl);
        intent.putExtra("businessId", businessId);

        context.startActivity(intent);
    }

    public static void closeWebView() {
        // It does nothing when no popup is alive, since onDestroy sets instance to null.
        if (WebViewPopupActivity.instance != null) {
            WebViewPopupActivity.instance.finish();
        }
    }

    // 重写返回上一页面
    @Override
    public void onBackPressed() {
        // Back steps through the page history and closes the popup only when there is no earlier
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebViewUtils.clearCookies(instance, webView);
        // A page finished in onCreate for an empty url never got its web view.
        if (webView != null) {
            WebViewUtils.clearCache(instance, webView);
        }
        // Null is sent on destroy so that no file is reported to the page once the popup is gone.
        WebViewUtils.sendPickedFilePathToWebpage(null);
        // Clearing the static field after a destroy stops closeWebView from finishing an activity
        // that has already been destroyed.
        instance = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: " + requestCode + "====" + resultCode + "-----");
        // 网页选择文件的请求码
        if (requestCode == 305
                || requestCode == 306
        ) {
            // RESULT_OK sends the one returned Uri; any other result sends null for both request
            // codes.
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                Log.i(TAG, "picked document url: " + uri.toString());
                WebViewUtils.sendPickedFilePathToWebpage(new Uri[]{uri});
            } else {
                WebViewUtils.sendPickedFilePathToWebpage(null);
            }

        }
    }

    private void updateOrientationBaseOnDevice() {
        DeviceUtils.DeviceType type = DeviceUtils.getDeviceType(this);

        // Mall pages are portrait on a phone and landscape on every other device type; every other
        // businessId is always landscape.
        if (businessId.equalsIgnoreCase("Mall")) {
            if (type == DeviceUtils.DeviceType.PHONE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
