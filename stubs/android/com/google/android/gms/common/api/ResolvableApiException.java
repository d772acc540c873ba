/*
 * Stand-in for Google Play services' ResolvableApiException: the failure of the settings check
 * while location is off, which a settings dialog could resolve. This stand-in has no such dialog.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public class ResolvableApiException extends Exception {
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("no location settings dialog here");
	}
}
