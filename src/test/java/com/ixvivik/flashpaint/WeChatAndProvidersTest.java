/*
 * Tests the app's outward entry points against providers or SDK-built intents set up in each test.
 * These are the WeChat answer screens passing results to the Qt core, AlbumLoader grouping
 * MediaStore images, LauncherCzjhDataUtils reading and writing a launcher's task tables,
 * GlobalDialogActivity's layout, and the app's FileProvider authorities. setUp starts MainActivity
 * and then clears QtCoreStandIn, so each test sees only its own calls. Content providers are
 * registered per test with Robolectric.setupContentProvider and filled by the test itself.
 */
package com.ixvivik.flashpaint;

import static com.ixvivik.flashpaint.TestSupport.qtCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.ixvivik.flashpaint.base.GlobalDialogActivity;
import com.ixvivik.flashpaint.constants.CommonConstants;
import com.ixvivik.flashpaint.utils.LauncherCzjhDataUtils;
import com.ixvivik.flashpaint.wxapi.WXEntryActivity;
import com.ixvivik.flashpaint.wxapi.WXPayEntryActivity;
import com.ixvivik.standin.QtCoreStandIn;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeChatAndProvidersTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.startMainActivity();
        app = RuntimeEnvironment.getApplication();
        QtCoreStandIn.clear();
    }

    /** Opens the answer screen with the intent WeChat sends for resp, built by WeChat's SDK. */
    private <A extends Activity> A answerFromWeChat(Class<A> screen, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = screen.getName();
        args.bundle = bundle;
        args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
        // send starts the target screen through the application context, the way WeChat delivers
        // an answer; Robolectric only records that start.
        MMessageActV2.send(app, args);
        // The recorded intent is taken off the application's queue and built into an activity by
        // hand, because a recorded start creates none.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void weChatAnswersReachTheQtCore() {
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "login-code";
        // The answer screen finishes itself once it has handled the answer.
        assertTrue(answerFromWeChat(WXEntryActivity.class, login).isFinishing());
        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        refused.errStr = "denied";
        answerFromWeChat(WXEntryActivity.class, refused);
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        answerFromWeChat(WXEntryActivity.class, share);
        PayResp paid = new PayResp();
        paid.prepayId = "prepay-1";
        answerFromWeChat(WXPayEntryActivity.class, paid);
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(answerFromWeChat(WXPayEntryActivity.class, cancelled).isFinishing());

        // Five answers give four calls in this order: code or errStr comes through as the second
        // argument, errCode shows -4 for the denied login, the share answer gives null, and the
        // cancelled payment sends nothing.
        assertEquals(List.of("onWeChatResponse(0, login-code)", "onWeChatResponse(-4, denied)",
                "onWeChatResponse(0, null)", "onWeChatResponse(0, prepay-1)"), qtCalls("onWeChatResponse"));
    }

    @Test
    public void localAlbumsAreGroupedByBucketWithTheCameraFirst() {
        // MediaProviderStandIn answers MediaStore queries; its image list is static, so it is
        // cleared before the four images are added.
        Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
        MediaProviderStandIn.images.clear();
        MediaProviderStandIn.addImage(1, "/sdcard/DCIM/Camera/a.jpg", "cam", "Camera");
        MediaProviderStandIn.addImage(2, "/sdcard/Pictures/Shots/s.png", "shot", "Shots");
        MediaProviderStandIn.addImage(3, "/sdcard/DCIM/Camera/b.jpg", "cam", "Camera");
        // This fourth Camera entry has a blank file name and, as the count below shows, is left
        // out of its album.
        MediaProviderStandIn.addImage(4, "/sdcard/DCIM/Camera/ .jpg", "cam", "Camera");

        Object[] loaded = new Object[2];
        AlbumLoader denied = AlbumLoader.newInstance(app);
        // Each loader writes into its own slot of the array, so the two runs can be told apart;
        // this first run happens before any image permission is granted.
        denied.setAlbumLoaderListener(albums -> loaded[0] = "done:" + albums);
        denied.execute();
        TestSupport.waitUntil(() -> loaded[0] != null);
        // Without READ_MEDIA_IMAGES the listener still fires, but with null, so done:null is what
        // arrives.
        assertEquals("done:null", loaded[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        AlbumLoader loader = AlbumLoader.newInstance(app);
        loader.setAlbumLoaderListener(albums -> loaded[1] = albums);
        loader.execute();
        TestSupport.waitUntil(() -> loaded[1] != null);
        @SuppressWarnings("unchecked") List<Album> albums = (List<Album>) loaded[1];
        // Camera comes first, with two counted images and a.jpg, its first image, as cover; Shots
        // holds only s.png.
        assertEquals(2, albums.size());
        assertEquals("Camera", albums.get(0).getAlbumName());
        assertEquals(2, albums.get(0).getMediaCount());
        assertEquals("/sdcard/DCIM/Camera/a.jpg", albums.get(0).getAlbumCoverPath());
        assertEquals("/sdcard/Pictures/Shots/s.png", albums.get(1).getAlbumCoverPath());
        // getAlbumMediaList is keyed by the album's folder path, and an unknown folder gives null
        // rather than an empty list.
        assertEquals(2, loader.getAlbumMediaList("/sdcard/DCIM/Camera").size());
        assertNull(loader.getAlbumMediaList("/nowhere"));
    }

    /** Plays the third-party launcher's task provider: tables czjh and feedback. */
    public static class CzjhProviderStandIn extends ContentProvider {
        /**
         * Package-private, so the test can seed and read the tables directly without going through
         * the provider.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so the tables last only as long as this
            // provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE czjh (className TEXT, taskType TEXT, taskName TEXT, taskDetail TEXT, state TEXT)");
            db.execSQL("CREATE TABLE feedback (bizModuleMark TEXT, bizModuleStatus TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI's last path segment names the table, so one provider serves both czjh and
            // feedback; groupBy and having are never passed.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert(uri.getLastPathSegment(), null, values);
            return uri;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getLastPathSegment(), values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // delete changes nothing and always reports zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void launcherTasksTurnFromNotRunToClicked() {
        String authority = "com.jxw.launcher.czjhprovider.CzjhDataProvider";
        CzjhProviderStandIn launcher = Robolectric.setupContentProvider(CzjhProviderStandIn.class, authority);
        // Rows start with states 0, 0 and 2; the order they are inserted in is the rowid order
        // read back below.
        launcher.db.execSQL("INSERT INTO czjh VALUES ('com.ixvivik.flashpaint', 'draw', 'Draw', 'daily painting', '0')");
        launcher.db.execSQL("INSERT INTO czjh VALUES ('com.other', 'read', 'Read', 'reading course', '0')");
        launcher.db.execSQL("INSERT INTO czjh VALUES ('com.other', 'play', 'Play', 'music course', '2')");
        launcher.db.execSQL("INSERT INTO feedback VALUES ('paint', '1'), ('album', '0')");

        // The two-argument call picks rows by package name, and the three-argument call picks them
        // by package and taskType.
        LauncherCzjhDataUtils.updateCzjhTask(app, "com.ixvivik.flashpaint");
        LauncherCzjhDataUtils.updateCzjhTask(app, "com.other", "read");
        LauncherCzjhDataUtils.updateCzjhTaskJpkc(app, "music");
        Cursor states = launcher.db.rawQuery("SELECT state FROM czjh ORDER BY rowid", null);
        StringBuilder all = new StringBuilder();
        while (states.moveToNext()) {
            all.append(states.getString(0));
        }
        // The first two rows now read 4, and the third reads 2.
        assertEquals("442", all.toString());

        // A mark whose bizModuleStatus is 1 shows feedback, a mark with status 0 does not, and a
        // mark with no row also gives false.
        assertTrue(LauncherCzjhDataUtils.getIsShowFeedBack(app, "paint"));
        assertFalse(LauncherCzjhDataUtils.getIsShowFeedBack(app, "album"));
        assertFalse(LauncherCzjhDataUtils.getIsShowFeedBack(app, "unknown"));
    }

    @Test
    public void globalDialogScreenAndFileProviders() throws Exception {
        // FileProvider caches each authority's folders statically; a test's folders are its own.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        GlobalDialogActivity dialog = Robolectric.buildActivity(GlobalDialogActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildCount());

        // For every authority, this one file under the external files folder must map to the
        // external_files path name followed by the file's relative path.
        File shared = new File(app.getExternalFilesDir(null), "export/a.png");
        String[] authorities = {CommonConstants.APK_FILE_PROVIDER, CommonConstants.IMAGE_PICKER_PROVIDER,
                "com.ixvivik.flashpaint.shareaiimage.provider", "com.ixvivik.flashpaint.shareexportedimage.provider",
                "com.ixvivik.flashpaint.shareposter.provider"};
        for (int i = 0; i < authorities.length; i++) {
            Uri uri = FileProvider.getUriForFile(app, authorities[i], shared);
            assertEquals("content://" + authorities[i] + "/external_files/export/a.png", uri.toString());
        }
        Uri cached = FileProvider.getUriForFile(app, CommonConstants.IMAGE_PICKER_PROVIDER, new File(app.getCacheDir(), "c.jpg"));
        // The image picker authority also maps the cache folder, under the path name cache.
        assertEquals("/cache/c.jpg", cached.getPath());
    }
}
