/*
 * Shows a web page full screen, with a title bar and a close button, using the title, url and
 * businessId extras that start puts on the intent. onCreate finishes at once when the url is
 * empty; otherwise it binds the views, sets the title and loads the page through
 * WebViewUtils.loadUrl. A long press on an image records that image's URL in imgUrl. The close
 * button notifies App before finishing, a file pick with request code 306 is passed to the page,
 * and onDestroy clears the web view's cookies and cache.
 */
package com.ixvivik.flashpaint;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvivik.flashpaint.utils.WebViewUtils;

import java.util.Date;
import java.util.Objects;

public class WebViewActivity extends AppCompatActivity {
    WebView webView;
    TextView tvConfirm;
    ImageView ivClose;
    TextView tvTitle;


    String businessId;
    Context activity;
    String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        System.out.println("======WebViewActivity====onCreate============"+new Date().toLocaleString());

        activity = this;

        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");

        // Only an empty string finishes here; a missing url extra is null, which does not equal
        // "", and goes on to loadUrl.
        if (Objects.equals(url, "")) {
            finish();
            return;
        }

        businessId = getIntent().getStringExtra("businessId");

        ivClose = findViewById(R.id.iv);
        tvTitle = findViewById(R.id.tv_title);
        tvConfirm = findViewById(R.id.tv_confirm);
        webView = findViewById(R.id.webview);

        ivClose.setOnClickListener(view -> {
            // 关闭弹窗
            App.getInstance().notifyWebviewClosed();
            finish();
        });

        // The web view's own title is read before loadUrl, so it is whatever the view holds before
        // this page loads. A null title extra is not "" and is set as it stands.
        String titleStr = Objects.equals(title, "") ? webView.getTitle() : title;
        tvTitle.setText(titleStr);

        WebViewUtils.loadUrl(activity, webView, url, businessId);

        // The listener returns false so the long press is not consumed and the web view's own
        // handling still runs. imgUrl keeps its last value when the hit is not an image.
        webView.setOnLongClickListener(view -> {
            WebView.HitTestResult result = webView.getHitTestResult();
            if (result == null) return false;
            int type = result.getType();

            System.out.println("===type=" + type);
            if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                imgUrl = result.getExtra();
            }
            return false;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtils.setStatusBarVisible(getWindow().getDecorView(),false);
    }

    public static void start(Context context, String title, String url, String businessId) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets start be called with a context that is not an activity, such
        // as the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("businessId", businessId);

        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 网页选择文件的请求码 (WebViewUtils' file chooser): the pick goes to the page as in WebViewPopupActivity.
        if (requestCode == 306) {
            // A successful pick sends the one returned Uri; any other result code sends null.
            WebViewUtils.sendPickedFilePathToWebpage(resultCode == RESULT_OK ? new Uri[]{data.getData()} : null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebViewUtils.clearCookies(activity, webView);
        // A page finished in onCreate for an empty url never got its web view.
        if (webView != null) {
            WebViewUtils.clearCache(activity, webView);
        }
    }
}
