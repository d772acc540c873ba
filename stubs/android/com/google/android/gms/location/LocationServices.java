/*
 * Stand-in for Google's location service (Google Play services), which this machine lacks: its
 * settings check answers from the platform's location setting. Only the members the app calls.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
	public static SettingsClient getSettingsClient(Activity activity) {
		return new SettingsClient(activity);
	}
}
