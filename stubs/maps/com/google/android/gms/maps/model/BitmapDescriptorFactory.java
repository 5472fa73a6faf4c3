package com.google.android.gms.maps.model;

/** Stands in for the Google Maps Android API's BitmapDescriptorFactory. */
public final class BitmapDescriptorFactory {
	/**
	 * Unlike the real factory, which throws until the maps are initialised, this never checks.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
