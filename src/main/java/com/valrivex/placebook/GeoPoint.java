/*
 * Holds one point as a LatLng and gives its coordinates either as doubles or as ints scaled by one
 * million. Every getter returns 0 when no LatLng is set.
 */
package com.valrivex.placebook;

import com.google.android.gms.maps.model.LatLng;
import com.valrivex.placebook.location.LocationUtilities;

/**
 * Wraps a LatLng, with accessors for plain and E6 integer coordinates.
 */
public class GeoPoint {
	public LatLng latlng;
	
	public GeoPoint(LatLng latitudeLongitude){
		latlng = latitudeLongitude;
	}
	
	public GeoPoint(double latitude, double longitude){
		latlng = new LatLng(latitude, longitude);
	}
	
	/**
	 * Integer coordinates are turned into degrees by LocationUtilities before the LatLng is built.
	 */
	public GeoPoint(int latitude, int longitude){
		double dLatitude = LocationUtilities.ConvertIntegerCoordinateToDouble(latitude);
		double dLongitude = LocationUtilities.ConvertIntegerCoordinateToDouble(longitude);
		latlng = new LatLng(dLatitude, dLongitude);
	}
	
	public double getLatitude() {
		double latitude = 0.0;
		if (latlng != null){
			latitude = latlng.latitude;
		}
		return latitude;
	}
	
	/**
	 * Multiplies by one million and casts, cutting any remaining fraction toward zero; for
	 * example, -118.5 becomes -118500000.
	 */
	public int getLatitudeE6() {
		int latitude = 0;
		if (latlng != null){
			latitude = (int)(latlng.latitude * 1E6);
		}
		return latitude;
	}
	
	
	public double getLongitude() {
		double longitude = 0.0;
		if (latlng != null){
			longitude = latlng.longitude;
		}
		return longitude;
	}
	
	public int getLongitudeE6() {
		int longitude = 0;
		if (latlng != null){
			longitude = (int)(latlng.longitude * 1E6);
		}
		return longitude;
	}
	
	/**
	 * Replaces the point in place and may set it to null, after which the getters return 0.
	 */
	public void setLatitudeLongitude(LatLng latitudeLongitude){
		latlng=latitudeLongitude;
	}
	
	public LatLng getLatLng() {
		return latlng;
	}
}
