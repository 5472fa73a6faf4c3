package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/** Stands in for the Google Maps Android API's Projection, as GoogleMap worked it out for its camera. */
public final class Projection {
	private final VisibleRegion visibleRegion;

	Projection(VisibleRegion visibleRegion) {
		this.visibleRegion = visibleRegion;
	}

	/**
	 * Only the visible region here; the real Projection also converts between screen points and
	 * LatLng.
	 */
	public VisibleRegion getVisibleRegion() {
		return visibleRegion;
	}
}
