/*
 * Listens for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, which the activity registers
 * it for in onStart; both actions are matched but change nothing in the activity.
 */
package com.dalvotro.boxing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
	final Audio110948 activity;

	public SetRingtoneReceiver(Audio110948 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.dalvotro.boxing.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.dalvotro.boxing.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
