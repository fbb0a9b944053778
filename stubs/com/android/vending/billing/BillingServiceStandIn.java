/*
 * Answers billing calls from in-process maps keyed by sku and signs purchase data with an RSA key
 * made fresh in each JVM, unlike the Play Store, which signs with the app's Play key. Whether a
 * purchase is paid is fixed ahead by setNextPurchasePaid, not chosen on a purchase screen. The
 * answer waits in purchaseResultCode and purchaseResultData for a caller to deliver.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Store's in-app billing service (v3). It signs purchase data with its own
 * RSA key. A purchase is unpaid (cancelled) unless setNextPurchasePaid was called for it; the
 * purchase screen's answer is kept as purchaseResultCode and purchaseResultData.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {
	public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";
	private static final KeyPair keys = newKeys();
	private static boolean nextPurchasePaid = false;

	private final Context context;
	private final Map<String, String> ownedData = new LinkedHashMap<String, String>();
	private final Map<String, String> ownedSignatures = new LinkedHashMap<String, String>();
	public int purchaseResultCode;
	public Intent purchaseResultData;

	public BillingServiceStandIn(Context context) {
		this.context = context;
	}

	private static KeyPair newKeys() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			return generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The base64 X.509 public key that verifies what this service signs. */
	public static String publicKey() {
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	public static void setNextPurchasePaid(boolean paid) {
		nextPurchasePaid = paid;
	}

	private static String sign(String data) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(keys.getPrivate());
			signature.update(data.getBytes("UTF-8"));
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		if (ownedData.containsKey(sku)) {
			bundle.putInt("RESPONSE_CODE", 7);
			return bundle;
		}
		Intent screen = new Intent(PURCHASE_ACTION).setPackage("com.android.vending").putExtra("sku", sku);
		purchaseResultData = new Intent();
		if (nextPurchasePaid) {
			nextPurchasePaid = false;
			try {
				JSONObject purchase = new JSONObject();
				purchase.put("orderId", "GPA." + UUID.randomUUID());
				purchase.put("packageName", packageName);
				purchase.put("productId", sku);
				purchase.put("purchaseTime", System.currentTimeMillis());
				purchase.put("purchaseState", 0);
				purchase.put("developerPayload", developerPayload);
				purchase.put("purchaseToken", UUID.randomUUID().toString());
				String data = purchase.toString();
				ownedData.put(sku, data);
				ownedSignatures.put(sku, sign(data));
				purchaseResultCode = Activity.RESULT_OK;
				purchaseResultData.putExtra("RESPONSE_CODE", 0);
				purchaseResultData.putExtra("INAPP_PURCHASE_DATA", data);
				purchaseResultData.putExtra("INAPP_DATA_SIGNATURE", ownedSignatures.get(sku));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		} else {
			purchaseResultCode = Activity.RESULT_CANCELED;
			purchaseResultData.putExtra("RESPONSE_CODE", 1);
		}
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedData.keySet()));
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(ownedData.values()));
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(ownedSignatures.values()));
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
		try {
			for (Map.Entry<String, String> owned : ownedData.entrySet()) {
				if (purchaseToken.equals(new JSONObject(owned.getValue()).optString("purchaseToken"))) {
					ownedSignatures.remove(owned.getKey());
					ownedData.remove(owned.getKey());
					return 0;
				}
			}
		} catch (JSONException e) {
			throw new RemoteException(e.getMessage());
		}
		return 8;
	}
}
