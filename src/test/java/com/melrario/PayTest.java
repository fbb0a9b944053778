/*
 * Robolectric tests of the in-app payment path: main.pay(ORDER) starts GooglePayActivity, which
 * works with the billing service that Start.launch binds and with GameServer, then reports to the
 * game as one "SDKCallback.OnPayResult" message under the log tag "Unity". Code 0 means the
 * purchase was delivered and -2 means it failed. GameServer's fields and the Play services status
 * are static and outlive a test, so setUp puts them back before each one.
 */
package com.melrario;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.melrario.start.Start;
import com.velvenia.japansdk.constant.Constant;
import com.velvenia.japansdk.pay.GooglePayActivity;

import gameapi.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	static final String ORDER = "{\"productID\":\"gem60\",\"productName\":\"60 gems\",\"payAmount\":600,"
			+ "\"zoneId\":\"3\",\"source\":\"shop\",\"pfid\":\"1001\",\"pfuid\":\"u1\"}";
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = Start.launch();
		// ShadowGoogleApiAvailability reports SERVICE_MISSING unless a test sets a status, and
		// withoutPlayServicesPayEnds does exactly that.
		ShadowGoogleApiAvailability.status = ConnectionResult.SUCCESS;
		// refusedDeliveryFailsAndIsPostedAgainOnNextStart swaps this secret and
		// unreadableOrFailedServerAnswersFailThePay fills broken, so both are reset here.
		GameServer.secret = "YOUR_PAY_SECRET";
		GameServer.broken.clear();
		Constant.isGetGoods = true;
	}

	/** The game pays; the Play Store's purchase screen answers as the billing service decided. */
	GooglePayActivity buy(boolean paid) throws Exception {
		// getBuyIntent reads this flag and clears it, so it has to be set before pay asks for the
		// purchase screen.
		com.android.vending.billing.BillingServiceStandIn.setNextPurchasePaid(paid);
		main.pay(ORDER);
		GooglePayActivity pay = startPay();
		ShadowActivity shadow = shadowOf(pay);
		// The purchase screen is requested from the billing service's PendingIntent only after
		// queued work runs, so await drives the main looper until the request shows.
		assertTrue(Start.await(() -> shadow.getLastIntentSenderRequest() != null));
		// Robolectric opens no purchase screen, so the answer the billing service stored in
		// getBuyIntent is handed back under the request code the activity used.
		shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode,
				Start.billing.purchaseResultCode, Start.billing.purchaseResultData);
		return pay;
	}

	GooglePayActivity startPay() {
		// Robolectric only records started activities; the recorded intent is built into a live
		// activity with setup.
		Intent started = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(GooglePayActivity.class, started).setup().get();
	}

	String lastPayResult() throws Exception {
		// If no message arrives within ten seconds, the index of size minus one is -1 and get
		// throws.
		Start.await(() -> !ShadowLog.getLogsForTag("Unity").isEmpty());
		return ShadowLog.getLogsForTag("Unity").get(ShadowLog.getLogsForTag("Unity").size() - 1).msg;
	}

	@Test
	public void paidPurchaseIsDeliveredAndReachesTheGame() throws Exception {
		// setUp never clears delivered, so the test compares counts instead of expecting exactly
		// one.
		int before = GameServer.delivered.size();
		buy(true);
		String result = lastPayResult();
		assertTrue(result, result.startsWith("SDKCallback.OnPayResult: {\"code\":0,"));
		// "GPA." is the prefix the billing service puts on every orderId, and googleProductid is
		// the sku it was asked for.
		for (String field : new String[] { "\"orderid\":\"GPA.", "\"gameProductid\":\"gem60\"",
				"\"gameProductname\":\"60 gems\"", "\"googleProductid\":\"gem60\"", "\"amount\":\"6\"", "\"source\":\"shop\"" }) {
			assertTrue(result, result.contains(field));
		}
		assertEquals(before + 1, GameServer.delivered.size());
	}

	@Test
	public void unpaidPurchaseFails() throws Exception {
		buy(false);
		assertEquals("SDKCallback.OnPayResult: {\"code\":-2,\"data\":{\"gameProductid\":\"gem60\"}}", lastPayResult());
	}

	@Test
	public void refusedDeliveryFailsAndIsPostedAgainOnNextStart() throws Exception {
		GameServer.secret = "another secret";
		int before = GameServer.delivered.size();
		buy(true);
		assertTrue(lastPayResult().startsWith("SDKCallback.OnPayResult: {\"code\":-2,"));
		GameServer.secret = "YOUR_PAY_SECRET";
		ShadowLog.clear();
		// No purchase screen is answered this time, yet one more delivery is expected, so the
		// purchase still owned in the billing service has to be posted again.
		main.pay(ORDER);
		startPay();
		assertTrue(lastPayResult().startsWith("SDKCallback.OnPayResult: {\"code\":0,"));
		assertEquals(before + 1, GameServer.delivered.size());
	}

	@Test
	public void forgedPurchaseDataIsNotDelivered() throws Exception {
		com.android.vending.billing.BillingServiceStandIn.setNextPurchasePaid(true);
		main.pay(ORDER);
		GooglePayActivity pay = startPay();
		ShadowActivity shadow = shadowOf(pay);
		assertTrue(Start.await(() -> shadow.getLastIntentSenderRequest() != null));
		Intent forged = Start.billing.purchaseResultData;
		// The stored signature covers the original data, so after the product id is edited the two
		// no longer match.
		forged.putExtra("INAPP_PURCHASE_DATA", forged.getStringExtra("INAPP_PURCHASE_DATA").replace("gem60", "gem6000"));
		int before = GameServer.delivered.size();
		shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, forged);
		assertTrue(lastPayResult().startsWith("SDKCallback.OnPayResult: {\"code\":-2,"));
		assertEquals(before, GameServer.delivered.size());
	}

	@Test
	public void unreadableOrFailedServerAnswersFailThePay() throws Exception {
		for (int status : new int[] { 200, 500 }) { // a key answer that is not JSON, then a server error
			GameServer.broken.put(Constant.GETPAYKEY_URL, status);
			ShadowLog.clear();
			main.pay(ORDER);
			GooglePayActivity pay = startPay();
			assertEquals("SDKCallback.OnPayResult: {\"code\":-2,\"data\":{\"gameProductid\":\"gem60\"}}", lastPayResult());
			// The activity has to end by itself, because no purchase screen was ever requested.
			assertTrue(pay.isFinishing());
		}
		GameServer.broken.clear();
		// Here the key fetch works and only the delivery answer is unreadable, so the full
		// purchase runs through buy.
		GameServer.broken.put(Constant.PAY_URL, 200); // a delivery answer that is not JSON
		ShadowLog.clear();
		buy(true);
		assertTrue(lastPayResult().startsWith("SDKCallback.OnPayResult: {\"code\":-2,"));
	}

	@Test
	public void withoutPlayServicesPayEnds() {
		ShadowGoogleApiAvailability.status = ConnectionResult.SERVICE_MISSING;
		main.pay(ORDER);
		GooglePayActivity pay = startPay();
		assertEquals("No googleplay plug-in!", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
	}
}
