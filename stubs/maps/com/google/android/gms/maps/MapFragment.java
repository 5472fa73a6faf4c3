package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stands in for the Google Maps Android API's MapFragment (the old API with getMap()). The real map
 * is drawn only by the Google Play services app; this one shows a plain view and keeps the map
 * state in a GoogleMap stand-in.
 */
public class MapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(0xFFE8E4D8);
		map = new GoogleMap(view);
		return view;
	}

	/** Null until the fragment's view exists, as with the real API. */
	public GoogleMap getMap() {
		return map;
	}
}
