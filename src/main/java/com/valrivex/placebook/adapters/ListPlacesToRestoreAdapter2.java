/*
 * Shows one row per remote backup summary, with its storage name and its list and place counts
 * each wrapped in parentheses. getView inflates the row layout only when no view is offered for
 * recycling. It then caches the three text views in a ViewHolder stored as the view's tag, so
 * recycled rows skip the findViewById lookups.
 */
package com.valrivex.placebook.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valrivex.placebook.R;
import com.valrivex.placebook.data.model.json.list.RemoteStorageSummary;

import java.util.List;

public class ListPlacesToRestoreAdapter2 extends ArrayAdapter<RemoteStorageSummary> {

	private final Activity context;
	private final List<RemoteStorageSummary> list;
	
	public ListPlacesToRestoreAdapter2(Activity context, List<RemoteStorageSummary> list) {
		super(context, R.layout.place_list_restore_row, list);
		this.context = context;
		this.list = list;
	}
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
    	ViewHolder viewHolder;

    	// reuse views
    	if (view == null) {
    		// Inflation happens only here. Recycled views instead fetch the holder set by setTag
    		// below.
    		LayoutInflater inflater = context.getLayoutInflater();
    		view = inflater.inflate(R.layout.place_list_restore_row, null);
    		// configure view holder
    		viewHolder = new ViewHolder();
    		viewHolder.backupName = (TextView) view.findViewById(R.id.txt_list_name);
    		viewHolder.listCount = (TextView) view.findViewById(R.id.txt_list_count);
    		viewHolder.placeCount = (TextView) view.findViewById(R.id.txt_place_count);
    		view.setTag(viewHolder);
    	} else {
    		viewHolder = (ViewHolder) view.getTag();
    	}

    	// Every field is overwritten on each call, so a recycled row never shows the previous
    	// summary's values. For example, listCount 3 shows as "(3)".
    	viewHolder.backupName.setText(list.get(position).storage_name);
    	viewHolder.listCount.setText("(" + Integer.toString(list.get(position).listCount) + ")");
    	viewHolder.placeCount.setText("(" + Integer.toString(list.get(position).placeCount) +")");
       return view;
    }

    /**
     * Caches the row's text views so rebinding does not search the view tree again.
     */
    static class ViewHolder {
    	protected TextView backupName;
    	protected TextView listCount;
    	protected TextView placeCount;
    }    
}
