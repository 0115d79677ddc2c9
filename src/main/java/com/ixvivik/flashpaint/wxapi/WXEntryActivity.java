/*
 * Receives WeChat SDK callbacks for login and sharing: onCreate hands the launching intent to
 * App's shared API, and the SDK then calls onResp. Login and message-send responses go to
 * App.getInstance().notifyWeChatResponse, and the activity then finishes; requests coming from
 * WeChat are ignored.
 */
package com.ixvivik.flashpaint.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.ixvivik.flashpaint.App;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WXEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this activity as the handler is what routes the parsed response to onResp below.
        App.getWxApi().handleIntent(getIntent(), this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        // Every response is logged, but only the two types handled below are forwarded; any other
        // type does nothing more and the activity stays open.
        Log.i(TAG,"微信返回响应:"+resp.errCode);
        // The login authorization is the only branch that casts to SendAuth.Resp, and on
        // success its code is passed in place of errStr.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
            if(resp.errCode != BaseResp.ErrCode.ERR_OK){ //失败
                App.getInstance().notifyWeChatResponse(resp.errCode,resp.errStr);
                this.finish();
            }else{  //成功
                String code = ((SendAuth.Resp) resp).code;
                App.getInstance().notifyWeChatResponse(BaseResp.ErrCode.ERR_OK,code);
                this.finish();
            }
        }else if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){ //分享后的响应
            // For a share, success and failure forward the same errCode and errStr, so the
            // receiver can tell them apart only by errCode.
            if(resp.errCode != BaseResp.ErrCode.ERR_OK){ //失败

                App.getInstance().notifyWeChatResponse(resp.errCode,resp.errStr);
                this.finish();
            }
            else{
                App.getInstance().notifyWeChatResponse(resp.errCode,resp.errStr);
                this.finish();
            }
        }
    }
}
