/*
 * Bridges the app and the QtThread layer for sending and receiving photos and for logging in.
 * Outgoing requests are forwarded to QtThread, while JSON strings coming back through
 * handleMsgFromQT are queued on a main-looper Handler and dispatched on their "type" field in
 * handleMsgFromQTInner. Sending is driven by a FIFO pending list: startTransmitPhotos starts its
 * head, and later callbacks remove that head and start the next photo until the list runs out.
 * Transfer records are kept in a dao keyed by guid, and each change is announced on EventBus.
 * initialize must run before getInstance or handleMsgFromQT.
 */
package com.ixvivik.flashpaint.transmit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.ixvivik.flashpaint.App;
import com.ixvivik.flashpaint.ApplicationUtils;
import com.ixvivik.flashpaint.ClientUserManager;
import com.ixvivik.flashpaint.DeviceUtils;
import com.ixvivik.flashpaint.ThreadUtils;
import com.ixvivik.flashpaint.base.EventBusMessage;
import com.ixvivik.flashpaint.network.wrapper.TransmitServiceWrapper;
import com.ixvivik.flashpaint.utils.SpUtils;
import com.ixvivik.ixvivik.QtThread;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance; the constructor is private, so initialize is
 * the only way an instance is made.
 */
public class TransmitManager {
    static final String TAG = TransmitManager.class.getSimpleName();

    private static TransmitManager sharedInstance;

    /**
     * The server and API settings down to TRANSMIT_MODULE_TRY_TIMES are used only in sendInitReq,
     * which hands them to QtThread. TRANSMIT_CDN_BASE_URL is the exception: it becomes the prefix
     * of the remote URL built after a successful upload.
     */
    private static final String TRANSMIT_SERVER_IP = "www.imgshare.example";
    private static final int TRANSMIT_SERVER_PORT = 5555;
    private static final String TRANSMIT_CDN_BASE_URL = "http://cdn.imgshare.example/";
    private static final String TRANSMIT_MODULE_LOGIN_API = "https://album.imgshare.example/api/v1/pc/pclogin";
    private static final String TRANSMIT_MODULE_USER_INFO_API = "https://album.imgshare.example/api/v1/pc/getUserInfo";
    private static final String TRANSMIT_MODULE_UPLOAD_API = "https://album.imgshare.example/api/v1/upload";
    private static final int TRANSMIT_MODULE_LOCAL_SERVER_PORT = 5354;
    private static final int TRANSMIT_MODULE_TRY_TIMES = 3;

    /**
     * Marks messages queued by sendMsgToAndroidHandler; handleMessage ignores messages with any
     * other what code.
     */
    private static final int MSG_FROM_QT = 10000;
    /**
     * Bound to the main looper, so each message from QtThread is handled on the main thread,
     * whatever thread called handleMsgFromQT. Messages are handled one at a time, in arrival
     * order, and that includes the dao lookups, inserts and EventBus posts in the dispatcher.
     */
    private Handler msgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_FROM_QT) {
                handleMsgFromQTInner((String)msg.obj);
            }
        }
    };

    /**
     * Transfer records keyed by guid. The dispatcher queries and inserts on the main thread but
     * always pushes updates to ThreadUtils.runOnSubThread.
     */
    TransmitRecordItemDao dao;

    /**
     * FIFO of photos still to send. The head is the photo whose transfer is in progress; it is
     * removed only by the callbacks in handleMsgFromQTInner. addPhotosToTransmitPendingList
     * replaces the whole list.
     */
    private LinkedList<LocalPhotoItemWrapper> pendingSendItems;
    /**
     * Set by startTransmitPerPhoto and cleared when a callback finds the list empty or when a new
     * batch is added. While it is true, startTransmitPhotos does nothing, which keeps a second
     * sending chain from starting.
     */
    private boolean isProcessingPendingList;
    /**
     * Guid of the transfer begun in onP2pConnected. An onUpdateSendFile with this guid and a
     * nonzero result advances the pending list, and the field is then reset to "" so a later
     * update for the same guid cannot remove another photo.
     */
    private String currentSendItemGUID;
    /**
     * Holds the upload-token subscriptions made in onUploadRequest so that destroy can dispose
     * them.
     */
    private CompositeDisposable disposables;

    private Context mContext;

    /**
     * Stores the latest sender status under ApplicationUtils.TRANSMIT_STATE on every outgoing
     * onUpdateSendFile.
     */
    private SpUtils sp;

    /**
     * Builds the dao, the empty pending list and the disposable set at once. QtThread.initialize
     * is not called inline: it is passed to ThreadUtils.runOnUiThread with a delay argument of
     * 500.
     */
    private TransmitManager(Context context) {
        mContext = context;

        dao = TransmitDatabase.getInstance(mContext).getTransmitRecordItemDao();
        pendingSendItems = new LinkedList<>();
        disposables = new CompositeDisposable();

        sp = new SpUtils().newInstance(mContext);

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QtThread.initialize(mContext);
            }
        }, 500);
    }

    /**
     * Each call builds a fresh instance and replaces the shared one, under the class lock that
     * also guards getInstance. The new instance starts with an empty pending list and new
     * disposables.
     */
    public static void initialize(Context context){
        synchronized(TransmitManager.class){
            sharedInstance = new TransmitManager(context);
        }
    }

    /**
     * Throws instead of creating an instance lazily, because construction needs a Context that
     * only initialize supplies.
     */
    public static synchronized TransmitManager getInstance(){
        if(sharedInstance != null) {
            return sharedInstance;
        }
        throw new RuntimeException("TransmitManager has not been initialized. Call initialize first");
    }

    /**
     * Passes the fixed server settings to QtThread together with the caller's user and device
     * names and the MAC address from DeviceUtils. The argument order must match
     * QtThread.sendInitReq.
     */
    public void sendInitReq(String userName, String deviceName){
        QtThread.getInstance().sendInitReq(
                TRANSMIT_MODULE_LOGIN_API,
                TRANSMIT_MODULE_USER_INFO_API,
                TRANSMIT_MODULE_UPLOAD_API,
                TRANSMIT_SERVER_IP,
                TRANSMIT_SERVER_PORT,
                deviceName,
                TRANSMIT_MODULE_LOCAL_SERVER_PORT,
                TRANSMIT_MODULE_TRY_TIMES,
                userName,
                DeviceUtils.getDeviceMacAddress()
        );
    }

    public void sendGetUserInfoReq(){
        // The token comes from ClientUserManager's current user at call time, so it must be set
        // before this is called.
        QtThread.getInstance().sendGetUserInfoReq(ClientUserManager.getInstance().getCurrentUserToken());
    }

    public void sendSetAppActive(boolean bActive){
        QtThread.getInstance().sendSetAppActive(bActive);
    }

    public void sendCheckP2PReq(String ip, int port, String peerName){
        QtThread.getInstance().sendCheckP2PReq(ip, port, peerName);
    }

    /**
     * Forwarded unchanged to QtThread.sendAcceptFileReq; isAccept selects between accepting and
     * refusing the incoming file named by guid.
     */
    public void sendAcceptOrRefuseFileReq(String guid, String savePath, boolean isAccept,
                                          boolean replaceExistingName, String newFileName, String srcPath){
        QtThread.getInstance().sendAcceptFileReq(guid, savePath, isAccept, replaceExistingName, newFileName, srcPath);
    }

    public void sendLogoutReq(){
        QtThread.getInstance().sendLogoutReq();
    }

    /**
     * Disposes every upload-token subscription, so token results still pending are no longer
     * delivered. RxJava's CompositeDisposable also disposes anything added after this, so an
     * onUploadRequest handled later has its token request cancelled at once.
     */
    public void destroy(){
        disposables.dispose();
    }

    /**
     * Static entry point for strings from QtThread. It goes through getInstance, so it throws if
     * initialize has not run yet.
     */
    public static void handleMsgFromQT(String msg){
       getInstance().sendMsgToAndroidHandler(msg);
    }

    /**
     * Wraps the raw string in a MSG_FROM_QT message and queues it on msgHandler; parsing happens
     * later, on the main thread.
     */
    private void sendMsgToAndroidHandler(String msg){
        Message message = new Message();
        message.what = MSG_FROM_QT;
        message.obj = msg;
        msgHandler.sendMessage(message);
    }

    /**
     * Parses the message as JSON and switches on its "type"; unknown types fall through and
     * nothing happens. getString, getBoolean and getInt throw JSONException when a key is missing
     * or has the wrong type, and the outer catch then only prints it, so the rest of that
     * message's handling is skipped. A return inside a case leaves the whole method.
     */
    private void handleMsgFromQTInner(String msg){
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String type = jsonObject.getString("type");

            switch (type){
                case "onScanResult":
                    Log.v(TAG, "onScanResult");
                    // Only logs the guid; the scan result is not stored or posted.
                    TransmitMessage data = new Gson().fromJson(msg, TransmitMessage.class);
                    Log.v(TAG, "guid=" + data.getGuid());
                    break;
                case "onUserLogin":
                    Log.v(TAG, "onUserLogin");
                    Log.v(TAG, "success=" + jsonObject.getBoolean("success"));
                    Log.v(TAG, "code=" + jsonObject.getInt("code"));
                    Log.v(TAG, "msg=" + jsonObject.getString("msg"));
                    Log.v(TAG, "loginname=" + jsonObject.getString("loginname"));
                    // Login success or failure is only logged, with no state change and no event.
                    boolean isLoginSuccess = jsonObject.getBoolean("success");
                    if(isLoginSuccess){
                        Log.v(TAG, "login success");
                    }else{
                        Log.v(TAG, "login failed");
                    }
                    break;
                case "onUserRegister":
                    Log.v(TAG, "onUserRegister");
                    Log.v(TAG, "success=" + jsonObject.getBoolean("success"));
                    Log.v(TAG, "errno=" + jsonObject.getInt("errno"));
                    // Clears the registering flag before the result is checked, so it is false
                    // after either outcome. The fail flag is reset only on success; a failed
                    // register leaves it as it was.
                    setRegisteringToIMServer(false);
                    boolean isRegisterSuccess = jsonObject.getBoolean("success");
                    if(isRegisterSuccess){
                        Log.v(TAG, "register success");
                        setFailToRegisteredToIMServer(false);
                        EventBus.getDefault().post(EventBusMessage.newInstance(EventBusMessage.Type.TRANSMISSION_ON_USER_REGISTER_SUCCESS, null));
                    }else{
                        Log.v(TAG, "register failed");
                    }
                    break;
                // Pairs this callback with the head of the pending list, which is taken to be the
                // photo being sent.
                case "onP2pConnected":
                    Log.v(TAG, "onP2pConnected");
                    TransmitMessage item = new Gson().fromJson(msg, TransmitMessage.class);
                    Log.v(TAG, "guid=" + item.getGuid());
                    //get first item in pending send items
                    final LocalPhotoItemWrapper wrapper = peekFromPendingList();
                    // With an empty pending list the return ends the whole handler, so no record
                    // is made and nothing is sent.
                    if(wrapper == null){
                        return;
                    }

                    // Recorded before the P2P check, so it is also set on the non-P2P path, where
                    // the send request is made with an empty guid.
                    currentSendItemGUID = item.getGuid();
                    // isP2p chooses between a direct send, which uses the callback's guid and
                    // stores a record, and a relayed send with an empty guid, which stores no
                    // record here.
                    boolean isP2pSuccess = item.isP2p();
                    if(isP2pSuccess){
                        //P2P连接建立
                        TransmitRecordItem recordItem = TransmitRecordItem.valueOf(item);
                        // The record's fileUrl is the local photo path from the pending head, not
                        // a value from the message.
                        recordItem.fileUrl = wrapper.getLocalPhotoItem().path;
                        // The insert runs here, on the main thread, so an onUpdateSendFile
                        // that follows at once finds the row. The guid check keeps a repeated
                        // callback from inserting twice.
                        if(dao.queryByGUID(recordItem.guid) == null){
                            dao.insert(recordItem);
                        }

                        JSONObject eventData = new JSONObject();
                        try {
                            eventData.put(EventBusMessage.DATA_KEY_TRANSMISSION_ITEM, recordItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Posted before the send request, so subscribers see the new record before
                        // any progress arrives.
                        EventBus.getDefault().post(EventBusMessage.newInstance(EventBusMessage.Type.TRANSMISSION_ON_SEND_FILE, eventData));

                        // The head stays in the pending list after this request. It is removed in
                        // onUpdateSendFile once an update for currentSendItemGUID carries a
                        // nonzero result.
                        QtThread.getInstance().sendSendFileReq(
                                recordItem.guid,
                                wrapper.getAccount(),
                                wrapper.getLocalPhotoItem().path,
                                "Image File",
                                true);
                    }else{
                        //非P2P连接
                        if(wrapper.getAccount().equalsIgnoreCase("anonymous")) {
                            //提示需要登录
                            EventBus.getDefault().post(EventBusMessage.newInstance(EventBusMessage.Type.TRANSMISSION_ALERT_P2P_ONLY, null));
                            return;
                        }

                        QtThread.getInstance().sendSendFileReq("",
                                wrapper.getAccount(),
                                wrapper.getLocalPhotoItem().path,
                                "Image File",
                                false);
                    }
                    break;
                // Only the count of items is logged; the array is not stored.
                case "onAddSendFiles":
                    Log.v(TAG, "onAddSendFiles");
                    JSONArray dataArr = jsonObject.getJSONArray("items");
                    Log.v(TAG, "全部传输记录数量=" + dataArr.length());
                    break;
                case "onClearSendFiles":
                    Log.v(TAG, "onClearSendFiles");
                    break;
                case "onRemoveSendFile":
                    Log.v(TAG, "onRemoveSendFile");
                    break;
                // Holds two cases that change state: an outgoing file with sendType 0, and an
                // incoming request with status 0. Any other combination is only logged.
                case "onAddSendFile":
                    Log.v(TAG, "onAddSendFile");
                    TransmitMessage addSendFileMessage = new Gson().fromJson(msg, TransmitMessage.class);
                    Log.v(TAG, "guid=" + addSendFileMessage.getGuid());
                    Log.v(TAG, "peername=" + addSendFileMessage.getPeerName());
                    Log.v(TAG, "asreceiver=" + addSendFileMessage.isAsReceiver());
                    Log.v(TAG, "filename=" + addSendFileMessage.getFileName());
                    Log.v(TAG, "filedesc=" + addSendFileMessage.getFileDesc());
                    Log.v(TAG, "filesize=" + addSendFileMessage.getFileSize());
                    Log.v(TAG, "fileurl=" + addSendFileMessage.getFileUrl());
                    Log.v(TAG, "filepath=" + addSendFileMessage.getFilePath());
                    Log.v(TAG, "status=" + addSendFileMessage.getStatus());
                    Log.v(TAG, "result=" + addSendFileMessage.getResult());
                    Log.v(TAG, "sendtype=" + addSendFileMessage.getSendType());
                    Log.v(TAG, "createdatetime=" + addSendFileMessage.getCreateDateTime());
                    Log.v(TAG, "modifieddatetime=" + addSendFileMessage.getModifiedDateTime());
                    Log.v(TAG, "transfering=" + addSendFileMessage.isTransfering());

                    // Outgoing transfer with sendType 0. In this branch the record is stored and
                    // the pending list advances at once, without waiting for onUpdateSendFile.
                    if(!addSendFileMessage.isAsReceiver() &&
                            addSendFileMessage.getSendType() == 0){
                        //send file and current app connect by ip
                        TransmitRecordItem recordItem = TransmitRecordItem.valueOf(addSendFileMessage);
                        //get first item in pending send items
                        final LocalPhotoItemWrapper headWrapper = peekFromPendingList();
                        // With an empty pending list the return leaves the handler before any
                        // record is inserted.
                        if(headWrapper == null){
                            return;
                        }
                        recordItem.fileUrl = headWrapper.getLocalPhotoItem().path;
                        // On the main thread, so an onUpdateSendFile that follows at once finds
                        // the row.
                        if(dao.queryByGUID(recordItem.guid) == null){
                            dao.insert(recordItem);
                        }

                        JSONObject eventData = new JSONObject();
                        try {
                            eventData.put(EventBusMessage.DATA_KEY_TRANSMISSION_ITEM, recordItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(EventBusMessage.newInstance(EventBusMessage.Type.TRANSMISSION_ON_SEND_FILE, eventData));

                        // The head is removed as soon as its record exists, and the next photo
                        // starts right away. Removal fails only if the list was emptied between
                        // the peek and here; in that case nothing more starts.
                        boolean removedSuccess = removeFromPendingList();
                        if(removedSuccess){
                            //待发送列表移除成功，继续发送下一张照片
                            final LocalPhotoItemWrapper nextWrapper = peekFromPendingList();
                            if (nextWrapper != null) {
                                startTransmitPerPhoto(nextWrapper.getTarget(), nextWrapper.getAccount(), nextWrapper.getLocalPhotoItem().path);
                            } else {
                                // The flag is cleared when the batch is used up, so a later
                                // startTransmitPhotos can start a new chain.
                                isProcessingPendingList = false;
                            }
                        }
                    }else if(addSendFileMessage.isAsReceiver() &&
                            addSendFileMessage.getStatus() == 0){
                        //receive transmission record
                        Log.v(TAG, "receive file request");
                        TransmitRecordItem recordItem = TransmitRecordItem.valueOf(addSendFileMessage);
                        recordItem.transfering = true;
                        // As in the sender branches, this lookup and insert run on the calling
                        // main thread. The event carries the record itself, not a JSONObject
                        // wrapper.
                        if(dao.queryByGUID(recordItem.guid) == null){
                            dao.insert(recordItem);
                        }

                        EventBus.getDefault().post(EventBusMessage.newInstance(EventBusMessage.Type.TRANSMISSION_ON_RECEIVE_FILE, recordItem));
                    }
                    break;
                // Sender updates may change the stored record and may advance the pending list.
                // Receiver updates overwrite the stored record whenever it exists.
                case "onUpdateSendFile":
                    Log.v(TAG, "onUpdateSendFile");
                    TransmitMessage updateSendFileMessage = new Gson().fromJson(msg, TransmitMessage.class);
                    Log.v(TAG, "guid=" + updateSendFileMessage.getGuid());
                    Log.v(TAG, "peername=" + updateSendFileMessage.getPeerName());
                    Log.v(TAG, "asreceiver=" + updateSendFileMessage.isAsReceiver());
                    Log.v(TAG, "filename=" + updateSendFileMessage.getFileName());
                    Log.v(TAG, "filedesc=" + updateSendFileMessage.getFileDesc());
                    Log.v(TAG, "filesize=" + updateSendFileMessage.getFileSize());
                    Log.v(TAG, "fileurl=" + updateSendFileMessage.getFileUrl());
                    Log.v(TAG, "filepath=" + updateSendFileMessage.getFilePath());
                    Log.v(TAG, "status=" + updateSendFileMessage.getStatus());
                    Log.v(TAG, "result=" + updateSendFileMessage.getResult());
                    Log.v(TAG, "sendtype=" + updateSendFileMessage.getSendType());
                    Log.v(TAG, "createdatetime=" + updateSendFileMessage.getCreateDateTime());
                    Log.v(TAG, "modifieddatetime=" + updateSendFileMessage.getModifiedDateTime());
                    Log.v(TAG, "transfering=" + updateSendFileMessage.isTransfering());

                    if(!updateSendFileMessage.isAsReceiver()){
                        // Status -1, 1 and 2 only print failure, in-progress and success markers;
                        // other values print nothing, but all values still reach App and sp below.
                        if(updateSendFileMessage.getStatus() == -1){
                            System.out.println("---发送失败----");
                        }else if(updateSendFileMessage.getStatus() == 1){
                            System.out.println("---发送中----");
                        }else if(updateSendFileMessage.getStatus() == 2){
                            System.out.println("---发送成功----");
                        }
                        //更新到App中的发送状态
                        App.getInstance().notifyTransmitState(updateSendFileMessage.getStatus());
                        sp.sInt(ApplicationUtils.TRANSMIT_STATE, updateSendFileMessage.getStatus());

                        // Looked up on the main thread. A null result skips the record update, but
                        // the pending-list check further down still runs.
                        final TransmitRecordItem recordItem = dao.queryByGUID(updateSendFileMessage.getGuid());
                        if(recordItem != null){
                            // sendType 0 changes only status, result and remoteFileUrl. sendType 1
                            // overwrites the descriptive fields and keeps both URLs. Other send
                            // types leave the record alone. Both branches write only when status
                            // or result differs from the stored values: stored status 1 and result
                            // 0 against an update with status 1 and result 0 is skipped, while
                            // status 2 is written and posted.
                            if(updateSendFileMessage.getSendType() == 0) {
                                if(updateSendFileMessage.getStatus() != recordItem.status ||
                                        updateSendFileMessage.getResult() != recordItem.result) {
                                    //send file and current app connect by ip
                                    recordItem.status = updateSendFileMessage.getStatus();
                                    recordItem.result = updateSendFileMessage.getResult();
                                    recordItem.remoteFileUrl = updateSendFileMessage.getFileUrl();
                                    //开启子线程操作数据库
                                    ThreadUtils.runOnSubThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dao.update(recordItem);
                                        }
                                    });

                                    JSONObject eventData = new JSONObject();
                                    try {
                                        eventData.put(EventBusMessage.DATA_KEY_TRANSMISSION_ITEM, recordItem);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    EventBus.getDefault().post(EventBusMessage.newInstance(EventBusMessage.Type.TRANSMISSION_ON_UPDATE_FILE, eventData));
                                }
                            }else if(updateSendFileMessage.getSendType() == 1){
                                if(updateSendFileMessage.getStatus() != recordItem.status ||
                                        updateSendFileMessage.getResult() != recordItem.result) {
                                    recordItem.peerName = updateSendFileMessage.getPeerName();
                                    recordItem.asReceiver = updateSendFileMessage.isAsReceiver();
                                    recordItem.fileName = updateSendFileMessage.getFileName();
                                    recordItem.fileDesc = updateSendFileMessage.getFileDesc();
                                    recordItem.fileSize = updateSendFileMessage.getFileSize();
                                    recordItem.status = updateSendFileMessage.getStatus();
                                    recordItem.result = updateSendFileMessage.getResult();
                                    recordItem.sendType = updateSendFileMessage.getSendType();
                                    recordItem.createDateTime = updateSendFileMessage.getCreateDateTime();
                                    recordItem.modifiedDateTime = updateSendFileMessage.getModifiedDateTime();
                                    recordItem.transfering = updateSendFileMessage.isTransfering();
                                    //开启子线程操作数据库
                                    ThreadUtils.runOnSubThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dao.update(recordItem);
                                        }
                                    });

                                    JSONObject eventData = new JSONObject();
                                    try {
                                        eventData.put(EventBusMessage.DATA_KEY_TRANSMISSION_ITEM, recordItem);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    EventBus.getDefault().post(EventBusMessage.newInstance(EventBusMessage.Type.TRANSMISSION_ON_UPDATE_FILE, eventData));
                                }
                            }
                        }

                        //continue send pending items
                        if(updateSendFileMessage.getGuid().equals(currentSendItemGUID) &&
                            updateSendFileMessage.getResult() != 0){
                            boolean removedSuccess = removeFromPendingList();
                            if(removedSuccess){
                                //待发送列表移除成功，继续发送下一张照片
                                currentSendItemGUID = "";
                                final LocalPhotoItemWrapper nextWrapper = peekFromPendingList();
                                if (nextWrapper != null) {
                                    startTransmitPerPhoto(nextWrapper.getTarget(), nextWrapper.getAccount(), nextWrapper.getLocalPhotoItem().path);
                                }else {
                                    isProcessingPendingList = false;
                                }
                            }
                        }
                    }else{
                        //receive file
                        Log.v(TAG, "receive file");
                        // Receiver updates need the record inserted by onAddSendFile; without it
                        // the return ends handling.
                        final TransmitRecordItem recordItem = dao.queryByGUID(updateSendFileMessage.getGuid());
                        if(recordItem == null){
                            return;
                        }
                        // Unlike the sender side, there is no change check here, so every receiver
                        // update rewrites the row and posts an event. fileUrl takes the local file
                        // path, and remoteFileUrl takes the message's file URL.
                        recordItem.peerName = updateSendFileMessage.getPeerName();
                        recordItem.asReceiver = updateSendFileMessage.isAsReceiver();
                        recordItem.fileName = updateSendFileMessage.getFileName();
                        recordItem.fileDesc = updateSendFileMessage.getFileDesc();
                        recordItem.fileSize = updateSendFileMessage.getFileSize();
                        recordItem.fileUrl = updateSendFileMessage.getFilePath();
                        recordItem.remoteFileUrl = updateSendFileMessage.getFileUrl();
                        recordItem.status = updateSendFileMessage.getStatus();
                        recordItem.result = updateSendFileMessage.getResult();
                        recordItem.sendType = updateSendFileMessage.getSendType();
                        recordItem.createDateTime = updateSendFileMessage.getCreateDateTime();
                        recordItem.modifiedDateTime = updateSendFileMessage.getModifiedDateTime();
                        recordItem.transfering = updateSendFileMessage.isTransfering();
                        //开启子线程操作数据库
                        ThreadUtils.runOnSubThread(new Runnable() {
                            @Override
                            public void run() {
                                dao.update(recordItem);
                            }
                        });

                        JSONObject eventData = new JSONObject();
                        try {
                            eventData.put(EventBusMessage.DATA_KEY_TRANSMISSION_ITEM, recordItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(EventBusMessage.newInstance(EventBusMessage.Type.TRANSMISSION_ON_UPDATE_FILE, eventData));
                    }
                    break;
                // Uploads the file named in the message, reports the outcome back through
                // sendOnUploadFinishReq, and keeps the record's result and transfering flag in
                // step.
                case "onUploadRequest":
                    Log.v(TAG, "onUploadRequest");
                    TransmitMessage uploadRequestMessage = new Gson().fromJson(msg, TransmitMessage.class);
                    Log.v(TAG, "guid=" + uploadRequestMessage.getGuid());
                    Log.v(TAG, "filename=" + uploadRequestMessage.getFileName());
                    Log.v(TAG, "filepath=" + uploadRequestMessage.getFilePath());
                    Log.v(TAG, "status=" + uploadRequestMessage.getStatus());
                    Log.v(TAG, "result=" + uploadRequestMessage.getResult());
                    // A missing record does not stop the upload; only the record updates and
                    // events are skipped.
                    final TransmitRecordItem recordItem = dao.queryByGUID(uploadRequestMessage.getGuid());
                    if(recordItem != null){
                        recordItem.status = uploadRequestMessage.getStatus();
                        recordItem.result = uploadRequestMessage.getResult();
                        recordItem.transfering = true;
                        //开启子线程操作数据库
                        ThreadUtils.runOnSubThread(new Runnable() {
                            @Override
                            public void run() {
                                dao.update(recordItem);
                            }
                        });

                        JSONObject eventData = new JSONObject();
                        try {
                            eventData.put(EventBusMessage.DATA_KEY_TRANSMISSION_ITEM, recordItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(EventBusMessage.newInstance(EventBusMessage.Type.TRANSMISSION_ON_UPDATE_FILE, eventData));
                    }

                    // The token is fetched on the io scheduler and delivered on the main thread,
                    // so the success and error lambdas run there.
                    Disposable subscribe = TransmitServiceWrapper.fetchUploadToken()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(qiNiuUploadTokenDTO -> {
                                // The token authorizes the upload, keyPrefix becomes both the key
                                // prefix and the batchNo parameter, and the snowflake id replaces
                                // the file's base name.
                                String token = qiNiuUploadTokenDTO.getRespInfo().getUploadToken();
                                String batchNo = qiNiuUploadTokenDTO.getRespInfo().getKeyPrefix();
                                String snowflakeId = qiNiuUploadTokenDTO.getRespInfo().getSnowFlakeId();
                                File file = new File(uploadRequestMessage.getFilePath());
                                String fileName = file.getName();
                                // The new name keeps only the original extension. For a path
                                // ending "a.jpg", snowflakeId "123" and keyPrefix "b/",
                                // newFileName is "123.jpg" and key is "b/123.jpg". A file name
                                // without a dot gives the bare snowflakeId.
                                int dot = fileName.lastIndexOf(".");
                                String newFileName = snowflakeId + (dot < 0 ? "" : fileName.substring(dot));
                                String key = batchNo + newFileName;
                                Map<String, String> params = new HashMap<>();
                                // In Qiniu upload parameters the "x:" prefix marks a custom
                                // variable, which is how batchNo travels with the file.
                                params.put("x:batchNo", batchNo);
                                // The progress callback is empty, so upload progress is not
                                // reported to the record or to EventBus.
                                UploadTaskManager.getInstance().uploadFile(token, params, key, file, (progressKey, percent) -> {
                                }, new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo responseInfo, JSONObject response) {
                                        // The defaults give 404 for any failed upload and 200 only
                                        // when responseInfo.isOK. These are the values stored in
                                        // record.result, matching the codes used in
                                        // onDownloadFinish.
                                        int resultCode = 404;
                                        if (responseInfo.isOK()) {
                                            resultCode = 200;
                                            // With the example key "b/123.jpg", the remote path is
                                            // TRANSMIT_CDN_BASE_URL followed by "b/123.jpg".
                                            String remoteFilePath = TRANSMIT_CDN_BASE_URL + key;
                                            Log.i(TAG, "传图 - 上传成功：" + remoteFilePath);
                                            // The CDN URL is passed as both URL arguments.
                                            QtThread.getInstance().sendOnUploadFinishReq(
                                                    uploadRequestMessage.getGuid(),
                                                    true,
                                                    newFileName,
                                                    remoteFilePath,
                                                    remoteFilePath
                                            );
                                        } else {
                                            Log.i(TAG, "传图 - 上传失败：" + responseInfo.statusCode + responseInfo.error);
                                            // On failure both URL arguments are empty strings, and
                                            // the new file name is still sent.
                                            QtThread.getInstance().sendOnUploadFinishReq(uploadRequestMessage.getGuid(), false, newFileName, "", "");
                                        }

                                        // Only result and transfering change; status keeps the
                                        // value set when the upload was requested. The event is
                                        // posted before the write is queued.
                                        if(recordItem != null) {
                                            recordItem.result = resultCode;
                                            recordItem.transfering = false;

                                            JSONObject eventData = new JSONObject();
                                            try {
                                                eventData.put(EventBusMessage.DATA_KEY_TRANSMISSION_ITEM, recordItem);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            EventBus.getDefault().post(EventBusMessage.newInstance(EventBusMessage.Type.TRANSMISSION_ON_UPDATE_FILE, eventData));

                                            //开启子线程操作数据库
                                            ThreadUtils.runOnSubThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dao.update(recordItem);
                                                }
                                            });
                                        }
                                    }
                                });
                            }, error -> {
                                // No token, so no upload: the Qt side and the record hear of a
                                // failed upload, as when the upload itself fails.
                                error.printStackTrace();
                                // newFileName is never computed on this path, so the original file
                                // name from the message is reported.
                                QtThread.getInstance().sendOnUploadFinishReq(uploadRequestMessage.getGuid(), false, uploadRequestMessage.getFileName(), "", "");
                                if(recordItem != null) {
                                    recordItem.result = 404;
                                    recordItem.transfering = false;
                                    JSONObject eventData = new JSONObject();
                                    try {
                                        eventData.put(EventBusMessage.DATA_KEY_TRANSMISSION_ITEM, recordItem);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    EventBus.getDefault().post(EventBusMessage.newInstance(EventBusMessage.Type.TRANSMISSION_ON_UPDATE_FILE, eventData));
                                    ThreadUtils.runOnSubThread(() -> dao.update(recordItem));
                                }
                            }, () -> {
                            });
                    // Kept so that destroy can cancel a token fetch still in flight.
                    disposables.add(subscribe);
                    break;
                // Upload progress and upload finish messages from QtThread are only logged.
                case "onUploadProgress":
                    Log.v(TAG, "onUploadProgress");
                    Log.v(TAG, "guid=" + jsonObject.getString("guid"));
                    Log.v(TAG, "bytessent=" + jsonObject.getInt("bytessent"));
                    Log.v(TAG, "bytestotal=" + jsonObject.getInt("bytestotal"));
                    break;
                case "onUploadFinish":
                    Log.v(TAG, "onUploadFinish");
                    Log.v(TAG, "guid=" + jsonObject.getString("guid"));
                    Log.v(TAG, "success=" + jsonObject.getBoolean("success"));
                    Log.v(TAG, "url=" + jsonObject.getString("url"));
                    break;
                case "onDownloadProgress":
                    Log.v(TAG, "onDownloadProgress");
                    // The objectJson line is the Gson serialization of the JSONObject instance.
                    Log.v(TAG, "objectJson=" + new Gson().toJson(jsonObject));
                    Log.v(TAG, "guid=" + jsonObject.getString("guid"));
                    Log.v(TAG, "bytesreceived=" + jsonObject.getInt("bytesreceived"));
                    Log.v(TAG, "bytestotal=" + jsonObject.getInt("bytestotal"));
                    break;
                // Completes an incoming transfer's record: result becomes 200 or 404 from the
                // success field, and transfering becomes false.
                case "onDownloadFinish":
                    Log.v(TAG, "onDownloadFinish");
                    Log.v(TAG, "guid=" + jsonObject.getString("guid"));
                    Log.v(TAG, "success=" + jsonObject.getBoolean("success"));
                    Log.v(TAG, "filepath=" + jsonObject.getString("filepath"));

                    TransmitMessage downloadFinishMessage = new Gson().fromJson(msg, TransmitMessage.class);
                    final TransmitRecordItem downloadedItem = dao.queryByGUID(downloadFinishMessage.getGuid());
                    if(downloadedItem != null){
                        String filePath = downloadFinishMessage.getFilePath();
                        // A null or empty path keeps the stored size and fileUrl. Otherwise the
                        // size is read from disk, and File.length gives 0 if the file is missing.
                        if(filePath != null && !filePath.isEmpty()){
                            File file = new File(filePath);
                            downloadedItem.fileSize = file.length();
                            downloadedItem.fileUrl = filePath;

                            Log.v(TAG, "filesize=" + file.length());
                        }
                        downloadedItem.result = downloadFinishMessage.isSuccess() ? 200: 404;
                        downloadedItem.transfering = false;

                        //开启子线程操作数据库
                        ThreadUtils.runOnSubThread(new Runnable() {
                            @Override
                            public void run() {
                                dao.update(downloadedItem);
                            }
                        });

                        JSONObject eventData = new JSONObject();
                        try {
                            eventData.put(EventBusMessage.DATA_KEY_TRANSMISSION_ITEM, downloadedItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(EventBusMessage.newInstance(EventBusMessage.Type.TRANSMISSION_ON_UPDATE_FILE, eventData));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The registering and failed-registration flags live in QtThread; these four methods only pass
     * through, and onUserRegister clears them.
     */
    public boolean isRegisteringToIMServer(){
        return QtThread.getInstance().isRegisteringToIMServer();
    }

    public void setRegisteringToIMServer(boolean registering){
        QtThread.getInstance().setRegisteringToIMServer(registering);
    }

    public boolean isFailToRegisteredToIMServer(){
        return QtThread.getInstance().isFailToRegisteredToIMServer();
    }

    public void setFailToRegisteredToIMServer(boolean fail){
        QtThread.getInstance().setFailToRegisteredToIMServer(fail);
    }

    /**
     * Does nothing while a chain is running or when the list is empty. With an empty list the flag
     * stays false, so a later call can still start.
     */
    public void startTransmitPhotos(){
        if(isProcessingPendingList){
            return;
        }

        LocalPhotoItemWrapper wrapper = peekFromPendingList();
        if (wrapper != null) {
            startTransmitPerPhoto(wrapper.getTarget(), wrapper.getAccount(), wrapper.getLocalPhotoItem().path);
        }
    }

    /**
     * The target decides the route. "a:80" splits into exactly two parts and becomes a P2P check
     * to host "a", port 80, with the account as the peer name. "a" or "a:b:c" goes to the relayed
     * send instead. A non-numeric port such as "a:x" makes Integer.valueOf throw
     * NumberFormatException after the flag is already set.
     */
    public void startTransmitPerPhoto(String target, String account, String path){
        isProcessingPendingList = true;//开始处理待传输列表

        String[] results = target.split(":");
        // The path is used only on the relayed route; on the P2P route onP2pConnected reads the
        // path again from the pending head.
        if(results.length == 2){
            //send file by ip
            String ip = results[0];
            int port = Integer.valueOf(results[1]);
            getInstance().sendCheckP2PReq(ip, port, account);
        } else {
            //send file by agent
            QtThread.getInstance().sendSendFileReq("", account, path, "Image File", false);
        }
    }

    /**
     * Replaces any earlier batch and clears the processing flag, but starts nothing;
     * startTransmitPhotos must be called afterwards. Every wrapper in a batch shares the same
     * target and account.
     */
    public synchronized void addPhotosToTransmitPendingList(String target, String account, ArrayList<LocalPhotoItem> photoList){
        pendingSendItems.clear();
        isProcessingPendingList = false;//清空待传输列表

        for(LocalPhotoItem item: photoList){
            pendingSendItems.add(new LocalPhotoItemWrapper(item, target, account));
        }
    }

    /**
     * Returns null on an empty list instead of letting getFirst throw NoSuchElementException.
     * Synchronized on the instance, like the other list methods.
     */
    private synchronized LocalPhotoItemWrapper peekFromPendingList(){
        if(pendingSendItems.isEmpty()){
            return null;
        }
        return pendingSendItems.getFirst();
    }

    /**
     * Returns false on an empty list instead of letting removeFirst throw, and callers use that
     * result to decide whether to start the next photo.
     */
    private synchronized boolean removeFromPendingList(){
        if(pendingSendItems.isEmpty()){
            return false;
        }
        pendingSendItems.removeFirst();
        return true;
    }

    /**
     * Inner, not static, class, so each wrapper holds a reference to its manager. It carries the
     * photo with the target and account that startTransmitPerPhoto and the callbacks read.
     */
    public class LocalPhotoItemWrapper{
        private final LocalPhotoItem localPhotoItem;
        private final String target;
        private final String account;

        public LocalPhotoItemWrapper(LocalPhotoItem localPhotoItem, String target, String account){
            this.localPhotoItem = localPhotoItem;
            this.target = target;
            this.account = account;
        }

        public LocalPhotoItem getLocalPhotoItem() {
            return localPhotoItem;
        }

        public String getTarget() {
            return target;
        }

        public String getAccount() {
            return account;
        }
    }
}
