/*
 * Keeps the activity passed to init in a static field and builds the update prompt on it, so init
 * must run before showPackageUpdateBox.
 */
package com.velvelia.lhsg.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.velvelia.lhsg.R;

public class PopupBox {
	private static Activity m_Activity = null;

	public static void init(Activity activity) {
		m_Activity = activity;
	}

	// Tells the player that a new version is out; yes opens url.
	public static void showPackageUpdateBox(final String url) {
		new AlertDialog.Builder(m_Activity).setMessage(R.string.new_version)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The url is parsed only when yes is clicked; no has a null listener and
						// only dismisses the box.
						m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton(R.string.no, null).show();
	}
}
