/*
 * Robolectric tests for the network wrappers, run against AlbumServerStandIn. The server is
 * started once and kept in a static field, so its recorded requests and uploads accumulate across
 * tests. The tests cover the app-update query parameters, upload tokens and avatar lookups, and
 * how their errors map to ServiceApiException. They also cover the community photo upload with its
 * cancellation set, and the Qt-driven onUploadRequest flow answered by an onUploadFinish request
 * carrying the CDN URL. Finally, they check how the response converter picks its error messages.
 */
package com.ixvivik.flashpaint;

import static com.ixvivik.flashpaint.TestSupport.qtCalls;
import static com.ixvivik.flashpaint.TestSupport.qtRequests;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvivik.flashpaint.entities.AppUpdateDTO;
import com.ixvivik.flashpaint.entities.BaseStringRespDTO;
import com.ixvivik.flashpaint.entities.QiNiuUploadTokenDTO;
import com.ixvivik.flashpaint.network.converter.gson.CustomGsonResponseBodyConverter;
import com.ixvivik.flashpaint.network.exception.ServiceApiException;
import com.ixvivik.flashpaint.network.wrapper.AppServiceWrapper;
import com.ixvivik.flashpaint.network.wrapper.CommunityServiceWrapper;
import com.ixvivik.flashpaint.network.wrapper.TransmitServiceWrapper;
import com.ixvivik.flashpaint.network.wrapper.UserInfoServiceWrapper;
import com.ixvivik.flashpaint.utils.WebViewAndJs;
import com.ixvivik.standin.AlbumServerStandIn;
import com.ixvivik.standin.QtCoreStandIn;

import java.io.File;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    /**
     * Static and started only when still null, so the test instances JUnit creates for each method
     * share one server.
     */
    private static AlbumServerStandIn server;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = AlbumServerStandIn.start();
        }
        TestSupport.startMainActivity();
        QtCoreStandIn.clear();
    }

    /** The upload key in an onUploadFinish request's CDN url. */
    private static String cdnKey(String finish) {
        return finish.replaceAll(".*\"url\":\"http:\\\\/\\\\/cdn.imgshare.example\\\\/([^\"]*)\".*", "$1").replace("\\/", "/");
    }

    /**
     * Writes the content into the app's files directory, replacing any earlier file of that name.
     */
    private static File file(String name, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    @Test
    public void appUpdateAnswersOnlyForOlderVersionsWithTheCommonParameters() {
        // 60330 is below the offered 60400, so update info comes back. The request as recorded
        // must carry the full version string, source, language and token.
        AppUpdateDTO update = AppServiceWrapper.checkAppUpdate("android", "60330", App.getBackendSource()).blockingFirst();
        assertEquals("60400", update.getUpdateInfo().getVersionNum());
        String request = server.requests().get(server.requests().size() - 1);
        assertTrue(request, request.contains("version=1.0.1.60330") && request.contains("source=20")
                && request.contains("language=") && request.contains("token="));
        // Asking with the offered version itself yields null update info instead of an error.
        assertNull(AppServiceWrapper.checkAppUpdate("android", "60400", App.getBackendSource()).blockingFirst().getUpdateInfo());
    }

    @Test
    public void uploadTokensAndAvatars() {
        QiNiuUploadTokenDTO token = CommunityServiceWrapper.fetchQiNiuUploadToken(1, "jpg", 100L).blockingFirst();
        assertTrue(token.getRespInfo().getUploadToken().startsWith("up-"));
        // Album 1 gets keys under album/1/, and transmit tokens below get keys under transmit/.
        assertEquals("album/1/", token.getRespInfo().getKeyPrefix());
        try {
            // A null suffix must fail with server code 4001 and the server's message as the
            // exception text.
            CommunityServiceWrapper.fetchQiNiuUploadToken(1, null, 100L).blockingFirst();
            fail();
        } catch (ServiceApiException e) {
            assertEquals(4001, e.mErrorCode);
            assertEquals("missing suffix", e.getMessage());
        }
        assertEquals("transmit/", TransmitServiceWrapper.fetchUploadToken().blockingFirst().getRespInfo().getKeyPrefix());

        server.putAvatar("13800000000", "https://img.example/a.png");
        BaseStringRespDTO avatar = UserInfoServiceWrapper.fetchAvatarByAccount("13800000000").blockingFirst();
        assertEquals("https://img.example/a.png", avatar.getData());
        try {
            // An account the server does not know raises ServiceApiException instead of returning
            // empty data.
            UserInfoServiceWrapper.fetchAvatarByAccount("nobody").blockingFirst();
            fail();
        } catch (ServiceApiException e) {
            assertEquals("unknown account", e.getMessage());
        }
    }

    @Test
    public void communityPhotoUploadReportsItsOutcomeAndHonoursCancel() throws Exception {
        String token = CommunityServiceWrapper.fetchQiNiuUploadToken(1, "png", 5L).blockingFirst().getRespInfo().getUploadToken();
        File photo = file("c.png", "hello");
        CommunityServiceWrapper.uploadFileToQinNiu("album/1/c.png", token, photo, "https://cdn.example/album/1/c.png", "upload.qiniup.com");
        TestSupport.waitUntil(() -> !qtCalls("onCommunityPhotoUploadComplete").isEmpty());
        // Success reports the key, the given CDN url and true, and the server holds exactly the
        // file's bytes under that key.
        assertEquals("onCommunityPhotoUploadComplete(album/1/c.png, https://cdn.example/album/1/c.png, true)", qtCalls("onCommunityPhotoUploadComplete").get(0));
        assertArrayEquals("hello".getBytes(), server.uploaded("album/1/c.png"));

        // A token the server did not issue makes the upload report false.
        CommunityServiceWrapper.uploadFileToQinNiu("album/1/d.png", "forged", photo, "https://cdn.example/d.png", "upload.qiniup.com");
        TestSupport.waitUntil(() -> qtCalls("onCommunityPhotoUploadComplete").size() == 2);
        assertTrue(qtCalls("onCommunityPhotoUploadComplete").get(1).endsWith("false)"));

        new WebViewAndJs(RuntimeEnvironment.getApplication());
        // A token in the cancellation set makes the next upload using it report false without
        // storing any bytes, and the token is removed from the set afterwards.
        WebViewAndJs.getCancellationToken().add(token);
        CommunityServiceWrapper.uploadFileToQinNiu("album/1/e.png", token, photo, "https://cdn.example/e.png", "upload.qiniup.com");
        TestSupport.waitUntil(() -> qtCalls("onCommunityPhotoUploadComplete").size() == 3);
        assertTrue(qtCalls("onCommunityPhotoUploadComplete").get(2).endsWith("false)"));
        assertNull(server.uploaded("album/1/e.png"));
        assertFalse(WebViewAndJs.getCancellationToken().contains(token));
    }

    @Test
    public void uploadRequestFromTheQtCoreUploadsAndReportsTheCdnUrl() throws Exception {
        File photo = file("sent.jpg", "jpeg-bytes");
        // The request names a guid, a file name and a path. The reply must echo the guid, report
        // success, and point to a transmit/ key on the CDN host that holds the file's bytes.
        TestSupport.fromQt("{\"type\":\"onUploadRequest\",\"guid\":\"g-up\",\"filename\":\"sent.jpg\",\"filepath\":\"" + photo.getPath() + "\",\"status\":1,\"result\":0}");
        TestSupport.waitUntil(() -> !qtRequests("onUploadFinish").isEmpty());
        String finish = qtRequests("onUploadFinish").get(0);
        assertTrue(finish, finish.contains("\"guid\":\"g-up\"") && finish.contains("\"success\":true")
                && finish.contains("http:\\/\\/cdn.imgshare.example\\/transmit\\/"));
        assertArrayEquals("jpeg-bytes".getBytes(), server.uploaded(cdnKey(finish)));

        // A file with no extension goes up under the bare id; a failed upload is reported failed.
        File bare = file("sent", "bare-bytes");
        TestSupport.fromQt("{\"type\":\"onUploadRequest\",\"guid\":\"g-bare\",\"filename\":\"sent\",\"filepath\":\"" + bare.getPath() + "\",\"status\":1,\"result\":0}");
        TestSupport.waitUntil(() -> qtRequests("onUploadFinish").size() == 2);
        assertTrue(qtRequests("onUploadFinish").get(1).contains("\"success\":true"));
        // The path points to a file that was never written, so this upload must be reported failed
        // under its own guid.
        TestSupport.fromQt("{\"type\":\"onUploadRequest\",\"guid\":\"g-gone\",\"filename\":\"gone.jpg\",\"filepath\":\"" + bare.getPath() + ".gone.jpg\",\"status\":1,\"result\":0}");
        TestSupport.waitUntil(() -> qtRequests("onUploadFinish").size() == 3);
        String failed = qtRequests("onUploadFinish").get(2);
        assertTrue(failed, failed.contains("\"guid\":\"g-gone\"") && failed.contains("\"success\":false"));

        // The missing file leaves nothing behind: the next good upload still arrives whole.
        File after = file("after.jpg", "after-bytes");
        TestSupport.fromQt("{\"type\":\"onUploadRequest\",\"guid\":\"g-after\",\"filename\":\"after.jpg\",\"filepath\":\"" + after.getPath() + "\",\"status\":1,\"result\":0}");
        TestSupport.waitUntil(() -> qtRequests("onUploadFinish").size() == 4);
        String next = qtRequests("onUploadFinish").get(3);
        assertTrue(next, next.contains("\"guid\":\"g-after\"") && next.contains("\"success\":true"));
        assertArrayEquals("after-bytes".getBytes(), server.uploaded(cdnKey(next)));
    }

    @Test
    public void converterErrorRules() throws Exception {
        // A code of 0 yields the parsed DTO. Any other code throws ServiceApiException carrying
        // that code.
        Gson gson = new Gson();
        CustomGsonResponseBodyConverter<BaseStringRespDTO> converter =
                new CustomGsonResponseBodyConverter<>(gson, gson.getAdapter(TypeToken.get(BaseStringRespDTO.class)));
        MediaType json = MediaType.parse("application/json");
        assertEquals("x", converter.convert(ResponseBody.create(json, "{\"code\":0,\"data\":\"x\"}")).getData());
        // The message is taken from msg, otherwise from result, otherwise it is empty, as the
        // paired messages array expects.
        String[] bodies = {"{\"code\":7,\"msg\":\"m\",\"result\":\"r\"}", "{\"code\":7,\"result\":\"r\"}", "{\"code\":7}"};
        String[] messages = {"m", "r", ""};
        for (int i = 0; i < bodies.length; i++) {
            try {
                converter.convert(ResponseBody.create(json, bodies[i]));
                fail();
            } catch (ServiceApiException e) {
                assertEquals(7, e.mErrorCode);
                assertEquals(messages[i], e.getMessage());
            }
        }
    }
}
