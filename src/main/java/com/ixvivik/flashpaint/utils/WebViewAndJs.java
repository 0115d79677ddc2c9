/*
 * Exposes Java methods to a WebView page as a JavaScript bridge, forwarding its requests to App,
 * MainActivity, the billing data source and popup activities. Upload state lives in static fields
 * shared by all instances: setJsonParamsForUploadToCloudSpace stores base parameters that the page
 * reads back through upFileCloudSpace and that the upload method later merges with the page's
 * config before setting the uploading flag.
 */
package com.ixvivik.flashpaint.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.ixvivik.flashpaint.App;
import com.ixvivik.flashpaint.ApplicationUtils;
import com.ixvivik.flashpaint.ThreadUtils;
import com.ixvivik.flashpaint.WebViewPopupActivity;
import com.ixvivik.ixvivik.ui.main.MainActivity;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewAndJs {
    Context mContext;
    /**
     * Static, so the flag and stored parameters are seen by every bridge instance and by Java code
     * that never holds one.
     */
    private static boolean isWebViewUploading = false;
    private static String jsonParamsForUploadToCloudSpace;
    private static HashSet<String> cancellationToken;
    public WebViewAndJs(Context context){
        mContext=context;
        cancellationToken=new HashSet<>();
    }

    public static void setJsonParamsForUploadToCloudSpace(String json){
        jsonParamsForUploadToCloudSpace = json;
    }

    public static void setWebViewLoading(boolean loading){
        isWebViewUploading = loading;
    }

    public static boolean getWebViewUploading(){
       return isWebViewUploading;
    }

    public static HashSet<String> getCancellationToken(){
        return  cancellationToken;
    }

    @JavascriptInterface
    public void popupUrlWindow(String url){
        System.out.println(url+"======popupUrlWindow============"+new Date().toLocaleString());
        // A URL ending in .pdf is passed, encoded as a query parameter, to a hosted viewer page
        // opened by the system; anything else opens in the in-app popup activity.
        if(url.endsWith(".pdf")){
            String preUrl="http://mozilla.github.io/pdf.js/web/viewer.html?file=";
            ApplicationUtils.openLinkBySystem(mContext,preUrl+Uri.encode(url));
        }else {
            WebViewPopupActivity.start(App.getContext(),url,"");
        }
    }

    @JavascriptInterface
    public  void requestLenovoPay(String json){
        System.out.println(json+"======requestLenovoPay============"+new Date().toLocaleString());
        try {
            JSONObject obj = new JSONObject(json);
            // payAmount arrives as a string and is parsed to int; a missing key or non-numeric
            // amount throws and is only logged below.
            MainActivity.lenovoPayMbLogin(
                    obj.getString("mchNo"),
                    obj.getString("attach"),
                    obj.getString("goodsDec"),
                    obj.getString("goodsName"),
                    obj.getString("goodsCode"),
                    Integer.parseInt(obj.getString("payAmount")),
                    obj.getString("payNotify")
            );
        } catch (Exception e) {
            System.out.println("requestLenovoPay: json parse exception");
        }
    }

    @JavascriptInterface
    public void getJsonData(String jsonData){
        System.out.println("======jsonData============"+jsonData);
        try {
            JSONObject dataJson = new JSONObject(jsonData);
            String activityNo = dataJson.getString("activetyno");
            String name = dataJson.getString("name");
            // Upload after a 200ms delay
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    MainActivity.uploadFile(activityNo,name);
                    timer.cancel();
                }
            },200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String upFileCloudSpace(){
        return jsonParamsForUploadToCloudSpace;
    }

    @JavascriptInterface
    public String getUserToken(){
        return App.getInstance().queryUserToken();
    }

    @JavascriptInterface
    public void notifyAccountCanceled(){
        App.getInstance().notifyAccountCanceled();
    }

    @JavascriptInterface
    public void requestInAppPurchase(String productId) {
        App.getBillingDataSource().queryProductDetailAsync(productId);
    }

    @JavascriptInterface
    public void grantUserBenefitsSuccess(){
        App.getInstance().notifyGrantUserBenefitsSuccess();
    }

    @JavascriptInterface
    public void getCanvasSnapShot(){
        // Posted to the UI thread because bridge calls arrive on a background thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                App.getInstance().notifyGetCanvasSnapShot();

            }
        });
    }
    @JavascriptInterface
    public void notifyUserHeadImageUpdated(String headImage){
        App.getInstance().notifyUserHeadImageUpdated(headImage);
    }
    @JavascriptInterface
    public void doQiNiuUpload(String json){
        try {
            // Keys from the page's config overwrite same-named stored parameters, e.g. stored
            // {a:1,b:2} plus {b:3} gives {a:1,b:3}.
            JSONObject uploadParams = new JSONObject(jsonParamsForUploadToCloudSpace);
            JSONObject configJson = new JSONObject(json);
            Iterator<String> iter = configJson.keys();
            while(iter.hasNext()){
                String key = iter.next();
                Object value = configJson.get(key);
                uploadParams.put(key,value);
            }
            isWebViewUploading = true;
            App.getInstance().notifyQiNiuUpload(uploadParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            App.getInstance().notifyQiNiuUpload("");
        }
    }

    @JavascriptInterface
    public void getOpenCloudSpaceData(String data){
        App.getInstance().notifyOpenCloudSpaceData(data);
    }
}
