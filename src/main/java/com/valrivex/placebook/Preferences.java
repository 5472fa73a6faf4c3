/*
 * Loads the preference screen from XML and keeps the titles of the map zoom level and map type
 * preferences showing their stored values. Titles are refreshed in onResume and then on each
 * change reported while the listener is registered. Registration spans onResume to onPause, so
 * changes are only tracked while the screen is visible.
 */
package com.valrivex.placebook;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Both are cached in onCreate for the title setters, and a key missing from the XML leaves its
     * field null.
     */
    private EditTextPreference mMapZoom;
        private ListPreference mMapType;  
    
   @Override
    protected void onCreate(Bundle savedInstanceState) 
   {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        // Get the custom preference
        mMapZoom = (EditTextPreference) getPreferenceScreen().findPreference("map_zoom_level");
        mMapType = (ListPreference) getPreferenceScreen().findPreference("map_type");


      
    }

 
    @Override
    protected void onResume() 
    {
        super.onResume();

        // Set up a listener whenever a key changes
        setMapZoomLevel("map_zoom_level");
        setMapType("map_type");       
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Unregister the listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);    
    }

    
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {

    	// Keys other than these two are ignored.
    	if(key.equals("map_zoom_level"))
    	{
    		setMapZoomLevel(key);
    	}
    	else if(key.equals("map_type"))
    	{
    		setMapType(key);
    	}
    	
    }
    
    
    private void setMapZoomLevel(String key)
    {
    	// String concatenation writes "null" when no value is stored, giving "Map zoom level:
    	// null".
    	mMapZoom.setTitle("Map zoom level: " + getEditTextPreferenceValue(key));
    }
    
    private void setMapType(String key)
    {
    	mMapType.setTitle("Map type: " + getListPreferenceValue(key));
    }
    
    
    
    private String getEditTextPreferenceValue(String key)
    {
    	EditTextPreference editTextPref = (EditTextPreference) getPreferenceScreen().findPreference(key);
        String returnValue = editTextPref.getText();
    	return returnValue;
    }
    
    private String getListPreferenceValue(String key)
    {
    	ListPreference listPref = (ListPreference) getPreferenceScreen().findPreference(key);
        String returnValue = listPref.getValue();
    	return returnValue;
    }
    

}
