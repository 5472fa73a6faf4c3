package com.google.android.gms.maps.model;

/** Stands in for the Google Maps Android API's Marker: a pin that GoogleMap.addMarker put on the map. */
public final class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}
}
