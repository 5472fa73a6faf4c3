/*
 * Binds rows of a search-results cursor into a list where each row is either a list header or a
 * place. A row whose source_count column is above zero becomes a collapsible list header showing
 * its item count. Any other row becomes a place with a bold name, its address, distance and
 * rating, plus map and navigation buttons. Button clicks read the target stored on the clicked
 * button and call back into the hosting MapPlaces activity, so the adapter needs a context of that
 * type.
 */
package com.valrivex.placebook.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.valrivex.placebook.MapPlaces;
import com.valrivex.placebook.R;
import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.location.LocationUtilities;
import com.valrivex.placebook.ui.ImageButtonDetailLink;
import com.valrivex.placebook.ui.ImageButtonMapLink;
import com.valrivex.placebook.ui.ImageButtonNavLink;

public class SearchResultsCursorAdapterWithNav4 extends SimpleCursorAdapter {

	private Cursor cursor;
	/**
	 * Layout that newView inflates for every row.
	 */
	private int layout;
	private Activity context;
	private Location myLocation = new Location("");
	Location destination = new Location("");
	private String distanceUnits = "N";
	private final LayoutInflater mInflater;

	/**
	 * Field initializers run before this body no matter where they appear in the class, so
	 * distance_units_kilometers already holds " km" here. Any units value other than K or k keeps
	 * " mi".
	 */
	public SearchResultsCursorAdapterWithNav4(Activity context, int layout,
			Cursor c, String[] from, int[] to, Location location, String units) {
		super(context, layout, c, from, to);
		this.cursor = c;
		this.layout = layout;
		this.context = context;
		myLocation = location;
		distanceUnits = units;
		mInflater = LayoutInflater.from(context);
		if (units.equalsIgnoreCase("K")) {
			distance_units = distance_units_kilometers;
		}
	}

	/**
	 * Column names read in bindView; getColumnIndexOrThrow throws if the cursor lacks any of them.
	 */
	private String SEARCH_RESULT_NAME = "name";
	private String SEARCH_RESULT_ID = "_id";
	private String SEARCH_RESULT_CLASSIFICATION = "classification";
	private String SEARCH_RESULT_SOURCE_NAME = "source_name";
	private String SEARCH_RESULT_SOURCE_ID = "source_id";

	private String SEARCH_RESULT_ADDRESS = "address";
	private String SEARCH_RESULT_PHONE = "phone";
	private String SEARCH_DISTANCE_AWAY = "distance";
	private String LIST_COUNT = "source_count";
	private String DISPLAY_STATUS = "display_status";
	private String SEARCH_RESULT_RATING = "rating";
	private String SEARCH_RESULT_LATITUDE = "latitude";
	private String SEARCH_RESULT_LONGITUDE = "longitude";

	private String distance_not_available_message = "distance unknown";
	private String distance_units = " mi";
	private String distance_units_kilometers = " km";

	/**
	 * The display_status value that marks a list header as expanded; any other value shows the
	 * collapsed arrow.
	 */
	private final int EXPANDED = 1;
	/**
	 * Number of decimal places passed to formatDouble for the distance text.
	 */
	private final int digits_of_distance_precision = 1;
	private String display_when_under_digits_of_precision = "0.1";

	/**
	 * Runs for each visible row with the cursor already on that row. Rows are recycled between
	 * headers and places, so each branch sets the visibility of the count, distance, divider and
	 * all three buttons itself.
	 */
	@Override
	public void bindView(View rowView, Context context, Cursor cursor) {
		// search result item views to assign to.
		TextView view_search_result = (TextView) rowView
				.findViewById(R.id.txt_search_result);
		TextView view_search_results_count = (TextView) rowView
				.findViewById(R.id.txt_search_results_count);
		ImageView view_search_left_icon = (ImageView) rowView
				.findViewById(R.id.icon_search_left);
		TextView view_search_distance_away = (TextView) rowView
				.findViewById(R.id.txt_distance);
		ImageButtonDetailLink view_list_link = (ImageButtonDetailLink) rowView
				.findViewById(R.id.list_button);
		ImageButtonMapLink view_map_link = (ImageButtonMapLink) rowView
				.findViewById(R.id.map_link_button);
		ImageButtonNavLink view_nav_link = (ImageButtonNavLink) rowView
				.findViewById(R.id.nav_link_button);

		Integer rowId = cursor.getInt(cursor
				.getColumnIndexOrThrow(SEARCH_RESULT_ID));
		Integer classification = cursor.getInt(cursor.getColumnIndexOrThrow(SEARCH_RESULT_CLASSIFICATION));
		// String.valueOf turns a null name into the text "null" before it is escaped.
		String searchResultName = TextUtils.htmlEncode(String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(SEARCH_RESULT_NAME))));
		String searchResultSourceName = cursor.getString(cursor.getColumnIndexOrThrow(SEARCH_RESULT_SOURCE_NAME));
		Integer searchResultSourceId = cursor.getInt(cursor.getColumnIndexOrThrow(SEARCH_RESULT_SOURCE_ID));
		String searchDistanceAway = "";
		// getDouble returns a primitive, so the boxed value is never null. A distance of 0.0
		// leaves the text empty, and no unit is added to it later.
		Double distanceAway = cursor.getDouble(cursor.getColumnIndexOrThrow(SEARCH_DISTANCE_AWAY));
		if (distanceAway != null) {
			if (distanceAway != 0.0) {
				searchDistanceAway = LocationUtilities.formatDouble(distanceAway,digits_of_distance_precision);
			}
		}
		Integer listCount = cursor.getInt(cursor
				.getColumnIndexOrThrow(this.LIST_COUNT));
		Integer display_status = cursor.getInt(cursor
				.getColumnIndexOrThrow(this.DISPLAY_STATUS));
		String searchResultText = searchResultSourceName;
		
		
		// A header shows its source name as the row text, and a count of 5 appears as "  (5)",
		// pinned to the right edge.
		if (listCount > 0) {	// it's a list item
			view_map_link.setVisibility(View.INVISIBLE);
			// The button carries the row id, list id and classification, so the click handler
			// reads them from the clicked view instead of from the cursor, which will have moved
			// on by then.
			view_list_link.id = rowId;
			view_list_link.listId = searchResultSourceId;
			view_list_link.classification = classification;
			// The anonymous listener gets the bindView context through init because it has no
			// constructor; the cast in onClick requires that context to be MapPlaces.
			view_list_link.setOnClickListener(new View.OnClickListener() {
				Context context;
				ImageButtonDetailLink imageview;

				@Override
				public void onClick(View clickedView) {
					imageview = (ImageButtonDetailLink) clickedView;
					Integer listId = imageview.listId;
					Integer placeId = imageview.id;
					((MapPlaces) context).renderMyPlacesDetailView(placeId,
							listId);

				}

				public View.OnClickListener init(Context ctx) {
					context = ctx;
					return (this);
				}
			}.init(context));
			view_search_results_count.setVisibility(View.VISIBLE);
			view_search_results_count.setText("  (" + listCount.toString()+ ")");

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view_search_results_count.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			view_search_results_count.setLayoutParams(params); // causes layout update

			view_search_distance_away.setVisibility(View.GONE);
			view_list_link.setVisibility(View.INVISIBLE);
			ImageView divider = (ImageView) rowView.findViewById(R.id.nav_divider);
			divider.setVisibility(View.INVISIBLE);
			// EXPANDED shows the down arrow; any other status shows the right arrow.
			if (display_status == EXPANDED) {
				view_search_left_icon.setImageResource(R.drawable.down_yellow);
			} else {
				view_search_left_icon.setImageResource(R.drawable.right_yellow);
			}
			view_search_left_icon.setPadding(0, 0, 0, 0);
			view_nav_link.setVisibility(View.GONE);
		} else {	// it's a place item
			view_search_results_count.setVisibility(View.GONE);
			view_search_left_icon	.setImageResource(R.drawable.icon_list);
			view_search_left_icon.setPadding(20, 0, 10, 0);
			rowView.findViewById(R.id.nav_divider).setVisibility(View.VISIBLE);
			view_map_link.setVisibility(View.VISIBLE);
			// Only the my-place and search-result classifications get a bold name and a map button
			// image; any other classification shows the address alone.
			if (classification == Intent_List.PLACE_TYPE_MY_PLACE) { // if my place

				view_map_link.setImageResource(R.drawable.go_to_map_button);
				searchResultText ="<b>" + searchResultName + "</b>";
			} else if (classification == Intent_List.PLACE_TYPE_SEARCH_RESULT) { 
				view_map_link.setImageResource(R.drawable.go_to_map_search_button);
				searchResultText ="<b>" + searchResultName + "</b>";
			} else {
				searchResultText = "";
			}
			
			String searchResultAddress = cursor.getString(cursor.getColumnIndexOrThrow(SEARCH_RESULT_ADDRESS));

			// The address is joined with ", " only when a name is already present. For example,
			// the name "Cafe & Bar" with the address "1 Main St" gives "<b>Cafe &amp; Bar</b>, 1
			// Main St".
			if (searchResultAddress != null && !searchResultAddress.equals("")) {
				if (!searchResultText.equals("")) {
					searchResultText = searchResultText + ", " + TextUtils.htmlEncode(searchResultAddress);
				} else {
					searchResultText = searchResultText + TextUtils.htmlEncode(searchResultAddress);
				}
			}
			// Coordinates are stored as integers. The map button receives them raw, and the
			// navigation button receives them as strings from ConvertStoredGeoPointToDoubleString.
			Integer latitude = cursor.getInt(cursor.getColumnIndexOrThrow(SEARCH_RESULT_LATITUDE));
			Integer longitude = cursor.getInt(cursor.getColumnIndexOrThrow(SEARCH_RESULT_LONGITUDE));
			view_list_link.setVisibility(View.INVISIBLE);
			view_map_link.latitude = latitude;
			view_map_link.longitude = longitude;
			view_map_link.setOnClickListener(new View.OnClickListener() {
				Context context;
				ImageButtonMapLink imageview;

				@Override
				public void onClick(View clickedView) {
					imageview = (ImageButtonMapLink) clickedView;
					Integer latitude = imageview.latitude;
					Integer longitude = imageview.longitude;
					((MapPlaces) context).goToMapFromListViewClick(latitude,
							longitude);
				}

				public View.OnClickListener init(Context ctx) {
					context = ctx;
					return (this);
				}
			}.init(context));
			String sLatitude = LocationUtilities.ConvertStoredGeoPointToDoubleString(latitude);
			String sLongitude = LocationUtilities.ConvertStoredGeoPointToDoubleString(longitude);
			view_nav_link.setVisibility(View.VISIBLE);
			view_nav_link.latitude = sLatitude;
			view_nav_link.longitude = sLongitude;
			view_nav_link.address = searchResultAddress;
			view_nav_link.setOnClickListener(new View.OnClickListener(){
				Context context;
				ImageButtonNavLink imageview;
				@Override
				public void onClick(View clickedView) {
					imageview = (ImageButtonNavLink) clickedView;
					String sLatitude = imageview.latitude;
					String sLongitude = imageview.longitude;
					String address = imageview.address;			
					((MapPlaces) context).launchDirections(sLatitude, sLongitude, address);
				}
				  public View.OnClickListener init(Context ctx){
					  context = ctx;
					  return (this) ;
				  }
			}.init(context));
			// A non-empty distance gets the unit suffix chosen in the constructor. A rating is
			// then added after it, so a zero distance with rating "4" shows ", rating: 4".
			if (searchDistanceAway != null) {
				if (!searchDistanceAway.equals("")) {
					searchDistanceAway = searchDistanceAway + distance_units;
				}
			} else {
				searchDistanceAway = distance_not_available_message;
			}
			// The rating is read from the ratingurl1 column, which the cursor must contain.
			String rating = cursor.getString(cursor.getColumnIndexOrThrow("ratingurl1"));
			if (rating != null && !rating.equals("")) {
				searchDistanceAway = searchDistanceAway + ", rating: " + rating;
			}
			view_search_distance_away.setText(searchDistanceAway);
			view_search_distance_away.setVisibility(View.VISIBLE);
		}
		// Names are wrapped in <b> tags and parsed as HTML; the name and address are escaped first,
		// so their own text shows as it is.
		Spanned sHtml = Html.fromHtml(searchResultText);
		view_search_result.setText(sHtml);
	}

	/**
	 * Inflates the constructor's layout with no parent; bindView fills it afterwards.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(this.layout, null, true);
	}

}
