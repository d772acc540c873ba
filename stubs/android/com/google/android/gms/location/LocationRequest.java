/* Stand-in for Google Play services' LocationRequest (see LocationServices). */
package com.google.android.gms.location;

public class LocationRequest {
	public static final int PRIORITY_LOW_POWER = 104;

	private int m_nPriority;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		m_nPriority = priority;
		return this;
	}
}
