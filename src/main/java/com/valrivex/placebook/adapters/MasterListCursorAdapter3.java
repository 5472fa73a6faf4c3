/*
 * Binds the places of one list to editable rows showing the name, sort order, id, a membership
 * checkbox and a change button. bindView copies the list id, place id and sort order onto the
 * checkbox and button views. Their click listeners read these back and call methods on the context
 * cast to PlacesWithinList, so the hosting activity must be of that type. Ticking the box calls
 * updateSortOrderForPlace, unticking calls removePlaceFromList, and the button calls
 * changeSortOrder. The checked column decides the initial tick and whether the name and sort order
 * appear enabled.
 */
package com.valrivex.placebook.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.valrivex.placebook.PlacesWithinList;
import com.valrivex.placebook.R;
import com.valrivex.placebook.ui.ButtonChangeSortOrder;
import com.valrivex.placebook.ui.CheckBoxPlaceWithinList;

public class MasterListCursorAdapter3 extends SimpleCursorAdapter {

	private final LayoutInflater mInflater;
	private Context context;
	private int layout;
	private Cursor cursor;
	private String _ID = "_id";
	private String NAME = "name";
	private String SORT_ORDER = "sort_order";
	private String IS_CHECKED = "checked";
	/**
	 * List id given at construction and stamped onto every row's checkbox and button.
	 */
	private long listId;
	
	public MasterListCursorAdapter3(Activity context, int layout,
			Cursor c, String[] from, int[] to, long list_id) {
		super(context, layout, c, from, to);

		this.context = context;
		this.cursor = c;
		this.layout = layout;
		this.listId = list_id;

		mInflater = LayoutInflater.from(context);
	}

	static class ViewHolder {
		CheckBoxPlaceWithinList checkbox; 
		TextView textViewPlaceName;
		TextView textViewPlaceId;
		EditText textViewSortOrder;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)  {

		TextView textViewPlaceName = (TextView) view.findViewById(R.id.txt_name);
		TextView textViewSortOrder = (TextView) view.findViewById(R.id.txt_sort_order);
		CheckBoxPlaceWithinList checkbox = (CheckBoxPlaceWithinList) view.findViewById(R.id.check_keepList);
		TextView textViewPlaceId = (TextView) view.findViewById(R.id.placed_Id);
		ButtonChangeSortOrder changeButton = (ButtonChangeSortOrder) view.findViewById(R.id.btnChange);
		
		// Set the name
		String name = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
		textViewPlaceName.setText(name);
		
		// 3 is the default sort order, used when the stored value is 0 or negative. For example,
		// stored 0 shows 3 and stored 5 shows 5.
		Integer sortOrder = 3;
		// getInt returns a primitive that is boxed here, so storedSortOrder is never null and the null check
		// always passes.
		Integer storedSortOrder  =  (cursor.getInt(cursor.getColumnIndexOrThrow(SORT_ORDER)));
		if(storedSortOrder!=null) {
			if(storedSortOrder > 0) {
				sortOrder = storedSortOrder;
			}
		}

		textViewSortOrder.setText(sortOrder.toString());
		
		Integer placeId  =  (cursor.getInt(cursor.getColumnIndexOrThrow(_ID)));
		textViewPlaceId.setText(placeId.toString());
		int isChecked = cursor.getInt(cursor.getColumnIndexOrThrow(IS_CHECKED));
		
		// set checkbox param so we know which place we are checking/unchecking
		checkbox.listId = this.listId;
		checkbox.placeId = placeId;
		checkbox.sortOrder = sortOrder; 
		changeButton.listId = this.listId;
		changeButton.placeId = placeId;
		changeButton.sortOrder = sortOrder; 

		checkbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				CheckBoxPlaceWithinList checkbox = (CheckBoxPlaceWithinList) v;

				long listId = checkbox.listId;
				int placeId = checkbox.placeId;
				int sortOrder = checkbox.sortOrder;

				// isChecked here is the state after the click has toggled it, so a newly ticked
				// box adds or updates the place and a cleared box removes it.
				boolean isChecked = checkbox.isChecked();
				if(isChecked) {
					try {
						((PlacesWithinList)context).updateSortOrderForPlace(listId, placeId, sortOrder); // checked box is turned on so add the property list relationship to the table data
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						((PlacesWithinList)context).removePlaceFromList(listId, placeId); // checked box is turned off so remove the property list relationship
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
		changeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				ButtonChangeSortOrder changeButton = (ButtonChangeSortOrder) v;
				long listId = changeButton.listId;
				int placeId = changeButton.placeId;
				int sortOrder = changeButton.sortOrder;

				((PlacesWithinList) context).changeSortOrder(listId, placeId, sortOrder);
			}

		});		
			

		boolean checked = false;
		// Only a stored value of 1 counts as checked. Any other value leaves the box clear and the
		// name and sort order disabled.
		if(isChecked==1) {
			checked = true;
		}

		if(checked) {
			textViewPlaceName.setEnabled(true);
			textViewSortOrder.setEnabled(true);
		} else {
			textViewPlaceName.setEnabled(false);
			textViewSortOrder.setEnabled(false);
		}
		// Setting the checked state programmatically does not fire the click listener above.
		checkbox.setChecked(checked);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflation only; bindView sets every field and listener each time the row is bound.
		View v = mInflater.inflate(layout, null, true);
		return v;
	}
}
