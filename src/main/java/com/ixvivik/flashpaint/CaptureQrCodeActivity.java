/*
 * Runs a full-screen QR scanner. onCreate builds a CaptureHelper over the surface, viewfinder and
 * torch views and sets it to decode only QR formats. After that, each lifecycle callback and every
 * touch is forwarded to that helper. A decoded string arrives in onResultCallback, goes to
 * MainActivity's shared instance through parseScanResult, and the screen finishes. The
 * phone-number button is a second way out: the number typed in a dialog is saved and then passed
 * to parseScanResult the same way, so both paths end alike.
 */
package com.ixvivik.flashpaint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvivik.flashpaint.transmit.InputPhoneForTransmitPhotoDialog;
import com.ixvivik.flashpaint.utils.SpUtils;
import com.ixvivik.flashpaint.vender.zxing.CaptureHelper;
import com.ixvivik.flashpaint.vender.zxing.DecodeFormatManager;
import com.ixvivik.flashpaint.vender.zxing.OnCaptureCallback;
import com.ixvivik.flashpaint.vender.zxing.ViewfinderView;
import com.ixvivik.flashpaint.vender.zxing.camera.FrontLightMode;
import com.ixvivik.ixvivik.ui.main.MainActivity;

public class CaptureQrCodeActivity extends AppCompatActivity
        implements OnCaptureCallback, View.OnClickListener {

    private static final String TAG = CaptureQrCodeActivity.class.getSimpleName();

    /**
     * Request code that start passes to startActivityForResult, so a caller's onActivityResult can
     * match on it.
     */
    public static final int REQUEST_SCAN_QR_CODE = 201;

    public static final String EXTRA_RESULT_QR_CODE_URL = "extra_result_qr_code_url";

    private SurfaceView mSurfaceView;
    private ViewfinderView mViewfinderView;
    private ImageView mIvTorch;

    private TextView mBtnPhoneNum;
    private LinearLayout mBtnMyCode;

    private CaptureHelper mCaptureHelper;

    /**
     * Preference store created in onCreate; in this class only the phone dialog's confirm handler
     * writes to it.
     */
    private SpUtils sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_qrcode);
        //持久化存储
        sp = new SpUtils().newInstance(this);
        // initUI must run after setContentView, because it looks up views in the inflated layout
        // and hands them to the helper.
        initUI();
    }

    private void initUI() {
        ImmerseModeUtils.open(this);
        ImmerseModeUtils.closeImmerseNavigationBar(this);
        ImmerseModeUtils.closeStatusBarDarkMode(this);

        mSurfaceView = findViewById(R.id.surfaceView);
        mViewfinderView = findViewById(R.id.viewfinderView);
        mIvTorch = findViewById(R.id.ivTorch);

        mBtnPhoneNum = findViewById(R.id.tv_phone_num);
        mBtnPhoneNum.setOnClickListener(this);
        mBtnMyCode = findViewById(R.id.my_code);
        mBtnMyCode.setSelected(true);
        mBtnMyCode.setOnClickListener(this);

        // The helper is created and its onCreate is called before the chained settings, so all of
        // them sit on the same instance before onResume first forwards to it. The two lux values
        // bound the AUTO front-light mode, leaving a 45 to 100 lux gap between the dark and
        // bright-enough thresholds.
        mCaptureHelper = new CaptureHelper(this, mSurfaceView, mViewfinderView, mIvTorch);
        mCaptureHelper.setOnCaptureCallback(this);
        mCaptureHelper.onCreate();
        mCaptureHelper.vibrate(true)
                .supportAutoZoom(true)
                .supportVerticalCode(false)
                .decodeFormats(DecodeFormatManager.QR_CODE_FORMATS)
                .frontLightMode(FrontLightMode.AUTO)
                .tooDarkLux(45f)
                .brightEnoughLux(100f)
                .supportLuminanceInvert(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super runs first, then the helper, so the helper's state follows the activity's own
        // lifecycle.
        mCaptureHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCaptureHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCaptureHelper.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch reaches the helper first. The event still goes to the default handling, whose
        // result is what gets returned.
        mCaptureHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onResultCallback(String resultData) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_QR_CODE_URL, resultData);
        MainActivity.getInstance().parseScanResult(resultData);
        finish();
        return true;
    }

    /**
     * Public and taking a View, so it can serve as a layout click handler. It acts only for the
     * iv_close id and then behaves like the back key.
     */
    public void onCloseBtnClick(View view) {
        if (view.getId() == R.id.iv_close) {
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in initUI reach this method; any other id falls through
        // with no action.
        switch (v.getId()) {
            case R.id.tv_phone_num:
                InputPhoneForTransmitPhotoDialog dialog = new InputPhoneForTransmitPhotoDialog.Builder(this)
                        .setDialogConfirmListener(new InputPhoneForTransmitPhotoDialog.OnDialogConfirmListener() {
                            @Override
                            public void onConfirm(String phone) {

                                // The same number is stored under both TARGET and ACCOUNT before
                                // parsing, so a later read of either key sees it.
                                sp.sString(ApplicationUtils.TARGET, phone);
                                sp.sString(ApplicationUtils.ACCOUNT, phone);

                                MainActivity.getInstance().parseScanResult(phone);
                                finish();
                            }
                        })
                        .setDialogCancelListener(new InputPhoneForTransmitPhotoDialog.OnDialogCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        })
                        .create();
                dialog.show();
                break;
            case R.id.my_code:
                onBackPressed();
                break;
        }
    }

    /**
     * 启动
     */
    public static void start(Context activity) {
        // The Context is cast to Activity to start for result, so callers must pass an Activity.
        Intent intent = new Intent(activity, CaptureQrCodeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((Activity) activity ).startActivityForResult(intent, REQUEST_SCAN_QR_CODE);
    }
}
