package com.valrivex.placebook.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.valrivex.placebook.GeoPoint;
import com.valrivex.placebook.constants.Places;

public class ListDisplayFormatter
{
    GeoPoint mapCenterPoint;
    int mapLatitudeSpan;
    int mapLongitudeSpan;
    Activity context;
    long listId;

    /**
     * Runs the query right away, so the getters are ready once construction returns.
     */
    public ListDisplayFormatter(Activity fromActivity, long inListid) {
        context=fromActivity;
        listId = inListid;
        getAllDataPoints();
    }

    public GeoPoint getMapCenterPoint()
    {
        return mapCenterPoint;
    }
    public int getMapLatitudeSpan()
    {
        return mapLatitudeSpan;
    }
    public int getMapLongitudeSpan()
    {
        return mapLongitudeSpan;
    }

    /**
     * Computes the bounding box, span and center of all located places in the list, in stored
     * integer units.
     */
    private void getAllDataPoints()
    {
        Cursor c = getList(listId);
        int maxLatitude = 0;
        int minLatitude = 0;
        int maxLongitude = 0;
        int minLongitude = 0;
        int iLatitude;
        int iLongitude;

        // TODO: need to account for the possibilty that >1 point, but all off the same latitude or longitude.

        c.moveToFirst();
        // Go through list of places and find the max and min vals for lat and long
        int iterator = 0;   // will be used to know when we just started
        while (!c.isAfterLast()) {
            // Notice: c.getInt instead of c.getString
            iLatitude = c.getInt( c.getColumnIndexOrThrow( "latitude" ) );
            iLongitude = c.getInt( c.getColumnIndexOrThrow( "longitude" ) );

            // if a latlong is 0 then the location information is not loaded. If we're at
            // the beginning of the loop then we should prime the loop and skip to next
            // assignment, if not then we just skip this assignment
            if (iLatitude != 0 && iLongitude != 0) {
                // prime the loop for comparing - if this is the first item then prime!
                if (iterator == 0) {
                    // Seeds min and max from the first located place, so the zero defaults never
                    // widen the box.
                    minLatitude = iLatitude;
                    maxLatitude = iLatitude;
                    minLongitude = iLongitude;
                    maxLongitude = iLongitude;
                }

                // now logic for assigning
                if (iLatitude > maxLatitude) {
                    maxLatitude = iLatitude;
                } else if (iLatitude < minLatitude) {
                    minLatitude = iLatitude;
                }
                if (iLongitude > maxLongitude) {
                    maxLongitude = iLongitude;
                } else if (iLongitude < minLongitude){
                    minLongitude = iLongitude;
                }

                iterator++; // increment local iterator reference
            } // end the (if) area for only doing assignments on places with location information

            c.moveToNext();
        } // end loop

        c.close();

        // When no place has a location, spans and center all stay 0. A single place gives zero
        // spans.
        mapLatitudeSpan = (maxLatitude-minLatitude);
        mapLongitudeSpan = (maxLongitude - minLongitude);
        // Example: longitudes from -74000000 to -73000000 give a span of 1000000 and a center of
        // -73500000.
        int mapCenterLongitude = minLongitude+mapLongitudeSpan/2;
        int mapCenterLatitude = minLatitude+mapLatitudeSpan/2;
        mapCenterPoint = new GeoPoint(mapCenterLatitude,mapCenterLongitude);
    }

    protected Cursor getList(
            long listId
    ) {
        final Uri uri = ContentUris.withAppendedId(Places.Place.CONTENT_PLACES_FOR_LIST_URI, listId);
        final Cursor listCursor = context.getContentResolver().query(uri, null, null, null, null);
        return listCursor;
    }

}
