package com.valrivex.placebook.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valrivex.placebook.R;
import com.valrivex.placebook.data.model.ModelBackupList;

import java.util.List;

/**
 * Shows the local lists and the places in no list, each with a tick that selects it for backup;
 * list rows also show their place count.
 */
public class ListPlacesToBackupAdapter extends ArrayAdapter<ModelBackupList> {

	private final Activity context;
	private final List<ModelBackupList> list;
	
	public ListPlacesToBackupAdapter(Activity context, List<ModelBackupList> list) {
		super(context, R.layout.place_list_backup_row, list);
		this.context = context;
		this.list = list;
	}
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
    	ViewHolder viewHolder;

    	// reuse views
    	if (view == null) {
    		LayoutInflater inflater = context.getLayoutInflater();
    		view = inflater.inflate(R.layout.place_list_backup_row, null);
    		// configure view holder
    		viewHolder = new ViewHolder();
    		viewHolder.checkbox = (CheckBox) view.findViewById(R.id.check);
    		viewHolder.name = (TextView) view.findViewById(R.id.txt_list_name);
    		viewHolder.count = (TextView) view.findViewById(R.id.txt_list_count);
    		// The listener is attached once per inflated view. It writes to whatever model the
    		// checkbox tag holds when it fires, so a recycled row updates the item it shows now.
    		viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    				// the tag holds the row's current item
    				((ModelBackupList) buttonView.getTag()).setSelected(isChecked);
    			}
    		});
    		view.setTag(viewHolder);
    	} else {
    		viewHolder = (ViewHolder) view.getTag();
    	}

    	ModelBackupList item = list.get(position);
    	// The tag is set before setChecked because setChecked fires the listener. Otherwise a
    	// recycled view would copy this row's state into its previous item.
    	viewHolder.checkbox.setTag(item);
    	viewHolder.checkbox.setChecked(item.isSelected());
    	viewHolder.name.setText(item.getListName());
    	// Only a list row has a place count, e.g. 4 places gives "(4)".
    	if (item.getListId() > 0) {
    		viewHolder.count.setText("(" + Integer.toString(item.getNumberOfPlacesInList()) + ")");
    	} else {
    		// Cleared because a recycled view may still hold a list row's count.
    		viewHolder.count.setText("");
    	}
    	return view;
    }

    /**
     * Caches the row's views so a recycled row skips findViewById.
     */
    static class ViewHolder {
    	protected CheckBox checkbox;
    	protected TextView name;
    	protected TextView count;
    }    
}
