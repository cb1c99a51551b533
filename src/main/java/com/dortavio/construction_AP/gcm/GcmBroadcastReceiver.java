package com.dortavio.construction_AP.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives push intents and hands them to the service under a wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Explicitly specify that GCMNotificationIntentService will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(),
				GCMNotificationIntentService.class.getName());

		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));
		// Marks the broadcast as handled for ordered delivery.
		setResultCode(Activity.RESULT_OK);
	}

}
