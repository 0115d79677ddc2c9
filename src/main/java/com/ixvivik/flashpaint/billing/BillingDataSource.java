/*
 * Connects to Google Play Billing once per process and reports in-app purchase outcomes to a web
 * view as payResult('status','json') scripts passed to WebViewUtils. A purchase runs
 * queryProductDetailAsync, then onSkuDetailsResponse keeps the first SkuDetails and posts
 * launchBillingFlow to the main looper, which opens the purchase screen on MainActivity's context;
 * the result arrives in onPurchasesUpdated and handlePurchaseList builds the success payload. The
 * shared fields skuDetails, billingSetupComplete, reconnectMilliseconds and billingFlowInProcess
 * tie these callbacks together, and product queries only run after onBillingSetupFinished has set
 * billingSetupComplete. Lost connections are retried with a doubling delay.
 */
package com.ixvivik.flashpaint.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixvivik.flashpaint.utils.WebViewUtils;
import com.ixvivik.ixvivik.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingDataSource implements PurchasesUpdatedListener, SkuDetailsResponseListener,
        BillingClientStateListener {
    private static final String TAG = BillingDataSource.class.getSimpleName();

    /**
     * Single shared instance; volatile so the double-checked locking in getInstance sees a fully
     * built object.
     */
    private static volatile BillingDataSource sInstance = null;

    /**
     * Reconnect delays: the first retry waits 1000 ms and each later one doubles, capped at 15 *
     * 60 * 1000 = 900000 ms.
     */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L;
    private final BillingClient billingClient;
    private final List<String> knownInappSKUs;
    private final Context context;
    /**
     * Static handler on the main looper: retries and launchBillingFlow run there, whatever thread
     * delivered the callback.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set by onSkuDetailsResponse and read by launchBillingFlow; holds the last product queried.
     */
    private SkuDetails skuDetails;
    private boolean billingSetupComplete = false;
    /**
     * True from a successful launchBillingFlow until onPurchasesUpdated resets it; resume skips
     * refreshing while it is true.
     */
    private final MutableLiveData<Boolean> billingFlowInProcess = new MutableLiveData<>();
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    /**
     * Guards consumePurchase against consuming the same purchase twice while a consume call is
     * pending.
     */
    private Set<Purchase> purchaseConsumptionInProcess = new HashSet<>();

    public static final String SKU_AI_TIMES_100 = "com.flashpaint.aitimes.100";
    public static final String SKU_AI_TIMES_500 = "com.flashpaint.aitimes.500";
    public static final String SKU_AI_TIMES_1000 = "com.flashpaint.aitimes.1000";
    public static final String SKU_AI_TIMES_2000 = "com.flashpaint.aitimes.2000";
    /**
     * Groups the four product id constants above into one array.
     */
    public static final String[] INAPP_SKUS = new String[]{
            SKU_AI_TIMES_100, SKU_AI_TIMES_500, SKU_AI_TIMES_1000, SKU_AI_TIMES_2000
    };

    private BillingDataSource(Context context, @Nullable String[] skus) {
        // A null sku array becomes an empty list; otherwise Arrays.asList gives a fixed-size list
        // backed by the caller's array.
        knownInappSKUs = (skus == null) ? new ArrayList<>() : Arrays.asList(skus);
        this.context = context;
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams
                        .newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .build();
        // Connection is asynchronous; onBillingSetupFinished on this object receives the outcome.
        billingClient.startConnection(this);
        // LiveData.setValue must run on the main thread, so the first getInstance call has to
        // happen there.
        billingFlowInProcess.setValue(false);
    }

    /**
     * Only the first call builds the instance; context and skuList passed on later calls are
     * ignored.
     */
    public static BillingDataSource getInstance(Context context, String[] skuList) {
        if (sInstance == null) {
            synchronized (BillingDataSource.class) {
                if (sInstance == null) {
                    sInstance = new BillingDataSource(context, skuList);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // Success resets the backoff to 1000 ms and refreshes purchases, so purchases the account
        // still holds are reported again through handlePurchaseList.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
            billingSetupComplete = true;
            refreshPurchasesAsync();
        } else {
            retryBillingServiceConnection();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Marks setup lost first so queryProductDetailAsync and resume refuse work until the
        // connection is back.
        billingSetupComplete = false;
        retryBillingServiceConnection();
    }

    private void retryBillingServiceConnection() {
        // Schedules with the current delay, then doubles it for next time: 1000, 2000, 4000 and so
        // on up to 512000 ms, after which 1024000 is capped to 900000 ms for every later retry.
        handler.postDelayed(() -> billingClient.startConnection(this), reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    public void queryProductDetailAsync(String productId) {
        // Fails fast to the web view when not connected or given a null or empty id, without
        // querying.
        if (!billingSetupComplete || productId == null || productId.isEmpty()) {
            WebViewUtils.webViewEvaluateJavascript("payResult('failed','{}')");
            return;
        }

        Log.i(TAG, "queryProductDetailAsync: productId is " + productId);

        //with SkuType.INApp
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(Arrays.asList(productId))
                .build();
        // Queries a single INAPP id; the answer arrives in onSkuDetailsResponse on this object.
        billingClient.querySkuDetailsAsync(params, this);
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        // Only OK is handled; any other response code sends no payResult at all.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    // Only the first entry is used, matching the single id that was queried.
                    SkuDetails details = skuDetailsList.get(0);
                    if (details != null) {
                        skuDetails = details;
                        // Posted to the main looper rather than called directly, so the purchase
                        // screen is launched on the main thread.
                        handler.post(BillingDataSource.this::launchBillingFlow);
                    } else {
                        Log.e(TAG, "onSkuDetailsResponse: Found null SkuDetails");
                        WebViewUtils.webViewEvaluateJavascript("payResult('failed','{}')");
                    }
                } else {
                    Log.e(TAG, "onSkuDetailsResponse: Found null or empty SkuDetails. " +
                            "Check to see if the productId is correctly published in the Google Play Console.");
                    WebViewUtils.webViewEvaluateJavascript("payResult('failed','{}')");
                }
                break;
            default:
                break;
        }
    }

    public void launchBillingFlow() {
        if (skuDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // MainActivity.getContext() must return an Activity here, or the cast throws
            // ClassCastException.
            BillingResult billingResult = billingClient
                    .launchBillingFlow((Activity) MainActivity.getContext(), billingFlowParams);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // postValue works from any thread; marking the flow in progress stops resume from
                // refreshing purchases meanwhile.
                billingFlowInProcess.postValue(true);
            } else {
                Log.e(TAG, "launchBillingFlow: billing failed: + " + billingResult.getDebugMessage());
                WebViewUtils.webViewEvaluateJavascript("payResult('failed','{}')");
            }
        } else {
            Log.e(TAG, "launchBillingFlow: productDetails is null");
            WebViewUtils.webViewEvaluateJavascript("payResult('failed','{}')");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                // A non-null list is handed on, and the early return skips the reset of
                // billingFlowInProcess at the end.
                if (purchases != null) {
                    handlePurchaseList(purchases);
                    return;
                }
                Log.d(TAG, "onPurchasesUpdated: null purchase list returned from OK response!");
                WebViewUtils.webViewEvaluateJavascript("payResult('failed','{}')");
                break;
            // Cancel and already-owned map to their own payResult statuses; every other code
            // reports failed.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                WebViewUtils.webViewEvaluateJavascript("payResult('canceled','{}')");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this product");
                WebViewUtils.webViewEvaluateJavascript("payResult('already_owned','{}')");
                break;
            default:
                Log.d(TAG, "onPurchasesUpdated: billingResult [" +
                            billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
                WebViewUtils.webViewEvaluateJavascript("payResult('failed','{}')");
                break;
        }
        // Reached for every outcome except an OK response with a non-null purchase list.
        billingFlowInProcess.postValue(false);
    }

    public LiveData<Boolean> getBillingFlowInProcess() {
        return billingFlowInProcess;
    }

    /**
     * Reports each purchase separately, so a list of two purchased items sends two payResult
     * scripts; a null list sends one failed result, while an empty list sends nothing.
     */
    private void handlePurchaseList(List<Purchase> purchaseList) {
        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                // Only PURCHASED is reported; pending and other states are just logged.
                switch (purchase.getPurchaseState()) {
                    case Purchase.PurchaseState.PURCHASED:
                        if (!isSignatureValid(purchase)) {
                            Log.e(TAG, "handlePurchaseList: Invalid signature on purchase. "
                                    + "Check to make sure your public key is correct.");
                            WebViewUtils.webViewEvaluateJavascript("payResult('failed','{}')");
                            // This break leaves the switch, not the loop, so later purchases in
                            // the list are still checked.
                            break;
                        }
                        try {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("transactionId", purchase.getOrderId());
                            jsonObj.put("packageName", purchase.getPackageName());
                            // Only the first product of the purchase goes into the payload.
                            jsonObj.put("productId", purchase.getProducts().get(0));
                            jsonObj.put("purchaseToken", purchase.getPurchaseToken());
                            String result = jsonObj.toString();
                            Log.i(TAG, "handlePurchaseList: payResult: " + result);
                            // The JSON text, shaped like
                            // {"transactionId":…,"packageName":…,"productId":…,"purchaseToken":…},
                            // is placed inside single quotes as the second payResult argument.
                            WebViewUtils.webViewEvaluateJavascript(
                                    String.format("payResult('success','%s')", result));
                        } catch (JSONException e) {
                            // A JSON error is only printed, and no payResult is sent for that
                            // purchase.
                            e.printStackTrace();
                        }
                        break;
                    default:
                        Log.i(TAG, "handlePurchaseList: Purchase in state: "
                                + purchase.getPurchaseState());
                }
            }
        } else {
            Log.d(TAG, "handlePurchaseList: Empty purchase list.");
            WebViewUtils.webViewEvaluateJavascript("payResult('failed','{}')");
        }
    }

    private boolean isSignatureValid(Purchase purchase) {
        // Delegates to Security.verifyPurchase with the raw purchase JSON and its signature.
        return Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
    }

    private void consumePurchase(Purchase purchase) {
        // Membership relies on Purchase equality; a purchase already being consumed is skipped.
        if (purchaseConsumptionInProcess.contains(purchase))
            return;
        purchaseConsumptionInProcess.add(purchase);
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener consumeResponseListener =
                (billingResult, s) -> {
                    // Removed on any result, so a failed consume can be attempted again.
                    purchaseConsumptionInProcess.remove(purchase);
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "onConsumeResponse: Consumption successful.");
                    } else {
                        Log.e(TAG, "onConsumeResponse: Error while consuming: "
                                + billingResult.getDebugMessage());
                    }
                };
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    public void refreshPurchasesAsync() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.SkuType.INAPP)
                .build();
        // Lists INAPP purchases the account still holds; OK results go through handlePurchaseList
        // just like new purchases.
        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            handlePurchaseList(list);
                        } else {
                            Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
                        }
                    }
                }
        );
        // Logged right after the request is sent, before any result arrives.
        Log.d(TAG, "Refreshing purchases started.");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        Log.d(TAG, "ON_RESUME");
        Boolean value = billingFlowInProcess.getValue();
        // Refreshes only when connected and no flow is running; a null value counts as no flow.
        if (billingSetupComplete && (value == null || !value))
            refreshPurchasesAsync();
    }
}
