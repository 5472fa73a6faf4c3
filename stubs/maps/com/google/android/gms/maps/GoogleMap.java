package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Google Maps Android API's GoogleMap. It keeps the map type, the camera-change
 * listener, the markers, the camera and the my-location flag, and works out the visible region of
 * its view in the Web Mercator projection (256 dp world tiles), as the real map does.
 */
public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMapClickListener { void onMapClick(LatLng point); }
	public interface OnMapLongClickListener { void onMapLongClick(LatLng point); }
	public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
	public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

	public int mapType = MAP_TYPE_NORMAL;
	private OnCameraChangeListener onCameraChangeListener;
	public final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private boolean myLocationEnabled;
	private final View view;

	GoogleMap(View view) {
		this.view = view;
	}

	public void setMapType(int type) { mapType = type; }
	// No touches reach the stand-in's plain view, so click listeners are never called.
	public void setOnMapClickListener(OnMapClickListener listener) { }
	public void setOnMapLongClickListener(OnMapLongClickListener listener) { }
	public void setOnCameraChangeListener(OnCameraChangeListener listener) { onCameraChangeListener = listener; }
	public void setOnMarkerClickListener(OnMarkerClickListener listener) { }

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Throws, as the real map does, when newLatLngBounds is used before the view has a size. */
	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			if (view.getWidth() == 0 || view.getHeight() == 0) {
				throw new IllegalStateException("Map size can't be 0");
			}
			LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
			double lngSpan = (ne.longitude - sw.longitude + 360) % 360;
			double ySpan = y(ne.latitude) - y(sw.latitude);
			double zoomX = log2((view.getWidth() - 2 * update.padding) * 360 / (tile() * lngSpan));
			double zoomY = log2((view.getHeight() - 2 * update.padding) * 2 * Math.PI / (tile() * ySpan));
			LatLng centre = new LatLng(latitude((y(sw.latitude) + y(ne.latitude)) / 2), sw.longitude + lngSpan / 2);
			camera = new CameraPosition(centre, clampZoom(Math.min(zoomX, zoomY)));
		} else {
			LatLng target = update.target != null ? update.target : camera.target;
			camera = new CameraPosition(target, clampZoom(update.zoom));
		}
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(camera);
		}
	}

	/**
	 * The camera jumps at once here, unlike the real map, which animates the move over time.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Projection getProjection() {
		double world = tile() * Math.pow(2, camera.zoom);
		double halfLng = view.getWidth() / 2.0 * 360 / world;
		double halfY = view.getHeight() / 2.0 * 2 * Math.PI / world;
		double y = y(camera.target.latitude);
		LatLng sw = new LatLng(latitude(y - halfY), camera.target.longitude - halfLng);
		LatLng ne = new LatLng(latitude(y + halfY), camera.target.longitude + halfLng);
		return new Projection(new VisibleRegion(new LatLngBounds(sw, ne)));
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/** The my-location layer's fix: the device's last GPS fix while the layer is on, else null. */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	/** Pixels of the whole world's width at zoom 0. */
	private double tile() {
		return 256 * view.getResources().getDisplayMetrics().density;
	}

	private float clampZoom(double zoom) {
		return Double.isNaN(zoom) ? camera.zoom : (float) Math.max(2, Math.min(21, zoom));
	}

	private static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}

	private static double y(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}

	private static double latitude(double y) {
		return Math.toDegrees(2 * Math.atan(Math.exp(y)) - Math.PI / 2);
	}
}
