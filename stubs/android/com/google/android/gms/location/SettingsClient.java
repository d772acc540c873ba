/* Stand-in for Google Play services' SettingsClient: the check always succeeds (see LocationServices). */
package com.google.android.gms.location;

import com.google.android.gms.tasks.Task;

public class SettingsClient {
	public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
		return new Task<>(new LocationSettingsResponse(), null);
	}
}
