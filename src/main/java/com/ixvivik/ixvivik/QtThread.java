/*
 * Bridges Android code and a native Qt library through one shared instance. initialize runs the
 * constructor, which copies the SQLite driver plugin for the device ABI and loads the C++ runtime,
 * the Qt modules and the app's own library. Requests are JSON objects with a "type" field, passed
 * to the native sendMsgToQT; messages coming back enter through the static sendMsgToAndroid and go
 * to TransmitManager. sendInitReq must succeed first, because transmitInitialized gates every
 * other request. The registration flags, set by sendGetUserInfoReq and the setters, block file
 * sends and scan results until registration ends; state changes are posted on the default
 * EventBus.
 */
package com.ixvivik.ixvivik;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ixvivik.flashpaint.base.EventBusMessage;
import com.ixvivik.flashpaint.transmit.TransmitManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class QtThread {
    /**
     * Values for the "type" field of JSON messages sent to Qt.
     */
    public static final String REQ_MSG_TYPE_GET_USER_INFO = "getUserInfo";
    public static final String REQ_MSG_TYPE_SET_APP_ACTIVE = "setAppActive";
    public static final String REQ_MSG_TYPE_LOGOUT = "logout";
    public static final String REQ_MSG_TYPE_INIT = "init";
    public static final String REQ_MSG_TYPE_SEND_FILE = "sendfile";
    public static final String REQ_MSG_TYPE_ACCEPT_FILE = "acceptFile";
    public static final String REQ_MSG_TYPE_SET_SCAN_RESULT = "setScanResult";
    public static final String REQ_MSG_TYPE_ON_UPLOAD_FINISH = "onUploadFinish";
    public static final String REQ_MSG_TYPE_EXIT = "exit";

    /**
     * Type names of messages from the Qt side, which sendMsgToAndroid passes on unparsed;
     * "onUploadFinish" is used in both directions.
     */
    public static final String RESP_MSG_TYPE_USER_REGISTER = "onUserRegister";
    public static final String RESP_MSG_TYPE_USER_LOGIN = "onUserLogin";
    public static final String RESP_MSG_TYPE_ON_DOWNLOAD_PROGRESS = "onDownloadProgress";
    public static final String RESP_MSG_TYPE_ON_DOWNLOAD_FINISH = "onDownloadFinish";
    public static final String RESP_MSG_TYPE_ON_UPLOAD_PROGRESS = "onUploadProgress";
    public static final String RESP_MSG_TYPE_ON_UPLOAD_REQUEST = "onUploadRequest";
    public static final String RESP_MSG_TYPE_ON_UPLOAD_FINISH = "onUploadFinish";
    public static final String RESP_MSG_TYPE_SCAN_RESULT = "onScanResult";
    public static final String RESP_MSG_TYPE_P2P_CONNECTED = "onP2pConnected";
    public static final String RESP_MSG_TYPE_ADD_SEND_FILE = "onAddSendFile";
    public static final String RESP_MSG_TYPE_ADD_SEND_FILES = "onAddSendFiles";
    public static final String RESP_MSG_TYPE_REMOVE_FILE = "onRemoveSendFile";
    public static final String RESP_MSG_TYPE_CLEAR_FILES = "onClearSendFiles";
    public static final String RESP_MSG_TYPE_UPDATE_SEND_FILE = "onUpdateSendFile";

    private static final String TAG = QtThread.class.getSimpleName();

    private Context mContext;

    /**
     * Set to true only after sendInitReq has sent its message, and never reset in this class;
     * while false, every other send method returns at once.
     */
    private boolean transmitInitialized = false;

    /**
     * Cleared by sendGetUserInfoReq and set only through the setter; while true, logout, send-file
     * and scan requests are dropped.
     */
    private boolean failToRegisteredToIMServer = false;
    /**
     * Raised by sendGetUserInfoReq and cleared through the setter; while true, send-file and scan
     * requests are dropped.
     */
    private boolean registeringToIMServer = false;

    public boolean isFailToRegisteredToIMServer() {
        return failToRegisteredToIMServer;
    }

    public void setFailToRegisteredToIMServer(boolean failToRegisteredToIMServer) {
        this.failToRegisteredToIMServer = failToRegisteredToIMServer;
    }

    public boolean isRegisteringToIMServer() {
        return registeringToIMServer;
    }

    public void setRegisteringToIMServer(boolean registeringToIMServer) {
        this.registeringToIMServer = registeringToIMServer;
        // Only clearing the flag posts TRANSMISSION_ON_USER_REGISTERING_FINISH, even if it was
        // already false; sendGetUserInfoReq raises the flag by writing the field directly, so no
        // event is posted for the start.
        if (!registeringToIMServer) {
            EventBus.getDefault().post(
                    EventBusMessage.newInstance(EventBusMessage.Type.TRANSMISSION_ON_USER_REGISTERING_FINISH, null));
        }
    }

    /**
     * The Qt core hands each of its messages (a RESP_MSG_TYPE) to TransmitManager here.
     */
    public static void sendMsgToAndroid(String str) {
        // 从QT接收到的消息
        TransmitManager.handleMsgFromQT(str);
    }

    /**
     * Assigned only by initialize; getInstance throws while it is null.
     */
    private static QtThread sharedInstance = null;

    private QtThread(Context context) {
        mContext = context;

        // Only an exact "armeabi-v7a" match selects the 32-bit files and libraries; any other ABI
        // value takes the arm64-v8a ones.
        boolean isArmv7l = false;
        String strABI = Build.CPU_ABI;
        // compareTo returns 0 only for equal strings, which is the test used below.
        Log.d(TAG, "strABI=" + strABI + ",strABI.compareTo(armeabi-v7a)="
                + strABI.compareTo("armeabi-v7a") + ",strABI.compareTo(arm64-v8a)="
                + strABI.compareTo("arm64-v8a"));
        if (strABI.compareTo("armeabi-v7a") == 0) {
            isArmv7l = true;
        }

        // The directory where the installed package's .so files are extracted; it is the source of
        // the plugin copy.
        String libDir = context.getApplicationInfo().nativeLibraryDir + "/";
        Log.d(TAG, "libDir=" + libDir);
        String pluginDir = "/data/data/com.ixvivik.flashpaint/plugins/sqldrivers/";
        Log.d(TAG, "pluginDir=" + pluginDir);
        //创建目录
        File f = new File(pluginDir);
        // mkdirs also creates missing parent directories; its result is ignored, so an existing
        // directory is fine.
        f.mkdirs();
        //拷贝文件
        if (isArmv7l) {
            //拷贝so文件
            String strFileName = libDir + "libplugins_sqldrivers_qsqlite_armeabi-v7a.so";
            String strNewFile = pluginDir + "libplugins_sqldrivers_qsqlite_armeabi-v7a.so";
            // The copy result is ignored, so a failed copy does not stop the libraries from
            // loading.
            copyFile(strFileName, strNewFile);
        }
        else {
            String strFileName = libDir + "libplugins_sqldrivers_qsqlite_arm64-v8a.so";
            String strNewFile = pluginDir + "libplugins_sqldrivers_qsqlite_arm64-v8a.so";
            copyFile(strFileName, strNewFile);
        }

        //加载c++库
        System.loadLibrary("c++_shared");
        if (isArmv7l) {
            Log.d(TAG, "QtThread load armeabi-v7a");

            //加载qt库
            System.loadLibrary("Qt5Core_armeabi-v7a");
            System.loadLibrary("Qt5Network_armeabi-v7a");
            System.loadLibrary("Qt5Sql_armeabi-v7a");
            System.loadLibrary("Qt5AndroidExtras_armeabi-v7a");
            System.loadLibrary("Qt5Concurrent_armeabi-v7a");

            //加载自己的库
            System.loadLibrary("IxviVikLib_armeabi-v7a");

            // This event is posted while the constructor is still running, so sharedInstance has
            // not yet been assigned to this object when subscribers receive it.
            EventBus.getDefault().post(EventBusMessage.newInstance(EventBusMessage.Type.TRANSMISSION_QT_THREAD_STARTED, null));
        }
        else {
            Log.d(TAG, "QtThread load arm64-v8a");

            //加载qt
            System.loadLibrary("Qt5Core_arm64-v8a");
            System.loadLibrary("Qt5Network_arm64-v8a");
            System.loadLibrary("Qt5Sql_arm64-v8a");
            System.loadLibrary("Qt5AndroidExtras_arm64-v8a");
            System.loadLibrary("Qt5Concurrent_arm64-v8a");

            //加载自己的库
            System.loadLibrary("IxviVikLib_arm64-v8a");

            EventBus.getDefault().post(EventBusMessage.newInstance(EventBusMessage.Type.TRANSMISSION_QT_THREAD_STARTED, null));
        }

        Log.v(TAG, "QtThread load lib finish");
    }

    /**
     * Each call builds a new instance, which repeats the copy and starts with all three flags
     * false, and replaces any earlier instance.
     */
    public static void initialize(Context context) {
        // This locks the same monitor as the static synchronized getInstance, so getInstance on
        // another thread waits until construction ends.
        synchronized (QtThread.class) {
            sharedInstance = new QtThread(context);
        }
    }

    public static synchronized QtThread getInstance() {
        if (sharedInstance != null) {
            return sharedInstance;
        }
        else {
            throw new RuntimeException("QtThread has not been initialized. Call initialize first");
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径+文件名 如：data/user/0/com.test/files/abc.txt
     * @param newPath String 复制后路径+文件名 如：data/user/0/com.test/cache/abc.txt
     * @return <code>true</code> if and only if the file was copied;
     *         <code>false</code> otherwise
     */
    public static boolean copyFile(String oldPath, String newPath) {
        // A missing source or any I/O error returns false. An existing target is truncated and
        // rewritten in 1024-byte chunks until read signals end of file.
        // Both streams are closed on every path, failures included.
        try (InputStream inputStream = new FileInputStream(oldPath);    //读入原文件
             OutputStream outputStream = new FileOutputStream(newPath)) {
            byte[] buffer = new byte[1024];
            int length;
            // For example, a 2500-byte file is written as 1024, 1024 and then 452 bytes, and the
            // next read returns -1, which ends the loop.
            while ((length = inputStream.read(buffer)) > 0){
                outputStream.write(buffer, 0, length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Implemented in the native library loaded by the constructor, so it can only be called after
     * initialize; every sender here ignores its boolean result.
     */
    public native boolean sendMsgToQT(String str);

    /**
     * Sends the init request; it is the only request not gated by transmitInitialized. Some JSON
     * keys differ from the parameter names: strDetailsApi becomes "userInfoAPI", logDir becomes
     * "rootDir" and strClientId becomes "uid".
     */
    public void sendInitReq(String strLoginApi, String strDetailsApi, String strUploadApi,
                            String strServerIP, int nServerPort,
                            String strLocalIP, int nLocalPort,
                            int nMaxTryTimes, String logDir,
                            String strClientId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", REQ_MSG_TYPE_INIT);
            jsonObject.put("loginAPI", strLoginApi);
            jsonObject.put("userInfoAPI", strDetailsApi);
            jsonObject.put("uploadAPI", strUploadApi);
            jsonObject.put("serverIP", strServerIP);
            jsonObject.put("serverPort", nServerPort);
            jsonObject.put("localServerIP", strLocalIP);
            jsonObject.put("localServerPort", nLocalPort);
            jsonObject.put("tryTimes", nMaxTryTimes);
            jsonObject.put("rootDir", logDir);
            jsonObject.put("uid", strClientId);
            sendMsgToQT(jsonObject.toString());
            // This is set even if sendMsgToQT returns false; if building the JSON throws, the flag
            // and the event are both skipped.
            transmitInitialized = true;

            EventBus.getDefault().post(EventBusMessage.newInstance(EventBusMessage.Type.TRANSMISSION_INIT_REQ_SEND, null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendGetUserInfoReq(String token) {
        if (!transmitInitialized) {
            return;
        }

        // These fields are set before the JSON is built, so they change even if sending fails;
        // file sends and scan results stay blocked until setRegisteringToIMServer(false) is
        // called.
        failToRegisteredToIMServer = false;
        registeringToIMServer = true;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", REQ_MSG_TYPE_GET_USER_INFO);
            jsonObject.put("token", token);
            sendMsgToQT(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gated only by transmitInitialized; any exception in the try block is discarded without
     * logging.
     */
    public void sendSetAppActive(boolean active) {
        if (!transmitInitialized) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", REQ_MSG_TYPE_SET_APP_ACTIVE);
            jsonObject.put("active", active);
            sendMsgToQT(jsonObject.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Unlike the send-file and scan requests, logout is still sent while registration is in
     * progress.
     */
    public void sendLogoutReq() {
        if (!transmitInitialized) {
            return;
        }

        // 如果已经与IM服务器断开连接，则不需要注销
        if (failToRegisteredToIMServer) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", REQ_MSG_TYPE_LOGOUT);
            sendMsgToQT(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A dropped request returns without any signal to the caller. It is dropped if init has not
     * run, registration failed, or registration is still pending.
     */
    public void sendSendFileReq(String guid, String target, String filePath, String fileDesc, boolean p2p) {
        if (!transmitInitialized) {
            return;
        }

        if (failToRegisteredToIMServer) {
            return;
        }

        if (registeringToIMServer) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", REQ_MSG_TYPE_SEND_FILE);
            jsonObject.put("guid", guid);
            jsonObject.put("target", target);
            jsonObject.put("p2p", p2p);
            jsonObject.put("filepath", filePath);
            jsonObject.put("filedesc", fileDesc);
            sendMsgToQT(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gated only by transmitInitialized, so accepting or refusing a file is still sent while
     * registering or after registration failed.
     */
    public void sendAcceptFileReq(String guid, String peerName, boolean accepted, boolean p2p, String fileName, String fileUrl) {
        if (!transmitInitialized) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", REQ_MSG_TYPE_ACCEPT_FILE);
            jsonObject.put("guid", guid);
            jsonObject.put("peername", peerName);
            jsonObject.put("accepted", accepted);
            jsonObject.put("p2p", p2p);
            jsonObject.put("filename", fileName);
            jsonObject.put("fileurl", fileUrl);
            sendMsgToQT(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a scan target to Qt as a "setScanResult" message; it is dropped under the same three
     * conditions as sendSendFileReq.
     */
    public void sendCheckP2PReq(String targetIp, int targetPort, String targetName) {
        if (!transmitInitialized) {
            return;
        }

        if (failToRegisteredToIMServer) {
            return;
        }

        if (registeringToIMServer) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", REQ_MSG_TYPE_SET_SCAN_RESULT);
            jsonObject.put("targetIP", targetIp);
            jsonObject.put("targetPort", targetPort);
            jsonObject.put("targetName", targetName);
            sendMsgToQT(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gated only by transmitInitialized; reports the result of an upload back to Qt under the same
     * guid.
     */
    public void sendOnUploadFinishReq(String guid, boolean success, String fileName, String filePath, String url) {
        if (!transmitInitialized) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", REQ_MSG_TYPE_ON_UPLOAD_FINISH);
            jsonObject.put("guid", guid);
            jsonObject.put("success", success);
            jsonObject.put("filename", fileName);
            jsonObject.put("filepath", filePath);
            jsonObject.put("url", url);
            sendMsgToQT(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sending exit does not clear transmitInitialized, so later requests are still passed to the
     * native side.
     */
    public void sendExitReq() {
        if (!transmitInitialized) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", REQ_MSG_TYPE_EXIT);
            sendMsgToQT(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
