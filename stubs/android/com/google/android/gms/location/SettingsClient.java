/*
 * Stand-in for Google Play services' SettingsClient: the check answers from the platform's location
 * setting (LocationManager), succeeding when location is on and failing with a
 * ResolvableApiException when it is off (see LocationServices).
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.location.LocationManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
	private final Activity m_Activity;

	SettingsClient(Activity activity) {
		m_Activity = activity;
	}

	public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
		if (m_Activity.getSystemService(LocationManager.class).isLocationEnabled()) return new Task<>(new LocationSettingsResponse(), null);
		return new Task<>(null, new ResolvableApiException());
	}
}
