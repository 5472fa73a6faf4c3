package com.valrivex.placebook;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapPlacesTest
{
	@Test
	public void firstStartShowsTheQuickStartPage()
	{
		MapPlaces activity = Robolectric.buildActivity(MapPlaces.class).setup().get();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyPlaces).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.quick_overview).getVisibility());
	}
}
