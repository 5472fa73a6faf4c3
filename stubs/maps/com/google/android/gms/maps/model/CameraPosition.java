package com.google.android.gms.maps.model;

/** Stands in for the Google Maps Android API's CameraPosition (centre and zoom level). */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	/**
	 * The real CameraPosition also holds tilt and bearing, and its constructor takes them; here
	 * there are only target and zoom.
	 */
	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
