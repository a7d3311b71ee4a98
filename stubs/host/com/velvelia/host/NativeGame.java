// Stand-in for the native game (libgame): a Robolectric shadow of MainActivity whose static methods take
// the place of its native ones. Each call is logged under the tag libgame, e.g. "SetOwnAccount[name, token]".
package com.velvelia.host;

import android.util.Log;

import com.velvelia.lhsg.MainActivity;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(value = MainActivity.class, isInAndroidSdk = false)
public class NativeGame extends ShadowActivity {
	private static void log(String call, Object... args) {
		Log.i("libgame", call + Arrays.asList(args));
	}

	@Implementation
	protected static void SetAccountInfo(int appid, String openid, String openkey, int platformip, String payToken, String pf, String pfKey) {
		log("SetAccountInfo", appid, openid, openkey, platformip, payToken, pf, pfKey);
	}

	@Implementation
	protected static void SetOwnAccount(String uin, String skey) {
		log("SetOwnAccount", uin, skey);
	}

	@Implementation
	protected static void ChargeNotify(int coins) {
		log("ChargeNotify", coins);
	}

	@Implementation
	protected static void sendShareMsg() {
		log("sendShareMsg");
	}

	@Implementation
	protected static void setLanguage(String language, String locale) {
		log("setLanguage", language, locale);
	}

	@Implementation
	protected static void googleplayVerify(String purchaseData, String signature) {
		log("googleplayVerify", purchaseData, signature);
	}
}
