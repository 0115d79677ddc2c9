/*
 * Static helpers that set up a WebView with JavaScript, zoom and storage settings, attach
 * navigation and chrome handlers, and then load a page. Clicked links are loaded again in the same
 * view, opened in an outside viewer for office and PDF files, or handed to another app by intent.
 * An image picker returns its results to the page through a stored upload callback. loadUrl
 * records the context, view and business id in static fields that the other helpers and callbacks
 * read, so it must run before them, and the context must be an Activity.
 */
package com.ixvivik.flashpaint.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixvivik.flashpaint.App;
import com.ixvivik.flashpaint.ApplicationUtils;
import com.ixvivik.flashpaint.BuildConfig;
import com.ixvivik.flashpaint.R;
import com.ixvivik.flashpaint.ThreadUtils;
import com.ixvivik.flashpaint.WebViewPopupActivity;
import com.ixvivik.flashpaint.views.AlertDialog;

import java.util.HashMap;

public class WebViewUtils {
    /**
     * The last view passed to any helper here; webViewEvaluateJavascript runs scripts on it, so
     * one of the other helpers must have set it first.
     */
    public static WebView currentWebView;
    /**
     * Reported to the app when a page finishes loading; each loadUrl call replaces it.
     */
    static String mBusinessId;
    /**
     * Replaced by the part of a payment link before its payh5 marker whenever such a link is
     * clicked.
     */
    static String mReferer = "http://testweb.example/";

    public static void loadUrl(Context context, WebView webView, String url, String businessId) {
        mContext = context;
        currentWebView = webView;

        mBusinessId = businessId;

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Exposes a WebViewAndJs object to page scripts under the name bridge, which needs
        // JavaScript enabled above.
        webView.addJavascriptInterface(new WebViewAndJs(context), "bridge");

    webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.NORMAL);
        webSettings.setBlockNetworkImage(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        //支持跨域
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);

        webSettings.setAllowContentAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            webSettings.setLoadWithOverviewMode(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);  //允许http和https混合使用
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }

        // Every navigation passes through this client, which always returns true, so the WebView
        // never follows a link by itself and each branch loads the link or sends it elsewhere.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String urlNew;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    urlNew = request.getUrl().toString();
                } else {
                    urlNew = request.toString();
                }

                Uri uri = Uri.parse(urlNew);

                System.out.println(uri.getScheme() + "========shouldOverrideUrlLoading=========" + urlNew);
                try {
                    if (urlNew.startsWith("http:") || urlNew.startsWith("https:")) {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        if (urlNew.indexOf("wxpay/payh5?") > 0) {
                            mReferer = urlNew.substring(0, urlNew.indexOf("wxpay/payh5?"));
                            if (!TextUtils.isEmpty(mReferer)) {
                                headers.put("referer", mReferer);
                                view.loadUrl(urlNew, headers);
                            } else {
                                view.loadUrl(urlNew, headers);
                            }
                            return true;
                        }

                        view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

                        System.out.println(uri.getScheme() + "========url=*******=========" + urlNew);
                        // Office documents open in a new popup screen through an online viewer,
                        // with the link URL-encoded as its src parameter, while PDFs go to a
                        // system app through a web viewer page.
                        if (urlNew.endsWith(".ppt") || urlNew.endsWith(".pptx") || urlNew.endsWith(".docx") || urlNew.endsWith(".xls") || urlNew.endsWith(".xlsx") || urlNew.endsWith(".doc")) {
                            String fullUrl = "http://view.officeapps.live.com/op/view.aspx?src=" + Uri.encode(urlNew);
                            WebViewPopupActivity.start(context, fullUrl, "");
                        } else if (urlNew.endsWith(".pdf")) {
                            String fullUrl = "http://mozilla.github.io/pdf.js/web/viewer.html?file=" + Uri.encode(urlNew);
                            ApplicationUtils.openLinkBySystem(context, fullUrl);
                        } else {
                            view.loadUrl(urlNew);
                        }
                    } else {
                        // Schemes other than http and https go to another app; if no app handles
                        // the intent, startActivity throws and the catch below runs.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(urlNew));
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    // A scheme that no installed app handles is not loaded into the page.
                    if (urlNew.startsWith("http:") || urlNew.startsWith("https:")) {
                        view.loadUrl(urlNew);
                    }
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Tells the app which business page finished, using the id from the most recent
                // loadUrl call.
                App.getInstance().notifyWebviewPageLoadFinished(mBusinessId);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                System.out.println(view.getUrl() + "------onCreateWindow-----" + resultMsg);

                // Returning false declines every new window, in line with
                // setSupportMultipleWindows(false) above.
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                System.out.println(url + "------onJsPrompt-----" + message);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                String readStorage;
                // Android 13 and later split storage reading into media permissions, so reading
                // images needs READ_MEDIA_IMAGES there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    readStorage = Manifest.permission.READ_MEDIA_IMAGES;
                } else {
                    readStorage = Manifest.permission.READ_EXTERNAL_STORAGE;
                }
                // Either permission is enough to open the picker at once.
                boolean storagePermissionGranted = (ContextCompat.checkSelfPermission(mContext, readStorage) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                if (!storagePermissionGranted) {
                    // The dialog is posted to the main looper so that it is built and shown on the
                    // UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ApplicationUtils.showPermissionUsageDialog(mContext, mContext.getString(R.string.alert_storage_permission_usage), mContext.getString(R.string.alert_storage_permission_usage_detail), new ApplicationUtils.PermissionUsageDialogCompletionHandler() {
                                @Override
                                public void confirmed() {
                                    // Request code 81 asks for both permissions, but the current
                                    // upload is still answered with null, so the user has to pick
                                    // again after granting.
                                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{readStorage, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 81);

                                    filePathCallback.onReceiveValue(null);
                                }

                                @Override
                                public void canceled() {
                                    filePathCallback.onReceiveValue(null);
                                }
                            });
                        }
                    });

                    // Returning true means this handler owns the callback, and both dialog
                    // branches answer it with null.
                    return true;
                } else {
                    // The callback is kept until sendPickedFilePathToWebpage delivers the picked
                    // images; request code 306 marks the picker's result for the Activity.
                    WebViewUtils.filePathCallback = filePathCallback;

                    Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    ((Activity) mContext).startActivityForResult(i, 306);

                    return true;
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String msg = consoleMessage.message();
                System.out.println("------onConsoleMessage-----: " + msg);

                // The flag lets only the first syntax error after each loadUrl show the alert;
                // later errors are only printed.
                if (msg.contains("Uncaught SyntaxError")) {
                    if (observedConsoleErrorMsg == false) {
                        observedConsoleErrorMsg = true;

                        showAlertForSystemNotSupport();
                    }
                }

                return super.onConsoleMessage(consoleMessage);
            }
        });

        // Reset before loading, so that an error seen on an earlier page does not suppress the
        // alert for this one.
        observedConsoleErrorMsg = false;

        webView.loadUrl(url);

  	    // These run after loadUrl and repeat earlier settings; the call below leaves mixed content
  	    // in compatibility mode, not the always-allow mode set earlier.
  	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1){
	        webSettings.setUseWideViewPort(true);
	    	webSettings.setLoadWithOverviewMode(true);
	    }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);  //允许http和https混合使用
        }
    }

    private static boolean observedConsoleErrorMsg = false;
    /**
     * Set by loadUrl and used for the permission check, the dialogs and the picker, all of which
     * cast it to Activity.
     */
    private static Context mContext;
    /**
     * The pending upload callback from the file chooser, null when no pick is waiting.
     */
    private static ValueCallback<Uri[]> filePathCallback;

    public static void clearCookies(Context context, WebView webView) {
        currentWebView = webView;

        // API 22 and later remove cookies directly and flush them to storage; older versions wrap
        // the removal in CookieSyncManager and force a sync. The webView argument is only recorded
        // in currentWebView.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        }else{
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public static void clearCache(Context context, WebView webView) {
        currentWebView = webView;

        // Passing true also deletes the disk cache files, not only the memory cache.
        currentWebView.clearCache(true);

        currentWebView.clearHistory();
        currentWebView.clearFormData();
    }

    public static void webViewEvaluateJavascript(String script) {
        // WebView calls must run on the UI thread, so the script is posted there; the value it
        // returns is ignored.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentWebView.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            }
        });
    }

    private static void showAlertForSystemNotSupport() {
        // The cast needs mContext to be an Activity, and a finishing Activity gets no dialog, so
        // none is attached to a closing window.
        if (mContext != null && !(((Activity)mContext).isFinishing())) {
            AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                    .setTitle(mContext.getString(R.string.tips))
                    .setDetailText(mContext.getString(R.string.alert_system_version_not_support))
                    .setPositiveButton(mContext.getString(R.string.confirm), new AlertDialog.OnPositiveButtonClickListener() {

                        @Override
                        public void onClick(AlertDialog dialog) {
                            dialog.dismiss();

                            if (mContext != null) {
                                ((Activity)mContext).finish();
                            }
                        }
                    }).create();

            // The back key closes the dialog and finishes the screen just as the confirm button
            // does; other keys return false and keep their default handling.
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();

                        if (mContext != null) {
                            ((Activity)mContext).finish();
                        }

                        return true;
                    }

                    return false;
                }
            });

            alertDialog.show();
        }
    }

    public static void sendPickedFilePathToWebpage(Uri[] results) {
        // Clearing the field after delivery answers each upload request only once; null results
        // tell the page that the pick was canceled.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }
}
