/*
 * Runs the launch screen. Each resume hides the status bar. On the first launch it shows a
 * non-cancelable agreement dialog, and its agree button clears the first-launch preference and
 * starts the launch video. Later launches go straight to the video, a raw resource that plays
 * without controls in the layout's player view. When playback ends or fails, the activity opens
 * MainActivity and finishes itself, and onDestroy releases the player. The dialog and player
 * fields guard against building a second copy on a repeated resume.
 */
package com.ixvivik.flashpaint;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.ixvivik.flashpaint.utils.SpUtils;
import com.ixvivik.flashpaint.views.MeCustomDialog;
import com.ixvivik.ixvivik.ui.main.MainActivity;

public class LaunchActivity extends AppCompatActivity {
    private static final String TAG = "LaunchActivity";
    /**
     * Built in onCreate and used in onResume, it holds the first-launch flag that is read on every
     * resume and cleared only when the user agrees.
     */
    private SpUtils sp;
    private Context mContext;
    /**
     * Holds the last agreement dialog shown, so onResume can skip opening another while this one
     * is still on screen.
     */
    private MeCustomDialog mFirstLaunchDialog;
    /**
     * Stays null until the video first starts, is created at most once by playLaunchVideo, and is
     * released in onDestroy.
     */
    private SimpleExoPlayer mSimpleExoPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above open() clears the translucent bar flags and makes both bars
        // transparent, but the next two calls add the translucent flags back on any API 19 and
        // above, so both flags end up set.
        ImmerseModeUtils.open(this);
        ImmerseModeUtils.openImmerseStatusBar(this);
        ImmerseModeUtils.openImmerseNavigationBar(this);

        setContentView(R.layout.activity_launch);
        mContext = this;
        sp = new SpUtils().newInstance(mContext);
        // Cleared here; only showRepresentationAndWarrantiesDialog assigns it.
        mFirstLaunchDialog = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, before either branch, so the status bar stays hidden behind the
        // dialog as well as behind the video.
        StatusBarUtils.setStatusBarVisible(getWindow().getDecorView(), false);
        if (sp.gBool(ApplicationUtils.PREF_IS_FIRST_LAUNCH)) {

            // If a resume happens while the agreement dialog is still showing, it returns early
            // instead of stacking a second dialog.
            if (null != mFirstLaunchDialog && mFirstLaunchDialog.isShowing()) {
                return;
            }

            // No negative listener is passed, so reject falls back to the dialog's default path:
            // dismiss, then exit the process.
            showRepresentationAndWarrantiesDialog(mContext, dialog -> {
                dialog.dismiss();
                // The flag is cleared only after agreeing, so any launch that ends without
                // agreement shows the dialog again next time.
                sp.sBool(ApplicationUtils.PREF_IS_FIRST_LAUNCH, false);
                playLaunchVideo();
            }, null);

        } else {
            playLaunchVideo();
        }
    }

    private void playLaunchVideo() {
        // One player per screen: a resume while the video plays keeps the one already playing.
        if (mSimpleExoPlayer != null) {
            return;
        }
        mSimpleExoPlayer = new SimpleExoPlayer.Builder(mContext).build();
        PlayerView playerView = findViewById(R.id.player_view);
        playerView.setPlayer(mSimpleExoPlayer);
        playerView.setUseController(false);

        // Builds a resource URI from this app's package name and the raw resource "artmi", which
        // the default data source factory reads.
        MediaItem mediaItem = MediaItem.fromUri("android.resource://" + getPackageName() + "/raw/artmi");
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);

        mSimpleExoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Only the ended state navigates; idle, buffering and ready changes are ignored.
                if (Player.STATE_ENDED == state) {
                    enterMainActivity();
                }
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                //视频播放失败，进入主页
                enterMainActivity();
            }
        });

        // prepare followed by setPlayWhenReady(true) starts playback as soon as the media is
        // ready, with no user action.
        mSimpleExoPlayer.prepare(mediaSource);
        mSimpleExoPlayer.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is still null if the activity is destroyed before the video started, for
        // example while the agreement dialog was open.
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer.release();
        }
    }

    private void enterMainActivity() {
        // finish() removes the launch screen from the back stack, so pressing back in MainActivity
        // does not return here.
        MainActivity.start(LaunchActivity.this);
        finish();
    }

    private void showRepresentationAndWarrantiesDialog(Context context, MeCustomDialog.OnPositiveButtonClickListener positiveListener, MeCustomDialog.OnNegativeButtonClickListener negativeListener) {

        // The dialog text is assembled in this order: part1 with the app name, the agreement link,
        // the "and" string, the policy link, part3 with the app name, and then the extra detail.
        SpannableStringBuilder sbDialogText = new SpannableStringBuilder(context.getString(R.string.alert_representation_and_warranties_spannable_detail_part1, ApplicationUtils.getAppName(App.getContext())));

        String userAgreement = context.getString(R.string.alert_user_agreement);
        SpannableString agreement = new SpannableString(userAgreement);
        // The clickable span covers the whole string, from 0 to its length. Exclusive-exclusive
        // means text appended next to it is not pulled into the link.
        agreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Without a network connection, a centered toast is shown instead of the web
                // popup.
                if (NetUtils.isNetworkConnected(context)) {
                    MainActivity.openWebViewPopup(context, ApplicationUtils.getUserLicense());
                } else {
                    ToastUtils.showInCenter(context, context.getString(R.string.tips_network_error));
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Sets a fixed link color with no underline, after super has applied the default
                // link styling.
                ds.setColor(Color.parseColor("#4E76C5"));
                ds.setUnderlineText(false);
            }
        }, 0, userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Bold is applied as a separate span over the same range as the link.
        agreement.setSpan(new StyleSpan(Typeface.BOLD), 0, userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String privacyPolicy = context.getString(R.string.alert_privacy_policy);
        SpannableString policy = new SpannableString(privacyPolicy);
        policy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (NetUtils.isNetworkConnected(context)) {
                    MainActivity.openWebViewPopup(context, ApplicationUtils.getPrivacyPolicy());
                } else {
                    ToastUtils.showInCenter(context, context.getString(R.string.tips_network_error));
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#4E76C5"));
                ds.setUnderlineText(false);
            }
        }, 0, privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policy.setSpan(new StyleSpan(Typeface.BOLD), 0, privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        sbDialogText.append(agreement);
        sbDialogText.append(context.getString(R.string.alert_and));
        sbDialogText.append(policy);
        sbDialogText.append(context.getString(R.string.alert_representation_and_warranties_spannable_detail_part3, ApplicationUtils.getAppName(App.getContext())));
        sbDialogText.append(context.getString(R.string.alert_representation_and_warranties_more_detail));

        MeCustomDialog dialog = new MeCustomDialog.Builder(context)
                .setTitle(context.getString(R.string.alert_representation_and_warranties))
                .setSpannableDetailText(sbDialogText)
                .setPositiveButton(context.getString(R.string.alert_agree), shownDialog -> {
                    // Agree does nothing unless a listener was passed, and that listener must
                    // dismiss the dialog itself.
                    if (positiveListener != null) {
                        positiveListener.onClick(shownDialog);
                    }
                })
                .setNegativeButton(context.getString(R.string.alert_reject), shownDialog -> {
                    if (negativeListener != null) {
                        negativeListener.onClick(shownDialog);
                    } else {
                        shownDialog.dismiss();
                        System.exit(0);
                    }
                })
                .create();
        // Back press and outside touches cannot close it, so the user must choose one of the two
        // buttons.
        dialog.setCancelable(false);
        // Stored before show() so that a later onResume can see it is showing.
        mFirstLaunchDialog = dialog;
        dialog.show();
    }
}
