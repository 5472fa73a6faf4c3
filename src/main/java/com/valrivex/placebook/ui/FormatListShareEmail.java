package com.valrivex.placebook.ui;

import android.text.Html;
import android.text.Spanned;

import com.valrivex.placebook.data.model.ModelPlaceWithinList;

import java.util.List;

/**
 * Builds the list body shown in the share email as HTML; ShareFormatter produces the same
 * structure.
 */
public class FormatListShareEmail
{
    public Spanned getListEmailContents(String listName, List<ModelPlaceWithinList> listofplaces)
    {
        String emailContent = "<p><span style=\"font-size: large;\"><strong>"+listName+"</strong></span></p>"+"" +
                "<p>(open links below in a Browser or Google Maps App)</p>";
        String placeName = ""; // For display only
        String placeAddress = ""; // For Humans and Google Map location lookup
        // Fallback link with coordinates only; assembleLocationURL swaps in an address-based link
        // when the address has at least 3 commas.
        String destinationURLtemplate = "http://maps.google.com/maps?q={{lat}},{{long}}&hl=en&t=h&z=16"; //hardcoded
        Integer latitude;
        Integer longitude;
        boolean checkForMinimumAddressReqs = true;
        ShareFormatter emailContents = new ShareFormatter();

        // An empty list yields only the heading paragraphs.
        for (int i=0;i<=(listofplaces.size()-1);i++)
        {
            placeName = listofplaces.get(i).getPlaceName(); // For dispaly
            placeAddress = listofplaces.get(i).getPlaceAddress();

            // Prep for Display: the comma goes on the name, so the address passed to the URL
            // keeps its own comma count.
            if (!placeName.equalsIgnoreCase("") && !placeAddress.equalsIgnoreCase("")){
                placeName = placeName + ", "; // For dispaly
            }

            // Determine Map Link
            latitude = listofplaces.get(i).getLatitude();
            longitude = listofplaces.get(i).getLongitude();

            // Assemble the URL with LatLong, and/or Address and String.Formatting
            emailContent=emailContent+"<p>"+placeName+placeAddress+": "+emailContents.assembleLocationURL
                    (checkForMinimumAddressReqs,destinationURLtemplate,latitude,longitude,placeName,placeAddress)+"</p>";
            emailContent=emailContent+"<p>--------------</p><br>";

        }

        // Names and addresses are inserted without escaping, so any HTML characters in them are
        // parsed as markup.
        return  Html.fromHtml(emailContent);
    }

    private String ConvertStoredGeoPointToDoubleString(Integer storedInt)
    {
        String sInteger = Integer.toString(storedInt);
        String finalDoubleFormattedString = "";
        int length = sInteger.length();
        // Example: 40712776 gives "40.712776". Values with six or fewer digits make the substring
        // index negative and throw, and a minus sign counts toward the length.
        int digitsBeforeDecimal = length-6; // 6 last digits after decimal for map and gps
        String prefix = sInteger.substring(0,digitsBeforeDecimal);
        String postfix = sInteger.substring(digitsBeforeDecimal,length);
        finalDoubleFormattedString = prefix+"."+postfix;
        return finalDoubleFormattedString;
    }

}
