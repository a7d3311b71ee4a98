// Stand-in for the Play Store's billing service on the device. It answers unpaid: it owns nothing and
// completes no purchase by itself; only a test's own call to own() adds an owned purchase.
// Each call is logged under the tag billing.
package com.velvelia.host;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class BillingService extends IInAppBillingService.Stub {
	// purchase token -> {purchase data, signature}
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	// Makes the app's billing bind reach a new BillingService, as on a device with the Play Store.
	public static BillingService bind() {
		BillingService service = new BillingService();
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.android.vending", "BillingService"), service);
		return service;
	}

	public synchronized void own(String purchaseData, String signature) throws JSONException {
		owned.put(new JSONObject(purchaseData).getString("purchaseToken"), new String[] { purchaseData, signature });
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Log.i("billing", "getPurchases: " + data.size() + " owned");
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Log.i("billing", "getBuyIntent(" + sku + ")");
		Intent purchase = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT",
				PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, purchase, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		int response = owned.remove(purchaseToken) != null ? 0 : 8;
		Log.i("billing", "consumePurchase(" + purchaseToken + ") = " + response);
		return response;
	}
}
