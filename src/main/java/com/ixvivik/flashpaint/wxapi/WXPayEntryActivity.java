/*
 * Receives WeChat payment results: onCreate hands the launching intent to App's shared API with
 * this activity as handler. onResp reports a failed or successful payment through
 * App.getInstance().notifyWeChatResponse and then finishes.
 */
package com.ixvivik.flashpaint.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.ixvivik.flashpaint.App;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付后的回调界面
 *
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = WXPayEntryActivity.class.getSimpleName();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        App.getWxApi().handleIntent(getIntent(), this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		// 微信支付的响应
		if( resp.getType()== ConstantsAPI.COMMAND_PAY_BY_WX ){
			Log.d(TAG, "onPayFinish, errCode=" + resp.errCode);
			// Only the three codes below are handled; any other errCode, or a response that is not
			// a payment, leaves the activity open and sends no notification.
			switch(resp.errCode){
			// A cancelled pay closes without notifyWeChatResponse, so the app gets no callback for it.
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				finish();
				break;
			case BaseResp.ErrCode.ERR_COMM:
				App.getInstance().notifyWeChatResponse(resp.errCode, resp.errStr);
				finish();
				break;
			case BaseResp.ErrCode.ERR_OK:
				PayResp payResp = (PayResp)resp;
				// On success the PayResp's prepayId takes the place of errStr as the second
				// argument.
				App.getInstance().notifyWeChatResponse(resp.errCode, payResp.prepayId);
				finish();
				break;
			}
		}
	}
}
