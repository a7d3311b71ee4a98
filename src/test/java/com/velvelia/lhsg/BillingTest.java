/*
 * Checks the game's in-app billing paths against a billing service that a test binds and fills
 * with owned purchases. Results are read from toasts and from the billing, libgame and DataEye log
 * tags.
 */
package com.velvelia.lhsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velvelia.host.BillingService;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends HostTest {
	/**
	 * Builds purchase JSON, e.g. purchase("p", "t1") gives {"productId":"p","purchaseToken":"t1"};
	 * the token is the key consumePurchase looks up.
	 */
	static String purchase(String productId, String token) {
		return "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token + "\"}";
	}

	/**
	 * With no service bound, the buy fails at once with a toast that names the missing mService.
	 */
	@Test
	public void buyWithoutBillingServiceShowsToast() {
		launch();
		MainActivity.BuyGems("com.velvelia.lhsg.gem.1200");
		idle();
		assertEquals("Error : mService is null", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Owned purchases are verified and consumed before the buy intent is requested; the purchase
	 * flow then starts with request code 1001.
	 */
	@Test
	public void buyVerifiesAndConsumesOwnedPurchasesThenStartsBuyFlow() throws Exception {
		String owned = purchase("com.velvelia.lhsg.gem.501", "t1");
		BillingService.bind().own(owned, "sig1");
		launch();
		MainActivity.BuyGems("com.velvelia.lhsg.gem.1200");
		idle();
		waitFor("billing", "getBuyIntent(com.velvelia.lhsg.gem.1200)");
		await(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		assertTrue(log("libgame").contains("googleplayVerify[" + owned + ", sig1]"));
		assertTrue(log("billing").contains("consumePurchase(t1) = 0"));
	}

	@Test
	public void purchaseResultIsVerifiedReportedByProductAndConsumed() throws Exception {
		String bought = purchase("com.velvelia.lhsg.gem.2500", "t2");
		BillingService.bind().own(bought, "sig2");
		launch();
		activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", bought).putExtra("INAPP_DATA_SIGNATURE", "sig2"));
		waitFor("billing", "consumePurchase(t2) = 0");
		assertTrue(log("libgame").contains("googleplayVerify[" + bought + ", sig2]"));
		assertTrue(log("DataEye").contains("paymentSuccess(, 2500钻石, 13.98, USD, googlePay)"));

		ShadowLog.clear();
		String other = purchase("com.velvelia.lhsg.gem.other", "t3");
		activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", other).putExtra("INAPP_DATA_SIGNATURE", "sig3"));
		// Only the prefix is awaited: t3 was never owned, so consume answers 8 rather than 0.
		waitFor("billing", "consumePurchase(t3)");
		assertTrue(log("libgame").contains("googleplayVerify[" + other + ", sig3]"));
		// An unknown product is still verified and consumed but reports no payment.
		assertNull(line("DataEye", "paymentSuccess"));

		ShadowLog.clear();
		activity.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("INAPP_PURCHASE_DATA", bought).putExtra("INAPP_DATA_SIGNATURE", "sig2"));
		// A cancelled result must do nothing; the sleep gives any background work time to log
		// before the logs are checked empty.
		Thread.sleep(100);
		idle();
		assertTrue(log("libgame").isEmpty());
		assertTrue(log("billing").isEmpty());
	}
}
