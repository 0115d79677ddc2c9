package com.ixvivik.standin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Lenovo payment service (a billing service that is not available here). It
 * takes an order and always answers unpaid.
 */
public class LenovoPayStandIn {

    public interface PayCallback {
        void onPayResult(boolean isPaySuccess, String resultString, String sign);
    }

    public static void pay(String mchNo, String attach, String goodsDec, String goodsName,
                           String goodsCode, int payAmount, String payNotify, PayCallback callback) {
        JSONObject result = new JSONObject();
        try {
            result.put("mchNo", mchNo);
            result.put("goodsCode", goodsCode);
            result.put("payAmount", payAmount);
            result.put("status", "unpaid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onPayResult(false, result.toString(), "");
    }
}
