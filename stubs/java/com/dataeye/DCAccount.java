// Stand-in for DataEye analytics: each call is logged under the tag DataEye, nothing is sent.
package com.dataeye;

import android.util.Log;

public class DCAccount {
	public static void logout() {
		Log.i("DataEye", "logout");
	}
}
