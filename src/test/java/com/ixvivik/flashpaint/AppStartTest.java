/*
 * Robolectric tests of start-up: the first-launch agreement dialog and its links, the launch video
 * handing over to MainActivity, foreground and background calls held back until the Qt core thread
 * has started, and the token-carrying transmit setup. App, the recorded core calls and preferences
 * keep state across tests, so tests that depend on them reset them first.
 */
package com.ixvivik.flashpaint;

import static com.ixvivik.flashpaint.TestSupport.qtCalls;
import static com.ixvivik.flashpaint.TestSupport.qtRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ixvivik.flashpaint.utils.SpUtils;
import com.ixvivik.flashpaint.views.MeCustomDialog;
import com.ixvivik.ixvivik.ui.main.MainActivity;
import com.ixvivik.standin.QtCoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstLaunchAgreementLeadsToMainActivityAndIsNotShownAgain() {
        // setup() runs create, start and resume; on a first launch the agreement dialog shows at
        // once.
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity launch = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MeCustomDialog && dialog.isShowing());

        dialog.findViewById(R.id.dialog_btn_positive).performClick();
        assertFalse(dialog.isShowing());
        // Accepting stores the first-launch flag as false, which the last launch in this test
        // relies on.
        assertFalse(new SpUtils().newInstance(launch).gBool(ApplicationUtils.PREF_IS_FIRST_LAUNCH));

        // The launch video plays; leaving and coming back keeps its one player. At its end (or
        // on a playback error) MainActivity opens, once.
        PlayerView video = launch.findViewById(R.id.player_view);
        ExoPlayer player = (ExoPlayer) video.getPlayer();
        controller.pause().resume();
        assertSame(player, video.getPlayer());
        Intent next = TestSupport.waitForStartedActivity(launch);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
        // The splash's end releases the player and its playback thread.
        controller.pause().stop().destroy();
        TestSupport.waitUntil(() -> !player.getPlaybackLooper().getThread().isAlive());

        // The shadow keeps the last dialog across launches, so it is cleared before checking that
        // the second launch shows none.
        ShadowDialog.reset();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void agreementLinksOpenThePageOnlineAndToastOffline() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TextView detail = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_spannable_detail_text);
        ClickableSpan[] links = ((Spanned) detail.getText()).getSpans(0, detail.length(), ClickableSpan.class);
        // The agreement text holds exactly two links; the first opens the user license in
        // WebViewPopupActivity.
        assertEquals(2, links.length);

        links[0].onClick(detail);
        Intent page = shadowOf(launch).getNextStartedActivity();
        assertEquals(WebViewPopupActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ApplicationUtils.getUserLicense(), page.getStringExtra("url"));

        ConnectivityManager cm = (ConnectivityManager) launch.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second link must start nothing and show the network-error
        // toast instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        links[1].onClick(detail);
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertEquals(launch.getString(R.string.tips_network_error), TestSupport.shownToastText());
    }

    @Test
    public void foregroundAndBackgroundReachTheQtCoreOnlyAfterItsThreadStarted() {
        // The started flag, common notify and recorded core calls are cleared, since earlier tests
        // may have started the core thread.
        App.setQtThreadStarted(false);
        App.mCommonNotify = null;
        QtCoreStandIn.clear();
        ActivityController<com.ixvivik.flashpaint.base.GlobalDialogActivity> early = Robolectric.buildActivity(com.ixvivik.flashpaint.base.GlobalDialogActivity.class).setup();
        // Before the core thread is up, another activity going to the background must reach the
        // core not at all.
        early.pause().stop();
        assertTrue(QtCoreStandIn.calls().isEmpty());

        ActivityController<MainActivity> main = TestSupport.startMainActivity();
        // Once MainActivity has run, one stop gives one background call and a setAppActive request
        // with active false; the start afterwards gives the matching foreground pair as the second
        // request.
        main.pause().stop();
        assertEquals(1, qtCalls("onAppBecameBackground").size());
        assertTrue(qtRequests("setAppActive").get(0).contains("\"active\":false"));
        main.start();
        assertEquals(1, qtCalls("onAppBecameForeground").size());
        assertTrue(qtRequests("setAppActive").get(1).contains("\"active\":true"));
    }

    @Test
    public void mainActivityStartsTheTransmitModuleWithTheUsersToken() {
        // Set before MainActivity starts, so the token queried in the init chain is this one;
        // finally puts it back so later tests don't see it.
        QtCoreStandIn.setUserToken("token-42");
        try {
            TestSupport.startMainActivity();
            String init = qtRequests("init").get(0);
            // Port and root directory come from the init request sent on the thread-started
            // message.
            assertTrue(init.contains("\"serverPort\":5555") && init.contains("\"rootDir\""));
            // The login and user-info requests carry the user's credentials, so they go over HTTPS.
            assertTrue(init, init.contains("\"loginAPI\":\"https:") && init.contains("\"userInfoAPI\":\"https:"));
            // The same token reaches both the getUserInfo request and ClientUserManager.
            assertTrue(qtRequests("getUserInfo").get(0).contains("\"token\":\"token-42\""));
            assertEquals("token-42", ClientUserManager.getInstance().getCurrentUserToken());
        } finally {
            QtCoreStandIn.setUserToken("");
        }
    }
}
