package com.valrivex.placebook.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valrivex.placebook.R;
import com.valrivex.placebook.data.model.ModelSelectListForPlace;

import java.util.List;

/**
 * One checkable row per list; ticking a row marks its model selected, which is what
 * SelectListForPlace saves.
 */
public class MasterListAdapter extends ArrayAdapter<ModelSelectListForPlace> {

	private final Activity context;
	private final List<ModelSelectListForPlace> list;

	public MasterListAdapter(Activity context, List<ModelSelectListForPlace> list) {
		super(context, R.layout.master_list_row, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;

		// reuse views
		if (view == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.master_list_row, null);
			viewHolder = new ViewHolder();
			viewHolder.checkbox = (CheckBox) view.findViewById(R.id.check_list_selected);
			// The checkbox's tag holds the model of the row it currently shows.
			viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				// Fires both on a tap and on setChecked in getView; both write to the tagged
				// model.
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					((ModelSelectListForPlace) buttonView.getTag()).setSelected(isChecked);
				}
			});
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The tag is set before setChecked, so the listener writes to this row's own model.
		viewHolder.checkbox.setTag(list.get(position));
		viewHolder.checkbox.setText(list.get(position).getName());
		viewHolder.checkbox.setChecked(list.get(position).isSelected());
		return view;
	}

	/**
	 * Caches the checkbox so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		protected CheckBox checkbox;
	}
}
