/*
 * Binds rows of a home-screen cursor that mixes list headers and individual places. The row type
 * depends on list_count and _id: a place row has count 0 and _id > 0, an empty list header has
 * count 0 and _id <= 0, and a list with count > 0 is a header whose arrow reflects display_status.
 * Place rows get a bold title with the address, map and navigation buttons, and a distance from
 * the location passed to the constructor. Button clicks read values stored on the clicked view and
 * call methods on the context cast to MapPlaces, so the adapter must be hosted by that activity.
 */
package com.valrivex.placebook.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.valrivex.placebook.MapPlaces;
import com.valrivex.placebook.R;
import com.valrivex.placebook.location.LocationUtilities;
import com.valrivex.placebook.ui.ImageButtonDetailLink;
import com.valrivex.placebook.ui.ImageButtonMapLink;
import com.valrivex.placebook.ui.ImageButtonNavLink;

public class HomeScreenCursorAdapterWithDistanceAndNav3 extends SimpleCursorAdapter {

	private final LayoutInflater mInflater;
	private Activity context;
	private int layout;
	private Cursor cursor;
	private static final int ACTIVITY_REQUEST_CODE = 0;
	/**
	 * Replaced by the constructor argument; it is the origin for every distance calculation.
	 */
	private Location myLocation = new Location("");
	/**
	 * One Location shared by all bindView calls; it is overwritten with each place's coordinates
	 * before measuring, so it holds only the most recent row's destination.
	 */
	Location destination = new Location("");
	/**
	 * Unit code passed both to calculateDistance and to the suffix choice in the constructor.
	 */
	private String distanceUnits = "N";
	private String distance_not_available_message = "distance unknown";
	private String distance_units = " mi";
	private String distance_units_kilometers = " km";
	/**
	 * Number of digits formatDouble keeps in the distance text.
	 */
	private final int digits_of_distance_precision = 1; // precision of distance result

	private String ID = "_id";
	private String LIST_ID = "list_id";
	private String LIST_TITLE = "name";
	private String LIST_COUNT = "list_count";
	private String DISPLAY_STATUS = "display_status";
	private final int EXPANDED = 1;
	private final int ADD_PLACE = 2;

	private int listFontSize=21;
	private int placeFontSize=18;

	public HomeScreenCursorAdapterWithDistanceAndNav3(Activity context, int layout,
			Cursor c, String[] from, int[] to, Location location, String distanceUnits) {
		super(context, layout, c, from, to);

		this.cursor = c;
		this.layout = layout;
		this.context = context;
		this.myLocation = location;
		this.distanceUnits = distanceUnits;

		mInflater = LayoutInflater.from(context);
		// "K" in any case switches the suffix to " km". Any other code keeps " mi".
		if(distanceUnits.equalsIgnoreCase("K"))  {
			distance_units = distance_units_kilometers;
		}
	}

	@Override
	public void bindView(View rowView, final Context context, Cursor cursor) {

		TextView textViewListTitle = (TextView) rowView
				.findViewById(R.id.txt_list_title);
		TextView textViewListCount = (TextView) rowView
				.findViewById(R.id.txt_list_count);
		ImageView imageViewBlank = (ImageView) rowView
				.findViewById(R.id.icon_left);
		TextView textViewDistanceAway = (TextView) rowView
				.findViewById(R.id.txt_distance);
		ImageButtonDetailLink listLink = (ImageButtonDetailLink) rowView
				.findViewById(R.id.list_button);
		ImageButtonMapLink mapLink = (ImageButtonMapLink) rowView
				.findViewById(R.id.map_link_button);
		ImageButtonNavLink navLink = (ImageButtonNavLink) rowView
				.findViewById(R.id.nav_link_button);

		// Set the name

		Integer id = (cursor.getInt(cursor.getColumnIndexOrThrow(ID)));
		String listTitle = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		Integer listCount = (cursor.getInt(cursor.getColumnIndexOrThrow(LIST_COUNT)));
		Integer listId = (cursor.getInt(cursor.getColumnIndexOrThrow(LIST_ID)));
		Integer display_status = (cursor.getInt(cursor.getColumnIndexOrThrow(DISPLAY_STATUS)));

		// Ids are stored on the button view itself, and the listener reads them back from the
		// clicked view. When a recycled row is re-bound, the click therefore uses the current
		// row's values and not the ones captured earlier.
		listLink.id = id;
		listLink.listId = listId;
		listLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageButtonDetailLink imageview = (ImageButtonDetailLink)v;
				Integer listId = imageview.listId;
				Integer placeId = imageview.id;
				((MapPlaces)context).renderMyPlacesDetailView(placeId.intValue(), listId);
			}
		});
		String listSummary = "";
		
		// Each of the three branches below sets the visibility of every toggled view, because a
		// recycled row still carries the state of whatever row it showed before.
		if(listCount == 0) {
			if(id > 0) {
				// We have an individual place
				textViewListTitle.setVisibility(View.VISIBLE);
				textViewListCount.setVisibility(View.GONE);
				imageViewBlank.setImageResource(R.drawable.icon_list);
				// A place with listId > 0 gets a wider left padding (20 instead of 5) than a place
				// with no list.
				if(listId > 0) {
					imageViewBlank.setPadding(20, 0, 10, 0);
				} else {
					imageViewBlank.setPadding(5, 0, 10, 0);
				}
				listSummary = "<b>"+listTitle+"</b>";
				String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
				if((address!=null) && (!address.equals(""))) {
					if(!listSummary.equals("")) {
						listSummary = listSummary + ", "+address;
					} else {
						listSummary = listSummary + address;				
					}
				}
				
				// now set the coordinates for the map marker and navigation link
				Integer latitude = (cursor.getInt(cursor.getColumnIndexOrThrow("latitude")));
				Integer longitude = (cursor.getInt(cursor.getColumnIndexOrThrow("longitude")));
				
				// INVISIBLE, unlike GONE, keeps the list button's space so place rows stay aligned
				// with header rows.
				listLink.setVisibility(View.INVISIBLE);
				mapLink.setVisibility(View.VISIBLE);
				mapLink.latitude = latitude;
				mapLink.longitude = longitude;

				mapLink.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						ImageButtonMapLink imageview = (ImageButtonMapLink)v;
						Integer latitude = imageview.latitude;
						Integer longitude = imageview.longitude;
						((MapPlaces)context).goToMapFromListViewClick(latitude, longitude);
					}

				});

				String sLatitude = LocationUtilities.ConvertStoredGeoPointToDoubleString(latitude);
				String sLongitude = LocationUtilities.ConvertStoredGeoPointToDoubleString(longitude);
				navLink.setVisibility(View.VISIBLE);
				navLink.latitude = sLatitude;
				navLink.longitude = sLongitude;
				navLink.address = address;
				navLink.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						ImageButtonNavLink imageview = (ImageButtonNavLink)v;
						String sLatitude = imageview.latitude;
						String sLongitude = imageview.longitude;
						String address = imageview.address;
						((MapPlaces)context).launchDirections(sLatitude,sLongitude,address);
					}

				});
				
				// now calculate the distance from the users current location
				destination.setLatitude(Double.parseDouble(sLatitude));
				destination.setLongitude(Double.parseDouble(sLongitude));
				Double distance = LocationUtilities.calculateDistance(myLocation, destination, distanceUnits);
				String distanceText = "";
				// A null result from calculateDistance falls back to "distance unknown".
				// Otherwise, a distance formatted as 2.3 with the " mi" suffix reads "2.3 mi".
				if(distance!=null) {
					String rounded = LocationUtilities.formatDouble(distance, digits_of_distance_precision);
					distanceText = rounded + distance_units;
				} else {
					distanceText = distance_not_available_message;
				}
				
				// now add the rating url
				String rating = cursor.getString(cursor.getColumnIndexOrThrow("ratingurl1"));
				// A non-empty ratingurl1 value is appended, giving for example "2.3 mi, rating: "
				// followed by that value.
				if((rating!=null) && (!rating.equals(""))) {
					distanceText = distanceText + ", rating: " + rating;
				}
				textViewDistanceAway.setVisibility(View.VISIBLE);
				textViewDistanceAway.setText(distanceText);
				
			} else {
				// It's a blank list
				textViewListTitle.setVisibility(View.VISIBLE);
				// Empty list headers show the plain title and "  (0)", and hide the map,
				// navigation and distance views.
				listSummary = listTitle;
				textViewListCount.setVisibility(View.VISIBLE);
				textViewListCount.setText("  (" + listCount.toString() + ")");
				navLink.setVisibility(View.GONE);
				mapLink.setVisibility(View.GONE);
				imageViewBlank.setImageResource(R.drawable.right_yellow); // arrow to expand list
				imageViewBlank.setPadding(0, 0, 0, 0);
				textViewDistanceAway.setVisibility(View.GONE); // remove the distance if we are displaying list header
				listLink.setVisibility(View.VISIBLE);
			}
		} else {

			mapLink.setVisibility(View.GONE);
			textViewListTitle.setVisibility(View.VISIBLE);
			textViewListCount.setVisibility(View.VISIBLE);
			textViewListCount.setText("  (" + listCount.toString() + ")");
			listSummary = listTitle;

			// display_status 1 (EXPANDED) shows the down arrow. Any other value shows the right
			// arrow.
			if(display_status.intValue() == EXPANDED) {
				imageViewBlank.setImageResource(R.drawable.down_yellow); // arrow to collapse expanded list
			} else {
				imageViewBlank.setImageResource(R.drawable.right_yellow); // arrow to expand list
			}
			imageViewBlank.setPadding(0, 0, 0, 0);
			listLink.setVisibility(View.VISIBLE);
			navLink.setVisibility(View.GONE);
			textViewDistanceAway.setVisibility(View.GONE); // remove the distance if we are displaying list header
		}

		// Html.fromHtml renders the <b> markup built for place rows. List titles pass through it
		// unchanged unless they contain markup.
		textViewListTitle.setText(Html.fromHtml(listSummary));

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Only inflates the layout; bindView fills every field, including on recycled rows.
		return mInflater.inflate(layout, null, true);
	}

}
