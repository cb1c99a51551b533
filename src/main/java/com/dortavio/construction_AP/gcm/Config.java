package com.dortavio.construction_AP.gcm;

/**
 * Constants for push messaging setup.
 */
public interface Config {
	// Used Project ID from APIs Console
	String GOOGLE_PROJECT_ID = "YOUR_GCM_SENDER_ID";

	// key to identify data message in push notification payload
	String MESSAGE_KEY = "message";

}
