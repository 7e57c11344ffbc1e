/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: the map stand-in needs no
 * Play services, so they are always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
