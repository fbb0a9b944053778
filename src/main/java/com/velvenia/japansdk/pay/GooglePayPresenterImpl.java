/*
 * Talks to the pay server with AsyncHttpClient and reports back through GooglePayView. getKey
 * sends a GET to the base URL plus the key path and passes the data field on when code is 0, and
 * null otherwise. postPay sends the purchase fields by POST to the pay path and turns errno into
 * onPayResult. The base URL is read once from the platform when the object is built.
 */
package com.velvenia.japansdk.pay;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvenia.japansdk.SDKManager.WDQCPlatform;
import com.velvenia.japansdk.constant.Constant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayPresenterImpl implements GooglePayPresenter {
    private AsyncHttpClient client;
    /**
     * One params object serves both requests and put only adds, so a post after getKey also
     * carries paytype.
     */
    private RequestParams params;
    private GooglePayView payView;
    private String base_url="";

    public GooglePayPresenterImpl(GooglePayView payView) {
        client = new AsyncHttpClient();
        params = new RequestParams();
        this.payView = payView;
        // Copied once, so a later initSDK call does not change this instance's URL.
        base_url = WDQCPlatform.getInstance().getUrl();
    }


    // 从主机获取公钥
    @Override public void getKey() {
        String paytype = "1";
        params.put("paytype",  paytype);
        client.get(base_url + Constant.GETPAYKEY_URL, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        try {
                            if (!TextUtils.isEmpty(content)) {
                                JSONObject json = new JSONObject(content);
                                Log.i(GooglePayActivity.TAG + ",php_getkey", json.toString());

                                // Both fields are read before code is tested:
                                // {"code":0,"data":"K"} gives onKeyResult("K"), while {"code":1}
                                // with no data throws in getString and the catch still gives null.
                                int code = json.getInt("code");
                                String data = json.getString("data");
                                if (code == 0) {
                                    payView.onKeyResult(data);
                                } else {
                                    payView.onKeyResult(null);
                                }
                            } else {
                                payView.onKeyResult(null);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            payView.onKeyResult(null);
                        }
                    }

                    // Network or HTTP errors also give null, which the activity reports as "no
                    // key".
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        payView.onKeyResult(null);
                    }

                });
    }

    // 请求主机，谷歌支付结束
    @Override public void postPay(final String orderno,final String productid, String packageName,
                                  String purchaseTime, String status,
                                  String purchaseToken, String exinfo, String token) {
        // purchaseTime is sent under the name paytime; parameters set by earlier calls on this
        // object stay in place.
        params.put("orderno", orderno);
        params.put("productid", productid);
        params.put("packageName", packageName);
        params.put("paytime", purchaseTime);
        params.put("status", status);
        params.put("purchaseToken", purchaseToken);
        params.put("exinfo", exinfo);
        params.put("token", token);

        client.post(base_url + Constant.PAY_URL, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            if (!TextUtils.isEmpty(content)) {
                                JSONObject json = new JSONObject(content);
                                Log.i(GooglePayActivity.TAG + "：php_postpay", json.toString());
                                // Both fields are required; a missing one throws JSONException,
                                // which reports failure with the exception's message.
                                int errno = json.getInt("errno");
                                String errmsg = json.getString("errmsg");

                                // For example {"errno":0,"errmsg":"ok"} gives onPayResult(true,
                                // "ok", map of orderno and productid); orderno and productid are
                                // final so this callback can use them.
                                if (errno == 0) {
                                    Map<String,String> pay = new HashMap<>();
                                    pay.put("orderno",orderno);
                                    pay.put("productid",productid);
                                    payView.onPayResult(true, errmsg, pay);
                                } else {
                                    Log.i(GooglePayActivity.TAG, "进入发货阶段-失败");
                                    payView.onPayResult(false, errmsg, null);
                                }
                            } else {
                                Log.i(GooglePayActivity.TAG, "返回为空");
                                payView.onPayResult(false, "empty answer", null);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            payView.onPayResult(false, e.getMessage(), null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Log.i(GooglePayActivity.TAG, "访问出错");
                        payView.onPayResult(false, "访问出错", null);
                    }
                });
    }
}
