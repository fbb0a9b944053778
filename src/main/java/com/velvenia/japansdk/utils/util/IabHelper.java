/*
 * startSetup has to run first: its service connection stores the bound IInAppBillingService that
 * later calls use, and its listener reports whether in-app billing is supported. A purchase starts
 * in launchPurchaseFlow and ends in handleActivityResult, which the activity's onActivityResult
 * has to call with the same request code. Inventory queries and consumption each make their
 * service call on a new thread and post the result to the main looper. The purchase, query and
 * consume calls are bracketed by flagStartAsync and flagEndAsync through one shared busy name, so
 * a second call before the first ends throws IllegalStateException.
 */
package com.velvenia.japansdk.utils.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Google Play 内购 (billing v3) for GooglePayActivity: binds the Play Store's billing service, reads
 * the owned items, buys and consumes. What the service returns counts only when its signature
 * checks out with the game's public key. One service call runs at a time; the listeners are
 * called on the main thread.
 */
public class IabHelper {
    /**
     * These are response codes as the billing service returns them under RESPONSE_CODE; only 0
     * counts as success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Code 6 also stands for failures on this side: remote exceptions, missing result data,
     * unsigned data and unreadable JSON.
     */
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private Context mContext;
    private String mPublicKey;
    /**
     * Bound to the main looper so the worker threads of queryInventoryAsync and consumeAsync can
     * hand their results back to it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Holds the name of the running purchase, query or consume call, or null when idle; only the
     * synchronized flag methods read or write it.
     */
    private String mAsyncOperation;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mConnection;
    /**
     * Set together with mPurchaseListener only after the purchase screen has started;
     * handleActivityResult matches incoming results against it.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept so that bindService and unbindService go through the
        // same context and no activity is held.
        mContext = ctx.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** 绑定计费服务, then asks it whether in-app items can be bought. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Each setup creates a new connection, kept in mConnection so that dispose can unbind it.
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // Asks for API version 3 and item type "inapp"; a RemoteException becomes code
                    // 6.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                // Response 0 gives "billing ready"; any other code gives "in-app billing not
                // available" with that code.
                listener.onIabSetupFinished(new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "billing ready" : "in-app billing not available"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is dropped; no listener is told of the disconnect.
                mService = null;
            }
        };
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When the bind cannot start, the listener hears code 3 right away.
        if (!mContext.bindService(bind, mConnection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "no billing service"));
        }
    }

    public void dispose() {
        // Unbinding happens only while a service is connected; clearing the listener makes a late
        // purchase result return false in handleActivityResult.
        if (mService != null) {
            mContext.unbindService(mConnection);
        }
        mService = null;
        mConnection = null;
        mPurchaseListener = null;
    }

    /** Starts the Play Store's purchase screen for the sku; its answer comes to handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // Throws IllegalStateException before any service call when another call is still running.
        flagStartAsync("buy " + sku);
        IabResult failure;
        try {
            // extraData goes to the service with the buy request; the answer is a Bundle holding
            // RESPONSE_CODE and, when that is 0, the BUY_INTENT.
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buy.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent screen = buy.getParcelable("BUY_INTENT");
                // The screen's answer arrives in act's onActivityResult under requestCode.
                act.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Stored only after the screen has started; on this path the busy flag stays set
                // until handleActivityResult clears it.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                return;
            }
            failure = new IabResult(response, "no purchase screen for " + sku);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            failure = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "purchase screen for " + sku + ": " + e);
        }
        // On failure the busy flag is cleared before the listener runs, so the listener may start
        // another call.
        flagEndAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * The purchase screen's answer. False when the request is not the purchase's; else the purchase
     * listener gets the purchase, when it was made and its signature checks out, or the failure.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A foreign request code, or no pending purchase, leaves the busy flag and the listener
        // untouched.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Because the listener is cleared first, a repeated result for the same code returns
        // false.
        mPurchaseListener = null;
        flagEndAsync();
        // A missing Intent counts as error 6, and an Intent without RESPONSE_CODE counts as 0.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        // E.g. resultCode RESULT_CANCELED with response 0 becomes 1, user cancelled; a non-zero
        // code from the service is kept as it is.
        if (resultCode != Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        }
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "not bought"), null);
            return true;
        }
        String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        // The signature is checked over the exact JSON string before parsing, and a missing string
        // fails the check.
        if (!isSigned(json, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "purchase not signed by Google Play"), null);
            return true;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(json);
        } catch (JSONException e) {
            // JSON that was signed but cannot be parsed is reported as error 6.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "purchase data: " + e), null);
            return true;
        }
        logDebug("bought " + purchase.getSku());
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "bought"), purchase);
        return true;
    }

    /** 查询已购商品: the owned in-app items whose signatures check out. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // The busy flag is set on the calling thread, so an overlapping call throws there rather
        // than on the worker.
        flagStartAsync("owned items");
        // The service is read once here, and the worker uses this value even if mService changes
        // in the meantime.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                final IabResult result = readOwned(service, inventory);
                // The flag is cleared on the worker before the result is posted, so the listener
                // can start the next call.
                flagEndAsync();
                mHandler.post(new Runnable() {
                    public void run() {
                        // The listener gets the inventory on failure too; it then holds whatever
                        // was added before the error, possibly nothing.
                        listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        }).start();
    }

    private IabResult readOwned(IInAppBillingService service, Inventory inventory) {
        try {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "owned items not read");
            }
            // The two lists are paired by index: signature i belongs to data i.
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < data.size(); i++) {
                // An item that fails its check is logged and left out while the rest still count,
                // and the result stays 0.
                if (isSigned(data.get(i), signatures.get(i))) {
                    // The inventory is keyed by sku, so a later item with the same sku replaces an
                    // earlier one.
                    inventory.addPurchase(new Purchase(data.get(i)));
                } else {
                    Log.w(TAG, "owned item left out, not signed by Google Play: " + data.get(i));
                }
            }
            return new IabResult(response, "owned items read");
        } catch (RemoteException | JSONException e) {
            // Either exception gives code 6; a JSON error partway through leaves the items added
            // so far in the inventory.
            return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "owned items: " + e);
        }
    }

    /** 消耗商品, so that its sku can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume " + purchase.getSku());
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            public void run() {
                int response;
                try {
                    // The purchase is consumed by its token; the service's code is passed on
                    // unchanged, and a RemoteException gives 6.
                    response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                } catch (RemoteException e) {
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                final IabResult result = new IabResult(response, "consume " + purchase.getSku());
                flagEndAsync();
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /** True when the signature is Google Play's over the data, checked with the public key. */
    private boolean isSigned(String data, String signature) {
        try {
            // The key is decoded again on each check from base64 X.509-encoded bytes, and the
            // signature is base64 as well.
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            check.update(data.getBytes("UTF-8"));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any exception, such as a null data string, a bad key or bad base64, makes the check
            // return false.
            Log.e(TAG, "signature check: " + e);
            return false;
        }
    }

    /** Throws IllegalStateException while another service call runs; flagEndAsync clears it. */
    private synchronized void flagStartAsync(String operation) {
        if (mAsyncOperation != null) {
            throw new IllegalStateException(operation + ": busy with " + mAsyncOperation);
        }
        mAsyncOperation = operation;
        logDebug(operation + " started");
    }

    /**
     * Public, so code outside the helper can clear the flag too; clearing it while idle only logs
     * "null ended" when debug logging is on.
     */
    public synchronized void flagEndAsync() {
        logDebug(mAsyncOperation + " ended");
        mAsyncOperation = null;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
