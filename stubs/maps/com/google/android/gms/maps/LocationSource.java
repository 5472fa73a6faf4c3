package com.google.android.gms.maps;

/** Stands in for the Google Maps Android API's LocationSource (a provider for the my-location layer). */
public interface LocationSource {
	/** Stands in for LocationSource.OnLocationChangedListener; the app only names the type. */
	interface OnLocationChangedListener {
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
