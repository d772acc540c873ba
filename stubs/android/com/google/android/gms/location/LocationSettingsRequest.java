/* Stand-in for Google Play services' LocationSettingsRequest (see LocationServices). */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects requests that this stub's SettingsClient ignores, unlike Play services, which checks
 * them.
 */
public class LocationSettingsRequest {
	final List<LocationRequest> m_Requests;

	LocationSettingsRequest(List<LocationRequest> requests) {
		m_Requests = requests;
	}

	public static class Builder {
		private final List<LocationRequest> m_Requests = new ArrayList<>();

		public Builder addLocationRequest(LocationRequest request) {
			m_Requests.add(request);
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest(m_Requests);
		}
	}
}
