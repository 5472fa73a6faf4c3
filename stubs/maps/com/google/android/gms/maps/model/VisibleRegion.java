package com.google.android.gms.maps.model;

/** Stands in for the Google Maps Android API's VisibleRegion: the box the map view shows. */
public final class VisibleRegion {
	public final LatLngBounds latLngBounds;

	/**
	 * The real VisibleRegion also holds the four corner points, and its constructor takes them;
	 * here there are only the bounds.
	 */
	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
