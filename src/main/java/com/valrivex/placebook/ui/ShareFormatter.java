package com.valrivex.placebook.ui;

import android.text.Html;
import android.text.Spanned;

import com.valrivex.placebook.data.model.ModelPlaceWithinList;
import com.valrivex.placebook.location.LocationUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Formats a list of places as HTML email text, with one map link per place.
 */
public class ShareFormatter
{
    public Spanned getListEmailContents(String listName, List<ModelPlaceWithinList> listofplaces)
    {
        String emailContent = "<p><span style=\"font-size: large;\"><strong>"+listName+"</strong></span></p>"+"" +
                "<p>(open links below in a Browser or Google Maps App)</p>";
        String placeName = ""; // For display only
        String placeAddress = ""; // For Humans and Google Map location lookup
        String destinationURLtemplate = "http://maps.google.com/maps?q={{lat}},{{long}}&hl=en&t=h&z=16"; //hardcoded
        Integer latitude;
        Integer longitude;
        boolean checkForMinimumAddressReqs = true;

        for (int i=0;i<=(listofplaces.size()-1);i++)
        {
            placeName = listofplaces.get(i).getPlaceName(); // For dispaly
            placeAddress = listofplaces.get(i).getPlaceAddress();
            // The comma is appended to the name only when both name and address exist, so the
            // address sent to the URL keeps its own comma count.
            if (!placeName.equalsIgnoreCase("") && !placeAddress.equalsIgnoreCase("")){
                placeName = placeName + ", ";
            }
            // Determine Map Link
            latitude = listofplaces.get(i).getLatitude();
            longitude = listofplaces.get(i).getLongitude();

            // Assemble the URL with LatLong, and/or Address and String.Formatting
            emailContent=emailContent+"<p>"+placeName+placeAddress+": "+ assembleLocationURL
                    (checkForMinimumAddressReqs,destinationURLtemplate,latitude,longitude,placeName,placeAddress)+"</p>";
            emailContent=emailContent+"<p>--------------</p><br>";

        }
        return  Html.fromHtml(emailContent);
    }

    /**
     *  This function assembles the location URL either with the coordinates only (default) or with coordinates and address included (when there is a valid address found passed in)
     * @param checkForMinimumAddressReqs   -- set to (true) for path where we sanitycheck the address passed in, and hop back to origDestinationURLtemplate if false
     * @param origDestinationURLtemplate -- the passed in URL Template, used for override URL, or if the address passed in is deemed (false)
     * @param latitude  --  integer representation with 6 implied decimal digits
     * @param longitude -- integer representation with 6 implied decimal digits
     * @param name      -- not used in the URL
     * @param address   -- for both display and (if passes the sanity check), URL creation
     * @return a string with a fully assembled, formatted Location URL
     */
    public String assembleLocationURL(boolean checkForMinimumAddressReqs, String origDestinationURLtemplate, int latitude, int
            longitude, String name, String address)
    {
        String destinationURLtemplate = origDestinationURLtemplate;
        String latitude_identifier = "{{lat}}";
        String longitude_identifier = "{{long}}";
        // Addresses with at least 3 commas get an address-based link; anything less keeps the
        // coordinates-only template.
        int number_of_commas_to_be_a_linkable_place = 3;
        int commaCount = 0;
        // sanity check the address even passed in
        if (checkForMinimumAddressReqs){
            // A null address throws here, before the later null test runs.
            if (!address.equals("")){
                if (address != null) {
                    // Count the number of commas
                    String AddressWithNoCommas = address.replaceAll(",", "");
                    commaCount = address.length() - AddressWithNoCommas.length();
                }
                // Only enough commas make the address count as a linkable location
                if (commaCount >= number_of_commas_to_be_a_linkable_place){
                    //Override URL settings for address inclusion that is valid:
                    destinationURLtemplate = "http://maps.google.com/maps?q={{address}}&hl=en&sll={{lat}},{{long}}&t=h&z=16";
                    String address_identifier = "{{address}}";
                    // do the replacement for {{address}} before lat and long
                    String encoded_address = "";
                    try {
                        encoded_address = URLEncoder.encode(address, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // If encoding failed, {{address}} stays literally in the URL.
                    if (!encoded_address.equals("")) {
                        destinationURLtemplate = destinationURLtemplate.replace(address_identifier, encoded_address);
                    }
                }
            }
        }

        // do the replacement for {{lat}} and {{long}} now
        destinationURLtemplate = destinationURLtemplate.replace(latitude_identifier, LocationUtilities.ConvertStoredGeoPointToDoubleString(latitude,6));
        destinationURLtemplate = destinationURLtemplate.replace(longitude_identifier, LocationUtilities.ConvertStoredGeoPointToDoubleString(longitude,6));

        return destinationURLtemplate;
    }

}
