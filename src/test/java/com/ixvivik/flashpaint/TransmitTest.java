/*
 * Checks how TransmitManager handles the messages passing between it and the Qt core. Each test
 * feeds JSON in through fromQt and then checks the requests QtCoreStandIn recorded, the
 * EventBusMessage events collected by Events, the rows in TransmitRecordItemDao, and SpUtils
 * preferences where a state is stored. setUp leaves MainActivity running with a registered user, a
 * saved photo path and account, and an empty call record, so each test counts only the requests it
 * causes itself.
 */
package com.ixvivik.flashpaint;

import static com.ixvivik.flashpaint.TestSupport.fromQt;
import static com.ixvivik.flashpaint.TestSupport.qtCalls;
import static com.ixvivik.flashpaint.TestSupport.qtRequests;
import static com.ixvivik.flashpaint.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvivik.flashpaint.base.EventBusMessage;
import com.ixvivik.flashpaint.transmit.LocalPhotoItem;
import com.ixvivik.flashpaint.transmit.TransmitDatabase;
import com.ixvivik.flashpaint.transmit.TransmitManager;
import com.ixvivik.flashpaint.transmit.TransmitRecordItem;
import com.ixvivik.flashpaint.transmit.TransmitRecordItemDao;
import com.ixvivik.flashpaint.utils.SpUtils;
import com.ixvivik.ixvivik.QtThread;
import com.ixvivik.ixvivik.ui.main.MainActivity;
import com.ixvivik.standin.QtCoreStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransmitTest {

    /** Collects what TransmitManager posts on EventBus. */
    public static class Events {
        /**
         * Filled on the posting thread, because the subscriber uses EventBus's default thread
         * mode.
         */
        final List<EventBusMessage> received = new ArrayList<>();

        @Subscribe
        public void on(EventBusMessage message) {
            received.add(message);
        }

        List<EventBusMessage.Type> types() {
            return received.stream().map(m -> m.type).collect(Collectors.toList());
        }
    }

    private final Events events = new Events();
    private SpUtils sp;
    private TransmitRecordItemDao dao;
    private String photo;

    @Before
    public void setUp() throws IOException {
        // Runs first because it clears QtCoreStandIn and waits for the startup requests; the
        // preferences below are then set on the running app.
        TestSupport.startMainActivity();
        sp = new SpUtils().newInstance(RuntimeEnvironment.getApplication());
        photo = photo("p1.jpg", 1234);
        // The photo MainActivity got from the camera, and the user's account.
        sp.sString(ApplicationUtils.PIC_PATH, photo);
        sp.sString(ApplicationUtils.ACCOUNT, "13800000000");
        dao = TransmitDatabase.getInstance(RuntimeEnvironment.getApplication()).getTransmitRecordItemDao();
        // A successful registration clears the manager's registering flag; while that flag is set,
        // sending waits, as registerAndInitFlagRules shows.
        fromQt("{\"type\":\"onUserRegister\",\"success\":true,\"errno\":0}");
        EventBus.getDefault().register(events);
        // Cleared last, after the registration message, so no request made during setup is counted
        // by a test.
        QtCoreStandIn.clear();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    /**
     * Writes size zero bytes into the app's files folder and returns the path; the size is what a
     * received record later reports as fileSize.
     */
    private static String photo(String name, int size) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file.getPath();
    }

    private TransmitRecordItem record(String guid) {
        TransmitRecordItem[] found = new TransmitRecordItem[1];
        // The row may be written only after looper work has run, so the dao is polled until it
        // returns one; a row that never appears fails after ten seconds.
        waitUntil(() -> (found[0] = dao.queryByGUID(guid)) != null);
        return found[0];
    }

    @Test
    public void scanOfAnAddressSendsThePhotoByP2p() {
        // Given an ip:port string, the check request carries the host as targetIP, the port as an
        // unquoted number and the stored account as targetName.
        MainActivity.getInstance().parseScanResult("192.168.1.5:5354");
        String check = qtRequests("setScanResult").get(0);
        assertTrue(check.contains("\"targetIP\":\"192.168.1.5\"") && check.contains("\"targetPort\":5354")
                && check.contains("\"targetName\":\"13800000000\""));

        // The guid arrives only with onP2pConnected; the record it creates takes its fileUrl from
        // the PIC_PATH photo stored in setUp.
        fromQt("{\"type\":\"onP2pConnected\",\"guid\":\"g-p2p\",\"p2p\":true,\"peername\":\"pc\"}");
        assertEquals(photo, record("g-p2p").fileUrl);
        assertTrue(events.types().contains(EventBusMessage.Type.TRANSMISSION_ON_SEND_FILE));
        String send = qtRequests("sendfile").get(0);
        assertTrue(send.contains("\"guid\":\"g-p2p\"") && send.contains("\"p2p\":true"));
    }

    @Test
    public void receivedFileIsRecordedWithItsLocalPathAndSize() throws IOException {
        // An incoming file's record exists, marked transfering, as soon as fromQt returns, so it
        // is read without polling.
        fromQt("{\"type\":\"onAddSendFile\",\"guid\":\"g-in\",\"asreceiver\":true,\"status\":0,\"peername\":\"pc\",\"filename\":\"in.jpg\"}");
        assertTrue(dao.queryByGUID("g-in").transfering);
        assertTrue(events.types().contains(EventBusMessage.Type.TRANSMISSION_ON_RECEIVE_FILE));

        String saved = photo("in.jpg", 4321);
        fromQt("{\"type\":\"onUpdateSendFile\",\"guid\":\"g-in\",\"asreceiver\":true,\"status\":1,\"result\":0,\"filename\":\"in.jpg\",\"filepath\":\"" + saved + "\",\"fileurl\":\"http://cdn.example/in.jpg\",\"sendtype\":1,\"transfering\":true}");
        // The update's status reaches the record, and its fileurl is stored as remoteFileUrl.
        waitUntil(() -> dao.queryByGUID("g-in").status == 1);
        assertEquals("http://cdn.example/in.jpg", dao.queryByGUID("g-in").remoteFileUrl);

        // On a successful finish the record's fileUrl becomes the local filepath, fileSize is read
        // from that file (4321 bytes, as written above), transfering turns false and result reads
        // 200.
        fromQt("{\"type\":\"onDownloadFinish\",\"guid\":\"g-in\",\"success\":true,\"filepath\":\"" + saved + "\"}");
        waitUntil(() -> dao.queryByGUID("g-in").result == 200);
        TransmitRecordItem item = dao.queryByGUID("g-in");
        assertEquals(saved, item.fileUrl);
        assertEquals(4321, item.fileSize);
        assertFalse(item.transfering);

        // Asking for one direction gives that direction's records only.
        for (String guid : new String[]{"g-got", "g-sent"}) {
            TransmitRecordItem record = new TransmitRecordItem();
            record.guid = guid;
            record.peerName = "laptop";
            record.asReceiver = guid.equals("g-got");
            dao.insert(record);
        }
        // The second boolean selects received records and the third selects sent ones: (false,
        // true) gives only g-sent, (true, false) only g-got, and both true give both.
        assertEquals("g-sent", dao.queryReceiveOrSend("laptop", false, true).stream().map(r -> r.guid).collect(Collectors.joining(",")));
        assertEquals("g-got", dao.queryReceiveOrSend("laptop", true, false).stream().map(r -> r.guid).collect(Collectors.joining(",")));
        assertEquals(2, dao.queryReceiveOrSend("laptop", true, true).size());
    }

    @Test
    public void queueRules() throws IOException {
        TransmitManager manager = TransmitManager.getInstance();
        // The same list object is passed to all three addPhotosToTransmitPendingList calls below.
        ArrayList<LocalPhotoItem> photos = new ArrayList<>(Arrays.asList(new LocalPhotoItem(photo), new LocalPhotoItem(photo("p2.jpg", 10))));

        // A target that is no address goes by agent, with no guid.
        manager.addPhotosToTransmitPendingList("13900000000", "13800000000", photos);
        manager.startTransmitPhotos();
        assertTrue(qtRequests("sendfile").get(0).contains("\"guid\":\"\"") && qtRequests("sendfile").get(0).contains("\"p2p\":false"));
        manager.startTransmitPhotos();
        assertEquals("a second start while sending does nothing", 1, qtRequests("sendfile").size());

        // A sent file's onAddSendFile records it and moves on to the next photo.
        fromQt("{\"type\":\"onAddSendFile\",\"guid\":\"g-1\",\"asreceiver\":false,\"sendtype\":0,\"status\":0}");
        assertEquals(photo, record("g-1").fileUrl);
        assertEquals(2, qtRequests("sendfile").size());
        assertTrue(qtRequests("sendfile").get(1).contains("p2.jpg"));

        // onUpdateSendFile: the state reaches the core and the preferences, the record changes,
        // and a nonzero result for the current guid advances the queue.
        manager.addPhotosToTransmitPendingList("10.0.0.2:5354", "13800000000", photos);
        manager.startTransmitPhotos();
        fromQt("{\"type\":\"onP2pConnected\",\"guid\":\"g-2\",\"p2p\":true}");
        record("g-2");
        // Clearing here means the counts below see only what this one update triggers.
        QtCoreStandIn.clear();
        fromQt("{\"type\":\"onUpdateSendFile\",\"guid\":\"g-2\",\"asreceiver\":false,\"status\":2,\"result\":200,\"sendtype\":0,\"fileurl\":\"http://cdn.example/p1.jpg\"}");
        // Exactly one onTransmitState call is made, and it carries the update's status.
        assertEquals(Arrays.asList("onTransmitState(2)"), qtCalls("onTransmitState"));
        assertEquals(2, sp.gInt(ApplicationUtils.TRANSMIT_STATE));
        waitUntil(() -> dao.queryByGUID("g-2").result == 200);
        assertEquals("http://cdn.example/p1.jpg", dao.queryByGUID("g-2").remoteFileUrl);
        // The one setScanResult after the clear is the next pending photo's check, begun because
        // result 200 is nonzero and g-2 is the current guid.
        assertEquals("next photo's P2P check", 1, qtRequests("setScanResult").size());
        fromQt("{\"type\":\"onUpdateSendFile\",\"guid\":\"g-2\",\"asreceiver\":false,\"status\":2,\"result\":200,\"sendtype\":0}");
        // Once g-2 has moved the queue on it is no longer the current guid, so the same update
        // leaves the count at 1.
        assertEquals("a repeated update does not advance again", 1, qtRequests("setScanResult").size());

        // Without P2P, an anonymous user is told that only P2P works.
        manager.addPhotosToTransmitPendingList("10.0.0.2:5354", "anonymous", photos);
        manager.startTransmitPhotos();
        // Only the account differs from the address case above; with p2p false, the anonymous
        // sender gets TRANSMISSION_ALERT_P2P_ONLY.
        fromQt("{\"type\":\"onP2pConnected\",\"guid\":\"g-3\",\"p2p\":false}");
        assertTrue(events.types().contains(EventBusMessage.Type.TRANSMISSION_ALERT_P2P_ONLY));
    }

    @Test
    public void registerAndInitFlagRules() {
        TransmitManager manager = TransmitManager.getInstance();
        // The user-info request sets the registering flag, which stays set until an onUserRegister
        // message arrives.
        manager.sendGetUserInfoReq();
        assertTrue(manager.isRegisteringToIMServer());
        manager.startTransmitPerPhoto("10.0.0.2:5354", "13800000000", photo);
        assertTrue("sending waits while registering", qtRequests("setScanResult").isEmpty());

        fromQt("{\"type\":\"onUserRegister\",\"success\":true,\"errno\":0}");
        assertFalse(manager.isRegisteringToIMServer());
        assertTrue(events.types().contains(EventBusMessage.Type.TRANSMISSION_ON_USER_REGISTER_SUCCESS));

        // With the registration-failure flag set, no logout is sent at all; once it is cleared,
        // exactly one logout goes out.
        manager.setFailToRegisteredToIMServer(true);
        manager.sendLogoutReq();
        assertTrue(qtRequests("logout").isEmpty());
        manager.setFailToRegisteredToIMServer(false);
        manager.sendLogoutReq();
        assertEquals(1, qtRequests("logout").size());

        // A fresh transmit module sends nothing until its init request has gone out.
        QtThread.initialize(RuntimeEnvironment.getApplication());
        QtCoreStandIn.clear();
        manager.sendAcceptOrRefuseFileReq("g", "pc", true, true, "a.jpg", "http://cdn.example/a.jpg");
        QtThread.getInstance().sendExitReq();
        assertTrue(QtCoreStandIn.calls().isEmpty());
        manager.sendInitReq("/tmp", "127.0.0.1");
        manager.sendAcceptOrRefuseFileReq("g", "pc", true, true, "a.jpg", "http://cdn.example/a.jpg");
        QtThread.getInstance().sendExitReq();
        // Requests made before init are dropped, not held: after init each kind appears once, not
        // twice.
        assertEquals(1, qtRequests("acceptFile").size());
        assertEquals(1, qtRequests("exit").size());
        // Lets EventBus deliver the started event that initialize posted.
        fromQt("{\"type\":\"onClearSendFiles\"}");
    }
}
