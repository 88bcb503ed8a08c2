/*
 * Stores the referrer extra of every broadcast it receives in private shared preferences, so the
 * value outlives the broadcast and can be read back on a later launch.
 */
package com.jalnonex.casino;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ReferralReceiver extends BroadcastReceiver {

	static final String Referrerlocation = "ReferralReceiverFile";

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences.Editor editor = context.getSharedPreferences(Referrerlocation, Context.MODE_PRIVATE).edit();
		editor.putString("referrer", intent.getStringExtra("referrer"));
		editor.commit();
	}

	public static String retrieveReferrer(Context context) {
		// Returns an empty string until a broadcast has been received and stored.
		return context.getSharedPreferences(Referrerlocation, Context.MODE_PRIVATE).getString("referrer", "");
	}
}
