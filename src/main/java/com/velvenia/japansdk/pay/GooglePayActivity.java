/*
 * Runs one in-app purchase. onCreate reads product, secret and extra info from the platform's pay
 * info, resends a saved purchase if the last delivery failed, checks Google Play services, then
 * asks the presenter for the public key. The key comes back through onKeyResult and iapHandler,
 * which sets up IabHelper; the inventory query consumes any owned copy of the sku and then
 * schedules the purchase flow. A finished purchase is consumed, saved to SharedPreferences with an
 * MD5 token and posted to the server, and onPayResult passes the server's answer to the platform's
 * pay listener.
 */
package com.velvenia.japansdk.pay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.velvenia.japansdk.SDKManager.WDQCPlatform;
import com.velvenia.japansdk.constant.Constant;
import com.velvenia.japansdk.constant.StatusCode;
import com.velvenia.japansdk.utils.Md5;
import com.velvenia.japansdk.utils.ToastUtil;
import com.velvenia.japansdk.utils.util.IabHelper;
import com.velvenia.japansdk.utils.util.IabResult;
import com.velvenia.japansdk.utils.util.Inventory;
import com.velvenia.japansdk.utils.util.Purchase;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayActivity extends FragmentActivity implements GooglePayView {
    public static final String TAG = "Pay";
    private FragmentActivity activity = GooglePayActivity.this;
    private GooglePayPresenter presenter;
    private IabHelper mHelper;
    private String token;
    private String secret;
    private String sku;
    private String exinfo;
    /**
     * Holds the fields of the last purchase so a failed delivery can be sent again when the
     * activity is next created.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private Map<String, String> payInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences(Constant.PAY_DATA, MODE_PRIVATE);
        editor = sp.edit();
        // platformPay must have stored the map before this activity starts; a null map throws on
        // the next line.
        payInfo = WDQCPlatform.getInstance().getPayInfo();
        sku = payInfo.get("productid");
        secret = payInfo.get("secret");
        exinfo = payInfo.get("exinfo");

        presenter = new GooglePayPresenterImpl(this);
        // Because the flag is static and starts true, a resend happens only after a failed
        // delivery earlier in the same process; with nothing saved, every field is an empty
        // string.
        if (!Constant.isGetGoods) {
            String orderno = sp.getString("orderno", "");
            String productid = sp.getString("productid", "");
            String packageName = sp.getString("packageName", "");
            String purchaseTime = sp.getString("purchaseTime", "");
            String purchaseState = sp.getString("purchaseState", "");
            String purchaseToken = sp.getString("purchaseToken", "");
            String exinfo = sp.getString("exinfo", "");
            String token = sp.getString("token", "");

            presenter.postPay(orderno,productid, packageName,
                    purchaseTime, purchaseState,
                    purchaseToken, exinfo, token);
        }

        // An exception from the check is only printed, and the flow goes on to fetch the key; when
        // services are missing the activity ends without calling doPay.
        try {
            // 检测google play插件
            int GoogleplayStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            if (GoogleplayStatus != ConnectionResult.SUCCESS) {
                ToastUtil.showToast(activity, "No googleplay plug-in!");
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The answer arrives asynchronously in onKeyResult.
        presenter.getKey();
    }

    /**
     * Created during the activity's construction, so its messages are handled on the main thread.
     * what 1 carries the key and starts setup; what 2 launches the purchase.
     */
    Handler iapHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String publicKey = "";
            Object obj = (Object) msg.obj;
            if (obj instanceof String) {
                publicKey = (String) obj;
                Log.i(TAG + ",publickey", publicKey);
            }
            if (msg.what == 1) {
                initIabHelper(publicKey);
            } else if (msg.what == 2) {
                // IabHelper throws IllegalStateException while another async operation, such as a
                // consume started by the inventory query, is still marked as running; flagEndAsync
                // clears that mark and the launch is tried once more.
                try {
                    // The openid from the pay info goes along as the purchase's developer payload.
                    mHelper.launchPurchaseFlow(activity, sku, Constant.RC_GOOGLE_PAY, mPurchaseFinishedListener, payInfo.get("openid"));
                } catch (IllegalStateException e) {
                    mHelper.flagEndAsync();
                    mHelper.launchPurchaseFlow(activity, sku, Constant.RC_GOOGLE_PAY, mPurchaseFinishedListener, payInfo.get("openid"));
                }
            }
        }
    };

    /** 初始化IabHelper */
    private void initIabHelper(String publicKey) {
        // A null or empty key sets nothing up, so no purchase is launched.
        if (publicKey != null && !publicKey.equals("")) {
            mHelper = new IabHelper(activity, publicKey.trim());
            mHelper.enableDebugLogging(true);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.i(TAG, "Setup finished.");
                    // onDestroy sets mHelper to null, so a setup that finishes after destruction
                    // does nothing.
                    if (null != mHelper) {
                        if (!result.isSuccess()) {
                            Log.e(TAG, "Setup Error: " + result);
                        } else {
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取公钥的回调. Without a key the pay fails and the activity ends.
     */
    @Override
    public void onKeyResult(String result) {
        // Backslashes are removed before setup, so a server value such as ab\/cd becomes ab/cd; a
        // null key reports FAIL with "no key" and ends the activity.
        if (result != null) {
            Message msg = iapHandler.obtainMessage();
            msg.what = 1;
            msg.obj = result.replaceAll("\\\\", "");
            iapHandler.sendMessage(msg);
        } else {
            WDQCPlatform.getInstance().doPay(StatusCode.FAIL, "no key", null);
            finish();
        }
    }

    /**
     * IabHelper gets the result first; codes it does not handle go to the superclass. For a
     * handled, successful purchase request, the data is only logged and the activity ends, since
     * delivery is done by mPurchaseFinishedListener.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == Constant.RC_GOOGLE_PAY && resultCode == RESULT_OK) {
            try {
                String jsonData = data.getStringExtra("INAPP_PURCHASE_DATA");
                JSONObject jObj = new JSONObject(jsonData);

                Log.i(TAG + ",google_onActivityResult:", jObj.toString());
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** 购买商品的监听 */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (null != mHelper) {
                if (result.isFailure()) {
                    Log.e(TAG, "购买商品失败: " + result.getMessage());
                    WDQCPlatform.getInstance().doPay(StatusCode.FAIL, "cancle",null);
                    finish();
                } else {
                    Log.i(TAG, "购买商品成功");
                    if (purchase.getSku().equals("订阅的商品")) {
                        ToastUtil.showToast(activity, "Please do not repeat purchase!");
                    } else {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);// 消耗商品
                    }

                    if (purchase != null) {
                        Log.i(TAG+",google_purchaseFinished:", purchase.getOriginalJson().toString());

                        String orderno = purchase.getOrderId();
                        String productid = purchase.getSku();
                        String packageName = purchase.getPackageName();
                        String purchaseTime = String.valueOf(purchase.getPurchaseTime());
                        String purchaseState = String.valueOf(purchase.getPurchaseState());
                        String purchaseToken = purchase.getToken();
                        // Signs the order for the server: the four strings are joined in this
                        // order and hashed, so secret "s", exinfo "e", order "o1" and product "p"
                        // give the hash of "seo1p".
                        token = Md5.md5(secret + exinfo + orderno + productid);

                        // Saved before the post, so if delivery fails the onCreate resend path
                        // finds these values; commit writes them synchronously.
                        editor.putString("orderno", orderno);
                        editor.putString("productid", productid);
                        editor.putString("packageName", packageName);
                        editor.putString("purchaseTime", purchaseTime);
                        editor.putString("purchaseState", purchaseState);
                        editor.putString("purchaseToken", purchaseToken);
                        editor.putString("exinfo", exinfo);
                        editor.putString("token", token);
                        editor.commit();

                        Log.i(TAG, "进入发货阶段-开始");
                        presenter.postPay(orderno,productid, packageName,
                                purchaseTime,
                                purchaseState,
                                purchaseToken,
                                exinfo,
                                token);
                    }
                }
            }
        }
    };


    /**
     * 队列查询商品的接口
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (null != mHelper) {
                if (result.isFailure()) {
                    Log.e(TAG, "查询失败: " + result.getMessage());
                    finish();
                } else {
                    Log.e(TAG, "查询成功");
                    // A still-owned sku is consumed first so it can be bought again. The purchase
                    // is scheduled 500 ms later whether or not that consume has finished; the
                    // retry in iapHandler covers a consume still running.
                    if (inventory.hasPurchase(sku)) {// 先进性消耗后再购买，防止重复购买问题
                        mHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
                    } else {
                        Log.e(TAG, "This product doesn't exist");
                    }

                    // 购买商品
                    iapHandler.sendEmptyMessageDelayed(2, 500);
                }
            }
        }
    };

    /**
     * 消耗商品的监听
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (null != mHelper) {
                if (result.isFailure()) {
                    Log.e(TAG, "消耗商品失败: " + result);
                } else {
                    Log.i(TAG, "消耗商品成功");
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing and then nulling mHelper makes any callback that arrives later skip its work
        // through the null checks.
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
        presenter = null;
    }

    /**
     * Storing the outcome in the static flag makes a failed delivery be resent on the next launch.
     * On success the map holds orderno and productid; on failure null is passed.
     */
    @Override
    public void onPayResult(boolean isSuccess, String errMsg, Map<String, String> params) {
        Constant.isGetGoods = isSuccess;
        if (isSuccess) {
            WDQCPlatform.getInstance().doPay(StatusCode.SUCCESS, errMsg,params);
        } else {
            WDQCPlatform.getInstance().doPay(StatusCode.FAIL, errMsg,null);
        }

    }
}
