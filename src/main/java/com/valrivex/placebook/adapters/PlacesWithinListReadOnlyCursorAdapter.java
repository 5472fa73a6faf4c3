/*
 * Binds place rows from a cursor into a read-only layout that shows each place's name and its _id
 * as text. newView only inflates the layout, and bindView looks up the two text views on each call
 * and fills them from the name and _id columns. No listeners are attached, so rows carry no
 * actions.
 */
package com.valrivex.placebook.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.valrivex.placebook.R;

public class PlacesWithinListReadOnlyCursorAdapter extends SimpleCursorAdapter {

	private final LayoutInflater mInflater;
	private int layout;
	private String _ID = "_id";
	private String NAME = "name";
	
	public PlacesWithinListReadOnlyCursorAdapter(Activity context, int layout,
			Cursor c, String[] from, int[] to, long list_id) {
		super(context, layout, c, from, to);

		this.layout = layout;

		mInflater = LayoutInflater.from(context);
	}

	static class ViewHolder {
		TextView textViewPlaceName;
		TextView textViewPlaceId;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)  {
		
		TextView textViewPlaceName = (TextView) view.findViewById(R.id.txt_name);        
		TextView textViewPlaceId = (TextView) view.findViewById(R.id.placed_Id);

		// Set the name
		String name = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
		textViewPlaceName.setText(name);
		
		Integer placeId  =  (cursor.getInt(cursor.getColumnIndexOrThrow(_ID)));
		textViewPlaceId.setText(placeId.toString());
	}
	
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflates with no parent; bindView fills the text views on every binding, including for
		// recycled views.
		View v = mInflater.inflate(layout, null, true);
		return v;
	}
}
