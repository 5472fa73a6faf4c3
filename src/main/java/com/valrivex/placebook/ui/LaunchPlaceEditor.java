/*
 * Builds an Intent for a place from a key shaped id-typeCode, choosing the content URI by type
 * code and setting the given action.
 */
package com.valrivex.placebook.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;

import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.constants.Places;

public class LaunchPlaceEditor
{
    public Intent populateIntent(String place_key, Intent intent, String inAction)
    {
        // need to parse the key because it could be a ForeignPlace or a MyPlace
        int indexOfDash = place_key.indexOf('-');
        String type_code = place_key.substring(indexOfDash+1);
        int placeTypeCode = Integer.parseInt(type_code);

        Long id = Long.parseLong(place_key.substring(0,indexOfDash));

        Uri uri;
        // Only the my-place code selects the places URI; any other code selects the search results
        // URI.
        if (placeTypeCode == Intent_List.PLACE_TYPE_MY_PLACE) {
            uri = ContentUris.withAppendedId(Places.Place.CONTENT_URI, id);
        } else {
            uri = ContentUris.withAppendedId(Places.Place.SEARCH_RESULTS_URI, id);
        }

        intent.setAction(inAction);
        intent.setData(uri);
        intent.putExtra(Intent_List.PLACE_TYPE_KEY, placeTypeCode);

        return intent;
    }
}
