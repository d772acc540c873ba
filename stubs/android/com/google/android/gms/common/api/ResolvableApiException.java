/*
 * Stand-in for Google Play services' ResolvableApiException: a failure that a settings dialog could
 * resolve. The location-service stand-in never fails, so nothing throws it here.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public class ResolvableApiException extends Exception {
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("no location settings dialog here");
	}
}
