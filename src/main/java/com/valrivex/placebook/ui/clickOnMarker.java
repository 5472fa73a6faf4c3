/*
 * A marker click listener that returns false, so the map still runs its default marker handling.
 */
package com.valrivex.placebook.ui;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class clickOnMarker implements GoogleMap.OnMarkerClickListener {

    @Override
    public boolean onMarkerClick(Marker marker){
        return false;
    }
}
