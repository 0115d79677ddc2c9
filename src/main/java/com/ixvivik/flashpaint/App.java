/*
 * Application entry that holds process-wide static state and relays events between Android code
 * and the rest of the app. onCreate records the application context and instance, initialises
 * ApplicationUtils, registers with WeChat and installs foreground and background callbacks. Nearly
 * every other method forwards an event to the shared mCommonNotify, which is null until
 * initCommonNotify runs, so events arriving earlier are dropped and the query methods return
 * defaults. Foreground changes also reach QtThread, but only after setQtThreadStarted(true) has
 * been called.
 */
package com.ixvivik.flashpaint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixvivik.flashpaint.billing.BillingDataSource;
import com.ixvivik.ixvivik.QtThread;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.qtproject.qt5.android.bindings.QtApplication;

public class App extends QtApplication {
	private static final String TAG = App.class.getSimpleName();

	/**
	 * Filled in onCreate; the static getters return null if read before the Application has been
	 * created.
	 */
	private static Context mContext;
	private static IWXAPI wxApi;
	private static final String WX_APPID = "YOUR_WX_APP_ID";

	/**
	 * Gates every call into QtThread, so foreground changes arriving before the flag is set never
	 * reach it.
	 */
	private static boolean qtThreadStarted = false;

	private static App mInstance;
	/**
	 * Stays null until notifyWebviewPageLoadFinished sees the purchase page, so
	 * getBillingDataSource returns null before then.
	 */
	private static BillingDataSource billingDataSource;

	/**
	 * Public and static; the single receiver behind all the notify and query methods below,
	 * created by initCommonNotify.
	 */
	public static CommonEventNotify mCommonNotify;

	public static App getInstance() {
		return mInstance;
	}

	public static Context getContext() {
		return mContext;
	}
	
	public static BillingDataSource getBillingDataSource() {
		return billingDataSource;
	}
	
	public static void setQtThreadStarted(boolean b) {
		qtThreadStarted = b;
	}

	public static IWXAPI getWxApi() {
		return wxApi;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	
		// The static fields are set before the WeChat and callback setup below, so getContext and
		// getInstance already return non-null while that setup runs.
		mContext = getApplicationContext();
		mInstance = this;
		ApplicationUtils.init(this);
		
		registerToWX();
		init();
	}

	private void init() {
		initForeground();
	}
	
	private void initForeground() {

		ForegroundCallbacks.init(this);

		// Each change goes both to mCommonNotify and, once the Qt thread is marked started, to
		// QtThread as an active or inactive flag.
		ForegroundCallbacks.get().addListener(new ForegroundCallbacks.Listener() {
			@Override
			public void onBecameForeground() {

				notifyAppBecameForeground();
				if ( qtThreadStarted ) {
					QtThread.getInstance().sendSetAppActive(true);
				}
				
			}

			@Override
			public void onBecameBackground() {
				notifyAppBecameBackground();
				if ( qtThreadStarted ) {
					QtThread.getInstance().sendSetAppActive(false);
				}
			}
		});

	}
	
	/**
	 * Keeps only the size bits of screenLayout and returns true for LARGE or XLARGE; the masked
	 * size is also printed to standard output.
	 */
	public boolean hasLargeLayout() {
        int screenLayout = getResources().getConfiguration().screenLayout;
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        System.out.println("设备的屏幕尺寸类型:" + screenLayout);
        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            return true;
        return false;
    }
    
    /**
     * Same test as hasLargeLayout written as a comparison: with LARGE 3 and XLARGE 4, >= LARGE
     * accepts both, while UNDEFINED (0), SMALL and NORMAL are rejected.
     */
    public static boolean isTablet(Context context) { 

        return (context.getResources().getConfiguration().screenLayout  
            & Configuration.SCREENLAYOUT_SIZE_MASK)  
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;  
    }  
    
    private void registerToWX() {  
        // The true argument turns on the SDK's signature check; the same app id is passed again
        // when the receiver below fires.
        wxApi = WXAPIFactory.createWXAPI(this, WX_APPID, true);  
        wxApi.registerApp(WX_APPID);  
        // re-register when WeChat asks apps to refresh their registration
        registerReceiver(new BroadcastReceiver() {  
            @Override  
            public void onReceive(Context context, Intent intent) {  
                wxApi.registerApp(WX_APPID);  
            }  
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));  
    }

	/**
	 * Repeated calls keep the existing instance instead of replacing it, so every forwarder keeps
	 * talking to the same object.
	 */
	public void initCommonNotify() {
		if (mCommonNotify == null) {
			Log.v(TAG, "initCommonNotify initial");
			mCommonNotify = new CommonEventNotify();
		}
	}

	/**
	 * This and every notify method after it follow one pattern: nothing happens while
	 * mCommonNotify is null; otherwise the call is passed straight through on the caller's thread.
	 */
	public void notifyWeChatResponse(int errCode, String message) {
		if (mCommonNotify != null) {
			mCommonNotify.onWeChatResponse(errCode, message);
		}
	}

	public void notifyPict2VideoResponse(int resultCode, String videoPath) {
		if (mCommonNotify != null) {
			mCommonNotify.onPict2VideoResponse(resultCode, videoPath);
		}
	}

	public void notifyCapturePhotoResult(int resultCode, String path, String capturePath) {
		if (mCommonNotify != null) {
			mCommonNotify.onCapturePhotoResult(resultCode, path, capturePath);
		}
	}
	
	public void notifyDocumentPickerResult(int resultCode, String path, String projectPath, String fileType) {
		if (mCommonNotify != null) {
			mCommonNotify.onDocumentPickerResult(resultCode, path, projectPath, fileType);
		}
	}
	
	

	public void notifyThirdPullUpLogin(boolean isLogin, String token, String uid, String nickName, String headimage) {
		if (mCommonNotify != null) {
			mCommonNotify.onThirdPullUpLogin(isLogin, token, uid, nickName, headimage);
		}
	}

	public void notifyInputDialogResult(int buttonIndex, String text) {
		if (mCommonNotify != null) {
			mCommonNotify.onInputDialogResult(buttonIndex, text);
		}
	}

	
	public void notifyDidAlertAction(boolean ok, String text) {
		if (mCommonNotify != null) {
			mCommonNotify.onNotifyDidAlertAction(ok, text);
		}
	}
	
	public void notifyLenovoSDKInitResponse(boolean isSuccess) {
		if (mCommonNotify != null) {
			mCommonNotify.onLenovoSDKInitResponse(isSuccess);
		}
	}
	
	public void notifyLenovoLoginResponse(boolean isSuccess, String result) {
		if (mCommonNotify != null) {
			mCommonNotify.onLenovoLoginResponse(isSuccess, result);
		}
	}
	
	public void notifyLenovoLogoutResponse(boolean isSuccess, String result) {
		if (mCommonNotify != null) {
			mCommonNotify.onLenovoLogoutResponse(isSuccess, result);
		}
	}
	
	public void notifyLenovoPayResponse(boolean isPaySuccess, String resultString, String sign) {
		if (mCommonNotify != null) {
			mCommonNotify.onLenovoPayResponse(isPaySuccess, resultString, sign);
		}
	}
	
	public void notifyUploadFile(String remoteurl, String localpath) {
		if (mCommonNotify != null) {
			mCommonNotify.onUploadFile(remoteurl, localpath);
		}
	}
	
	public void notifyTransmitDialog(String title, String msg) {
		if (mCommonNotify != null) {
			mCommonNotify.onTransmitDialog(title, msg);
		}
	}
	
	public void notifyTransmitState(int state) {
		if (mCommonNotify != null) {
			mCommonNotify.onTransmitState(state);
		}
	}
	
	public void notifyXfRecognizerResult(String text) {
		if (mCommonNotify != null) {
			mCommonNotify.onXfRecognizerResult(text);
		}
	}
	
	public void notifyXfRecognizerEnd() {
		if (mCommonNotify != null) {
			mCommonNotify.onXfRecognizerEnd();
		}
	}
	
	public void notifyWebviewPageLoadFinished(String url) {
		
		// A page identifier of GooglePlayPurchase, ignoring case, creates the billing data source
		// with the in-app SKU list before the notifier hears of the page; equalsIgnoreCase is
		// called on url, so url must be non-null.
		if (url.equalsIgnoreCase("GooglePlayPurchase")) {
			billingDataSource = BillingDataSource.getInstance(mContext, BillingDataSource.INAPP_SKUS);
		}
		
		if (mCommonNotify != null) {
			mCommonNotify.onWebviewPageLoadFinished(url);
		}
	}
	
	public void notifyWebviewClosed() {
		if (mCommonNotify != null) {
			mCommonNotify.onWebviewClosed();
		}
	}
		
	/**
	 * Without a notifier the answer defaults to allowing clipboard reads.
	 */
	public boolean queryAllowReadClipboard() {
		if (mCommonNotify != null) {
			return mCommonNotify.onQueryAllowReadClipboard();
		}
		return true;
	}
	
	public void notifyAppBecameForeground() {
		if (mCommonNotify != null) {
			mCommonNotify.onAppBecameForeground();
		}
	}
	
	public void notifyAppBecameBackground() {
		if (mCommonNotify != null) {
			mCommonNotify.onAppBecameBackground();
		}
	}
	
	/**
	 * Without a notifier an empty string comes back rather than null, so callers see "" when no
	 * token is available.
	 */
	public String queryUserToken() {
		if (mCommonNotify != null) {
			return mCommonNotify.onQueryUserToken();
		}
		return "";
	}
	
	public void notifyAccountCanceled() {
		if (mCommonNotify != null) {
			mCommonNotify.onUserAccountCanceled();
		}
	}

	public void notifyGrantUserBenefitsSuccess() {
		if (mCommonNotify != null) {
			mCommonNotify.onGrantUserBenefitsSuccess();
		}
	}
	
	
	public void notifyStoragePermissionGrantedForCreateDocument() {
		if (mCommonNotify != null) {
			mCommonNotify.onStoragePermissionGrantedForCreateDocument();
		}
	}
		
	public void notifyStoragePermissionGrantedForImagePicker(String mediaId, String mediaPath) {
		if (mCommonNotify != null) {
			mCommonNotify.onStoragePermissionGrantedForImagePicker(mediaId, mediaPath);
		}
	}
	
	public void notifyStoragePermissionGrantedForDocumentPicker() {
		if (mCommonNotify != null) {
			mCommonNotify.onStoragePermissionGrantedForDocumentPicker();
		}
	}
		
	public void notifyStoragePermissionDenied() {
		if (mCommonNotify != null) {
			mCommonNotify.onStoragePermissionDenied();
		}
	}
	
	public void notifyCameraPermissionGranted() {
		if (mCommonNotify != null) {
			mCommonNotify.onCameraPermissionGranted();
		}
	}

	public void notifyCameraPermissionDenied() {
		if (mCommonNotify != null) {
			mCommonNotify.onCameraPermissionDenied();
		}
	}

	/**
	 * Album info travels as a JSON string and is forwarded unchanged, as in
	 * notifyLocalAlbumInfoUpdated.
	 */
	public void notifyLocalAlbumInfoLoaded(String jsonAlbumInfo) {
		if (mCommonNotify != null) {
			mCommonNotify.onLocalAlbumInfoLoaded(jsonAlbumInfo);
		}
	}

	public void notifyLocalAlbumInfoUpdated(String jsonAlbumInfo) {
		if (mCommonNotify != null) {
			mCommonNotify.onLocalAlbumInfoUpdated(jsonAlbumInfo);
		}
	}

	public void notifyShowSysNavBar(boolean visible) {
		if (mCommonNotify != null) {
			mCommonNotify.onShowSysNavBar(visible);
		}
	}
	
	public void notifyLocalAlbumPermissionStatus(int status) {
		if (mCommonNotify != null) {
			mCommonNotify.onLocalAlbumPermissionStatus(status);
		}
	}

	public void notifyFetchAlbumMediaList(String albumName) {
		if (mCommonNotify != null) {
			mCommonNotify.onFetchAlbumMediaList(albumName);
		}
	}

	public void notifyGetCanvasSnapShot() {
		if (mCommonNotify != null) {
			mCommonNotify.onGetCanvasSnapShot();
		}
	}

	public void notifyKeyboardChangeWindowDisplayFrame(int newWindowDisplayFrameHeight) {
		if (mCommonNotify != null) {
			mCommonNotify.onKeyboardChangeWindowDisplayFrame(newWindowDisplayFrameHeight);
		}
	}

	public void notifyBackPressed() {
		if (mCommonNotify != null) {
			mCommonNotify.onBackPressed();
		}
	}

	public void notifyNetworkConnected() {
		if (mCommonNotify != null) {
			mCommonNotify.onNetworkConnected();
		}
	}

	public void notifyNetworkDisconnected() {
		if (mCommonNotify != null) {
			mCommonNotify.onNetworkDisconnected();
		}
	}

	public void notifyCommunityPhotoUploadProgress(String name, double progress) {
		if (mCommonNotify != null) {
			mCommonNotify.onCommunityPhotoUploadProgress(name, progress);
		}
	}

	public void notifyCommunityPhotoUploadComplete(String name, String url, boolean isSuccess) {
		if (mCommonNotify != null) {
			mCommonNotify.onCommunityPhotoUploadComplete(name, url,isSuccess);
		}
	}

	public void notifyUserHeadImageUpdated(String url) {
		if (mCommonNotify != null) {
			mCommonNotify.onUserHeadImageUpdated(url);
		}
	}

	public void notifyQiNiuUpload(String json) {
		if (mCommonNotify != null) {
			mCommonNotify.onQiNiuUpload(json);
		}
	}

	public void notifyQiNiuCancellationSignal() {
		if (mCommonNotify != null) {
			mCommonNotify.onQiNiuCancellationSignal();
		}
	}
	
	public void notifyOpenCloudSpaceData(String json) {
		if (mCommonNotify != null) {
			mCommonNotify.onOpenCloudSpaceData(json);
		}
	}
	
	
	public static String getBackendSource() {// backend source id 
		return "20";
	}

	public static String getServerBaseUrl() {
		return "https://album.example";
	}
	
	/**
	 * The same id that registerToWX passes to the SDK and to registerApp.
	 */
	public static String getWxAppId() {
		return WX_APPID;
	}

	
    /**
     * Hiding uses the window token of the given view, so the view must belong to the window whose
     * keyboard is shown; flag 0 adds no conditions.
     */
    public void hideSoftInput(final Context context, final View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showSoftInput(final Context context, final View view) {
        // Focus is requested first because the input method serves the focused view; SHOW_IMPLICIT
        // marks the request as not directly asked for by the user.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
    

}
