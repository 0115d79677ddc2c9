/*
 * Robolectric tests for WebViewPopupActivity, WebViewActivity and the WebViewAndJs object they
 * register as "bridge". Results are read only from outside: the shadow WebView's URLs, headers,
 * clients and evaluated script, the latest shown dialog, started intents, and the core calls that
 * qtCalls returns by name. Some state outlives one activity: the recorded call list, the
 * QtCoreStandIn token, WebViewAndJs's static loading flag and upload parameters, and App's billing
 * source. setUp resets the call list and the loading flag before each test; a test that changes
 * the token sets it back itself.
 */
package com.ixvivik.flashpaint;

import static com.ixvivik.flashpaint.TestSupport.qtCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ixvivik.flashpaint.utils.WebViewAndJs;
import com.ixvivik.flashpaint.views.AlertDialog;
import com.ixvivik.ixvivik.ui.main.MainActivity;
import com.ixvivik.standin.QtCoreStandIn;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * MainActivity starts before the list is cleared, so each test counts only the calls it
     * causes, as the size-one checks need. The loading flag is static and read at click time, so a
     * true value left over from one test would make the next test's close button ask instead of
     * closing.
     */
    @Before
    public void setUp() {
        // The Qt core hears the pages once MainActivity has started it.
        TestSupport.startMainActivity();
        QtCoreStandIn.clear();
        WebViewAndJs.setWebViewLoading(false);
    }

    /**
     * Builds the popup from the two extras the first test finds on the intent that
     * openWebViewPopup starts. setup() runs create, start and resume, so the page is loaded and
     * its clients are set before the test acts.
     */
    private static WebViewPopupActivity openPopup(String url, String businessId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewPopupActivity.class)
                .putExtra("url", url).putExtra("businessId", businessId);
        return Robolectric.buildActivity(WebViewPopupActivity.class, intent).setup().get();
    }

    /**
     * Shadow of R.id.webview, for reading the loaded URL and headers, the "bridge" interface, both
     * clients and the last evaluated script.
     */
    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    @Test
    public void popupPageLoadsWithTheBridgeAndClosesByItsRules() {
        // openWebViewPopup only starts an activity. The test builds the page from that intent;
        // with no business id given, the extra is the empty string.
        MainActivity.openWebViewPopup(RuntimeEnvironment.getApplication(), "https://page.example/a");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("", intent.getStringExtra("businessId"));
        WebViewPopupActivity page = Robolectric.buildActivity(WebViewPopupActivity.class, intent).setup().get();
        assertEquals("https://page.example/a", web(page).getLastLoadedUrl());
        assertTrue(web(page).getJavascriptInterface("bridge") instanceof WebViewAndJs);

        // A plain close reports onWebviewClosed once and finishes at once, with no dialog.
        page.findViewById(R.id.iv_close).performClick();
        assertEquals(1, qtCalls("onWebviewClosed").size());
        assertTrue(page.isFinishing());

        // An upload in progress asks first; confirming closes the page and cancels the upload.
        WebViewPopupActivity uploading = openPopup("https://page.example/b", "");
        // The flag is set after the page is built, since it is read when close is clicked; while
        // it is true, the click only asks.
        WebViewAndJs.setWebViewLoading(true);
        uploading.findViewById(R.id.iv_close).performClick();
        assertFalse(uploading.isFinishing());
        // Confirming both sends onQiNiuCancellationSignal and finishes the page, so the upload is
        // cancelled rather than left running.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        assertEquals(1, qtCalls("onQiNiuCancellationSignal").size());
        assertTrue(uploading.isFinishing());

        WebViewAndJs.setWebViewLoading(false);
        WebViewPopupActivity mall = openPopup("https://page.example/mall", "Mall");
        mall.findViewById(R.id.iv_close).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The "Mall" business id makes close ask with alert_close_mall. Negative keeps the page,
        // and only a later positive finishes it.
        assertEquals(mall.getString(R.string.alert_close_mall), ((TextView) ask.findViewById(R.id.dialog_detail_text)).getText().toString());
        ask.findViewById(R.id.dialog_btn_negative).performClick();
        assertFalse(mall.isFinishing());
        mall.findViewById(R.id.iv_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        assertTrue(mall.isFinishing());
    }

    @Test
    public void popupPageBackOrientationEventsAndCloseWebView() {
        WebViewPopupActivity page = openPopup("https://page.example/a", "Purchase");
        // The orientation follows the business id: "Purchase" gives landscape, "Mall" below gives
        // portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        // With history present, back makes one goBack call and the activity keeps running.
        web(page).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, web(page).getGoBackInvocations());
        assertFalse(page.isFinishing());

        WebView webView = page.findViewById(R.id.webview);
        web(page).getWebViewClient().onPageFinished(webView, "https://page.example/a");
        // The finished-load call carries the business id: onWebviewPageLoadFinished(Purchase).
        assertEquals("onWebviewPageLoadFinished(Purchase)", qtCalls("onWebviewPageLoadFinished").get(0));

        // An ERROR console message starting "Uncaught SyntaxError" brings up the
        // alert_system_version_not_support alert.
        web(page).getWebChromeClient().onConsoleMessage(new ConsoleMessage("Uncaught SyntaxError: x", "", 1, ConsoleMessage.MessageLevel.ERROR));
        TextView detail = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_detail_text);
        assertEquals(page.getString(R.string.alert_system_version_not_support), detail.getText().toString());

        // closeWebView is static and closes the open popup without a reference to it.
        WebViewPopupActivity.closeWebView();
        assertTrue(page.isFinishing());

        WebViewPopupActivity mall = openPopup("https://page.example/mall", "Mall");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mall.getRequestedOrientation());
    }

    @Test
    public void fileChooserAsksForPermissionThenHandsThePickToThePage() {
        WebViewPopupActivity page = openPopup("https://page.example/a", "");
        WebView webView = page.findViewById(R.id.webview);
        // These one-slot holders exist because lambdas capture only effectively final variables.
        // answered[0] shows that the callback ran even when the value it got is null.
        Uri[][] picked = new Uri[1][];
        boolean[] answered = new boolean[1];

        // No storage permission is granted yet, so the chooser asks first and the dialog appears
        // later, hence the wait. The file chooser params are null here.
        web(page).getWebChromeClient().onShowFileChooser(webView, value -> { answered[0] = true; picked[0] = value; }, null);
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_text);
        assertEquals(page.getString(R.string.alert_storage_permission_usage), title.getText().toString());
        // Refusing still answers the callback, with null, so the page is not left waiting.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_negative).performClick();
        assertTrue(answered[0]);
        assertNull(picked[0]);

        // Once READ_MEDIA_IMAGES is granted, there is no dialog and an ACTION_PICK starts for
        // result. A RESULT_OK reply reaches the page as a one-element array holding its data URI,
        // and a cancelled pick answers null.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        web(page).getWebChromeClient().onShowFileChooser(webView, value -> picked[0] = value, null);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, picked[0][0]);

        web(page).getWebChromeClient().onShowFileChooser(webView, value -> picked[0] = value, null);
        pick = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
    }

    @Test
    public void webViewActivityShowsTheTitleAndReportsClose() {
        WebViewActivity.start(RuntimeEnvironment.getApplication(), "Help", "https://page.example/help", "Help");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Help", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://page.example/help", web(page).getLastLoadedUrl());

        // A pick from the page's file chooser reaches the page here too.
        WebView webView = page.findViewById(R.id.webview);
        Uri[][] picked = new Uri[1][];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        web(page).getWebChromeClient().onShowFileChooser(webView, value -> picked[0] = value, null);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        Uri image = Uri.parse("content://media/external/images/media/9");
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, picked[0][0]);

        // This screen closes through R.id.iv and, like the popup, reports onWebviewClosed once.
        page.findViewById(R.id.iv).performClick();
        assertEquals(1, qtCalls("onWebviewClosed").size());
        assertTrue(page.isFinishing());

        // A page the system cannot run shows one alert; Confirm closes this screen.
        WebViewActivity unsupported = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ConsoleMessage error = new ConsoleMessage("Uncaught SyntaxError: x", "", 1, ConsoleMessage.MessageLevel.ERROR);
        web(unsupported).getWebChromeClient().onConsoleMessage(error);
        web(unsupported).getWebChromeClient().onConsoleMessage(error);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        TextView detail = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_detail_text);
        assertEquals(unsupported.getString(R.string.alert_system_version_not_support), detail.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        assertTrue(unsupported.isFinishing());
    }

    @Test
    public void payLinkLoadsOnceWithItsRefererAndAnEmptyPermissionResultPrompts() {
        WebViewPopupActivity page = openPopup("https://page.example/a", "Mall");
        WebView webView = page.findViewById(R.id.webview);
        String pay = "https://shop.example/wxpay/payh5?id=1";
        // A main-frame GET for a wxpay/payh5 link on another host is loaded by the client itself,
        // with a referer added.
        web(page).getWebViewClient().shouldOverrideUrlLoading(webView, new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(pay); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        assertEquals(pay, web(page).getLastLoadedUrl());
        assertEquals("https://shop.example/", web(page).getLastAdditionalHttpHeaders().get("referer"));

        // An interrupted request brings empty arrays: the settings prompt still shows.
        page.onRequestPermissionsResult(99, new String[0], new int[0]);
        TestSupport.waitUntil(() -> BaseDialog.getRunningDialogList().stream().anyMatch(d -> d instanceof MessageDialog
                && "检测到您的存储权限未开启".contentEquals(((MessageDialog) d).getMessage())));
    }

    @Test
    public void bridgeHandsEachCallToItsTarget() {
        WebViewPopupActivity page = openPopup("https://page.example/a", "");
        WebViewAndJs bridge = (WebViewAndJs) web(page).getJavascriptInterface("bridge");

        // The link whose name parameter ends in .pdf opens through ACTION_VIEW from the page, with
        // the whole link as the view URI's "file" parameter. The plain link opens a new popup
        // through the application context, with the link as its "url" extra.
        bridge.popupUrlWindow("https://docs.example/get?id=1&name=a.pdf");
        Intent pdf = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("https://docs.example/get?id=1&name=a.pdf", pdf.getData().getQueryParameter("file"));
        bridge.popupUrlWindow("https://page.example/b");
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://page.example/b", popup.getStringExtra("url"));

        bridge.requestLenovoPay("{\"mchNo\":\"m1\",\"attach\":\"a\",\"goodsDec\":\"d\",\"goodsName\":\"n\",\"goodsCode\":\"g1\",\"payAmount\":\"100\",\"payNotify\":\"https://pay.example\"}");
        // The pay answer reaches the core as onLenovoPayResponse(false, ...), with a result JSON
        // that repeats the goodsCode sent.
        String pay = qtCalls("onLenovoPayResponse").get(0);
        assertTrue(pay.startsWith("onLenovoPayResponse(false, ") && pay.contains("\"goodsCode\":\"g1\""));

        bridge.getJsonData("{\"activetyno\":\"act-1\",\"name\":\"work.png\"}");
        // onUploadFile arrives later, hence the wait. Its arguments are the activetyno and name
        // fields, in that order.
        TestSupport.waitUntil(() -> !qtCalls("onUploadFile").isEmpty());
        assertEquals("onUploadFile(act-1, work.png)", qtCalls("onUploadFile").get(0));

        // The cloud-space parameters are static and set without a bridge instance. doQiNiuUpload
        // sends one JSON that holds both them and its own file field, and it marks an upload as
        // running.
        WebViewAndJs.setJsonParamsForUploadToCloudSpace("{\"space\":\"s1\"}");
        assertEquals("{\"space\":\"s1\"}", bridge.upFileCloudSpace());
        bridge.doQiNiuUpload("{\"file\":\"f.png\"}");
        String upload = qtCalls("onQiNiuUpload").get(0);
        assertTrue(upload.contains("\"space\":\"s1\"") && upload.contains("\"file\":\"f.png\""));
        assertTrue(WebViewAndJs.getWebViewUploading());

        // getUserToken reads the QtCoreStandIn token on each call. The token is set back to empty
        // because setUp does not reset it.
        QtCoreStandIn.setUserToken("tk");
        assertEquals("tk", bridge.getUserToken());
        QtCoreStandIn.setUserToken("");
        // Each of these calls reaches the core once, under its own name, with its argument inside
        // the parentheses.
        bridge.notifyAccountCanceled();
        bridge.grantUserBenefitsSuccess();
        bridge.getCanvasSnapShot();
        bridge.notifyUserHeadImageUpdated("https://img.example/h.png");
        bridge.getOpenCloudSpaceData("{\"d\":1}");
        assertEquals(1, qtCalls("onUserAccountCanceled()").size());
        assertEquals(1, qtCalls("onGrantUserBenefitsSuccess()").size());
        assertEquals(1, qtCalls("onGetCanvasSnapShot()").size());
        assertEquals(1, qtCalls("onUserHeadImageUpdated(https://img.example/h.png)").size());
        assertEquals(1, qtCalls("onOpenCloudSpaceData({\"d\":1})").size());
    }

    @Test
    public void purchaseAnswersFailedWithoutPlayAndMapsBillingResults() throws Exception {
        WebViewPopupActivity page = openPopup("https://page.example/buy", "GooglePlayPurchase");
        WebView webView = page.findViewById(R.id.webview);
        web(page).getWebViewClient().onPageFinished(webView, "https://page.example/buy");
        // The billing data source is on App only after this page has finished loading.
        assertNotNull(App.getBillingDataSource());

        WebViewAndJs bridge = (WebViewAndJs) web(page).getJavascriptInterface("bridge");
        bridge.requestInAppPurchase("com.flashpaint.aitimes.100");
        // Billing is not available in the test, so the request is answered at once with
        // payResult('failed','{}').
        assertEquals("payResult('failed','{}')", web(page).getLastEvaluatedJavascript());

        // The result codes map to page statuses: USER_CANCELED gives canceled, ITEM_ALREADY_OWNED
        // gives already_owned, and DEVELOPER_ERROR gives failed, each with an empty JSON.
        App.getBillingDataSource().onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        assertEquals("payResult('canceled','{}')", web(page).getLastEvaluatedJavascript());
        App.getBillingDataSource().onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals("payResult('already_owned','{}')", web(page).getLastEvaluatedJavascript());
        App.getBillingDataSource().onPurchasesUpdated(result(BillingClient.BillingResponseCode.DEVELOPER_ERROR), null);
        assertEquals("payResult('failed','{}')", web(page).getLastEvaluatedJavascript());

        web(page).getLastEvaluatedJavascript();
        // A purchase whose JSON and signature the test made up is still answered failed, so an OK
        // code alone does not bring a success to the page.
        Purchase forged = new Purchase("{\"orderId\":\"o1\",\"packageName\":\"com.ixvivik.flashpaint\",\"productId\":\"com.flashpaint.aitimes.100\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "c2lnbmF0dXJl");
        App.getBillingDataSource().onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(forged));
        assertEquals("payResult('failed','{}')", web(page).getLastEvaluatedJavascript());
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
