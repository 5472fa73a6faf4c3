/*
 * Shows remote instance summaries as rows of two kinds. A place row has a bold name followed by
 * its address; a list row has its name centred vertically and its count in brackets. getView
 * reuses recycled rows through a ViewHolder tag and refreshes the row type and address on every
 * call.
 */
package com.valrivex.placebook.adapters;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivex.placebook.R;
import com.valrivex.placebook.data.model.json.list.RemoteInstanceSummary;

import java.util.List;

public class SynchedRemoteInstancesAdapter extends
		ArrayAdapter<RemoteInstanceSummary> {
	private final Activity context;
	private final List<RemoteInstanceSummary> listAndPlaces;
	/**
	 * Type codes compared against RemoteInstanceSummary.type; any value other than rowTypePlace is
	 * drawn as a list row.
	 */
	private static final int rowTypePlace = 0;
	private static final int rowTypeList = 1;

	public SynchedRemoteInstancesAdapter(Activity context,
			List<RemoteInstanceSummary> list) {
		super(context, R.layout.synched_remote_instance_row, list);
		this.context = context;
		this.listAndPlaces = list;
	}

	/**
	 * Caches the two text views found when a row is inflated, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		protected TextView name;
		protected TextView count;
		protected int rowType = 0;
		protected String address = "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// holds the view to return
		View view = null;

		// A holder is created only when a row is inflated, and it stays attached to that view for
		// every later reuse.
		if (convertView == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			view = inflator.inflate(R.layout.synched_remote_instance_row, null);

			final ViewHolder viewHolder = new ViewHolder();

			viewHolder.name = (TextView) view
					.findViewById(R.id.txt_synched_instance_name);
			viewHolder.count = (TextView) view
					.findViewById(R.id.txt_synched_instance_count);
			viewHolder.rowType = listAndPlaces.get(position).type; // PLACE or LIST
			viewHolder.address = listAndPlaces.get(position).address;
			view.setTag(viewHolder);

		} else {
			view = convertView;
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		// a recycled row may hold another position's data
		holder.rowType = listAndPlaces.get(position).type;
		holder.address = listAndPlaces.get(position).address;

		String resultText;
		if (holder.rowType == rowTypePlace) {
			// For the name "Depot" and the address "5 Elm Rd", this builds "<b>Depot</b>, 5 Elm
			// Rd"; a null or empty address leaves just the bold name.
			resultText = "<b>" + listAndPlaces.get(position).name + "</b>";
			if (holder.address != null && !holder.address.equals("")) {
				if (!resultText.equals("")) {
					resultText = resultText + ", " + holder.address;
				} else {
					resultText = resultText + holder.address;
				}
			}
			holder.name.setText(resultText);
			holder.count.setText("");
			// A recycled list row carries the list row's centering; a place row drops it.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.name.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			holder.name.setLayoutParams(params);
		} else {
			// List rows centre the name vertically and show the count, so 3 appears as "(3)".
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.name.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			holder.name.setLayoutParams(params); // causes layout update

			resultText = listAndPlaces.get(position).name;
			holder.count.setText("("
					+ Integer.toString(listAndPlaces.get(position).count) + ")");
		}
		// Both kinds of row go through Html.fromHtml, so the <b> tags of place rows display as
		// bold text.
		Spanned sHtml = Html.fromHtml(resultText);
		holder.name.setText(sHtml);

		return view;
	}
}
