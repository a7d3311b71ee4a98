// Stand-in for DataEye analytics: each call is logged under the tag DataEye, nothing is sent.
package com.dataeye;

import android.util.Log;

public class DCVirtualCurrency {
	public static void paymentSuccess(String orderId, String iapId, double amount, String currency, String type) {
		Log.i("DataEye", "paymentSuccess(" + orderId + ", " + iapId + ", " + amount + ", " + currency + ", " + type + ")");
	}
}
