/*
 * Builds each row of a place-selection list from a ContentValues entry, writing its name and
 * address into two text views and a combined HTML display line into a third. The display line puts
 * the name in bold only when source_id is 2 and the name is non-empty, then joins the address
 * after it with ", ". When only one part is present, that part is shown alone. When both name and
 * address are null, the line reads "No selection".
 */
package com.valrivex.placebook.adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valrivex.placebook.R;

import java.util.List;

public class GetPlaceUpdateSelectPlaceArrayAdapter extends ArrayAdapter<ContentValues> {

	private final Activity context;
	private final List<ContentValues> places;
	
	/**
	 * Keeps its own reference to the list so getView can read the same entries the base
	 * ArrayAdapter counts.
	 */
	public GetPlaceUpdateSelectPlaceArrayAdapter(Activity context, List<ContentValues> places) {
		super(context, R.layout.search_list_results, places);
		this.context = context;
		this.places = places;
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and fills all three text views from the entry at this
        // position.
        View rowView = context.getLayoutInflater().inflate(R.layout.search_list_results, null, true);
        TextView txtDisplay = (TextView) rowView.findViewById(R.id.txt_place_update_display);
        TextView txtName = (TextView) rowView.findViewById(R.id.txt_place_update_name);
        TextView txtAddress = (TextView) rowView.findViewById(R.id.txt_place_update_address);

        int source_id = places.get(position).getAsInteger("source_id");
        ContentValues place = places.get(position);
        String name = place.getAsString("name");
        String address = place.getAsString("address");
		
        txtName.setText(name);
        txtAddress.setText(address);
        String formatted_display = "";
        
        // For example, with source_id 2, name "X" and address "Y", the line becomes "<b>X</b>, Y".
        // With any other source_id, the name is left out of the display line.
        if(source_id==2) {
        	if((name!=null) && (!name.equals(""))) {
        		formatted_display= "<b>" + name + "</b>";
        	}
        } else {
        	formatted_display = "";
        }

        // now add the address if there is one
        if(address!=null) {
        	if(!address.equals("")) {
        		// An empty prefix means there was no bold name, so the address stands alone
        		// without a leading comma.
        		if(!formatted_display.equals("")) {
        			formatted_display = formatted_display + ", " + address;
        		} else {
        			formatted_display = address;
        		}
        	}
        }

        // case where the user chose no selection
        if((address==null) && (name==null)) {
        	formatted_display = "No selection";
        }
        
        // Html.fromHtml is needed so the <b> tags render as bold text and are not shown literally.
        txtDisplay.setText(Html.fromHtml(formatted_display));
        return rowView;
    }
}
