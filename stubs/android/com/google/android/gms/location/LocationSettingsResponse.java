/* Stand-in for Google Play services' LocationSettingsResponse (see LocationServices). */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
