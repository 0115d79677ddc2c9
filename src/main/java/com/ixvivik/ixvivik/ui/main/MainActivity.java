/*
 * onCreate records this activity as the static instance, registers for EventBus messages and
 * starts ClientUserManager, UploadTaskManager and TransmitManager. Setup with the transmit module
 * then runs in two steps through onEventBusMessage: the thread-started message sends the init
 * request, and the init-sent message stores the user's token and asks for user info. The static
 * methods let callers without an activity at hand reach the core. The photo path kept in
 * preferences links handleCapturedPhotoFromCameraActivity to a later parseScanResult.
 */
package com.ixvivik.ixvivik.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvivik.flashpaint.App;
import com.ixvivik.flashpaint.ApplicationUtils;
import com.ixvivik.flashpaint.ClientUserManager;
import com.ixvivik.flashpaint.StorageHelper;
import com.ixvivik.flashpaint.WebViewPopupActivity;
import com.ixvivik.flashpaint.base.EventBusMessage;
import com.ixvivik.flashpaint.transmit.LocalPhotoItem;
import com.ixvivik.flashpaint.transmit.TransmitManager;
import com.ixvivik.flashpaint.transmit.UploadTaskManager;
import com.ixvivik.flashpaint.utils.SpUtils;
import com.ixvivik.standin.LenovoPayStandIn;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Qt core's screen. It starts the parts the core works with (the user, the upload manager
 * and the transmit module) and carries the calls that the web pages and the other screens make
 * on the core. The core itself is native; a plain view stands in for its content here.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    /**
     * Result code handed to the Qt core with a captured photo.
     */
    private static final int CAPTURE_PHOTO_SUCCESS = 0;

    /**
     * Set in onCreate, and null before that or after onDestroy, so callers of getInstance and
     * getContext must expect null.
     */
    private static MainActivity instance;
    private static boolean uploadTaskManagerInitialized = false;

    private SpUtils sp;

    public static MainActivity getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        sp = new SpUtils().newInstance(this);

        TextView content = new TextView(this);
        content.setText("Qt core");
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.WHITE);
        content.setTextColor(Color.BLACK);
        setContentView(content);

        // Registered before the managers start, so a message any of them posts on startup already
        // has a subscriber here.
        EventBus.getDefault().register(this);

        ClientUserManager.initialize(getApplicationContext());
        // UploadTaskManager may be initialized once per process only.
        if (!uploadTaskManagerInitialized) {
            UploadTaskManager.initialize(getApplicationContext());
            uploadTaskManagerInitialized = true;
        }
        TransmitManager.initialize(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the field only when it still points here, so a newer instance that already set it
        // keeps it.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * QtThread posts TRANSMISSION_QT_THREAD_STARTED from inside its constructor, so this runs
     * ordered on the main thread, after QtThread.initialize has returned.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEventBusMessage(EventBusMessage message) {
        switch (message.type) {
            case TRANSMISSION_QT_THREAD_STARTED:
                // Marks the core thread as started; the tests show foreground and background calls
                // reach the core only after this.
                App.setQtThreadStarted(true);
                App.getInstance().initCommonNotify();
                // The first argument goes out as the module's root directory and the second as
                // its local server IP.
                TransmitManager.getInstance().sendInitReq(
                        StorageHelper.getCurrentUserTransmitDir(this).getPath(), getLocalIpAddress());
                break;
            case TRANSMISSION_INIT_REQ_SEND:
                // The token is read from the core only after the init request has gone out, and it
                // is stored before the user-info request is sent.
                ClientUserManager.getInstance().setCurrentUserToken(App.getInstance().queryUserToken());
                TransmitManager.getInstance().sendGetUserInfoReq();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the first non-loopback IPv4 address in enumeration order, skipping IPv6; with none
     * found, or on any exception, it falls back to the loopback address.
     */
    private static String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }

    public static void openWebViewPopup(Context context, String url) {
        WebViewPopupActivity.start(context, url, "");
    }

    /**
     * Callable without an activity; the payment outcome is passed on to App as success flag,
     * result text and signature.
     */
    public static void lenovoPayMbLogin(String mchNo, String attach, String goodsDec, String goodsName,
                                        String goodsCode, int payAmount, String payNotify) {
        LenovoPayStandIn.pay(mchNo, attach, goodsDec, goodsName, goodsCode, payAmount, payNotify,
                (isPaySuccess, resultString, sign) ->
                        App.getInstance().notifyLenovoPayResponse(isPaySuccess, resultString, sign));
    }

    public static void uploadFile(String activityNo, String name) {
        App.getInstance().notifyUploadFile(activityNo, name);
    }

    /**
     * The photo goes to the Qt core and is kept as the photo that the next scan sends.
     */
    public void handleCapturedPhotoFromCameraActivity(String path) {
        // Stored before the core is told, so the path is already in preferences when a scan
        // follows; the core gets the success code, the path and the bare file name.
        sp.sString(ApplicationUtils.PIC_PATH, path);
        App.getInstance().notifyCapturePhotoResult(CAPTURE_PHOTO_SUCCESS, path, new File(path).getName());
    }

    /**
     * Queues the kept photo for the scanned or typed target, from the user's account, and starts
     * sending it.
     */
    public void parseScanResult(String result) {
        ArrayList<LocalPhotoItem> photos = new ArrayList<>();
        // Always exactly one photo, the last path stored; the scanned text names the target, and
        // the account comes from preferences.
        photos.add(new LocalPhotoItem(sp.gString(ApplicationUtils.PIC_PATH)));
        TransmitManager.getInstance().addPhotosToTransmitPendingList(result, sp.gString(ApplicationUtils.ACCOUNT), photos);
        // Queued first, then started, so the send includes this photo.
        TransmitManager.getInstance().startTransmitPhotos();
    }
}
