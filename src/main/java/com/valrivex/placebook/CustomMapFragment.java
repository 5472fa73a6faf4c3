package com.valrivex.placebook;

import com.google.android.gms.maps.MapFragment;

/**
 * The map fragment of the main screen's layout; MapPlaces takes its map through the inherited
 * getMap().
 */
public class CustomMapFragment extends MapFragment {
}
