/*
 * Checks LocationUtilities' coordinate formatting, distance conversion and latitude-longitude
 * search parsing against fixed inputs and expected outputs.
 */
package com.valrivex.placebook.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Locale;

public class LocationUtilitiesTest
{
	@Test
	public void e6CoordinatesRoundTripWithADotWhateverTheLocale()
	{
		Locale locale = Locale.getDefault();
		// Germany writes decimals with a comma, so these asserts show formatting still uses a dot;
		// the finally restores the old default so other tests are unaffected.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("3.5", LocationUtilities.formatDouble(3.46, 1));
			// A stored value of -50000 millionths of a degree is -0.05 degrees, written to six
			// places.
			assertEquals("-0.050000", LocationUtilities.ConvertStoredGeoPointToDoubleString(-50000));
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals(1005000, LocationUtilities.ConvertStringCoordinateToInteger("1.005"));
		// Formatting and then parsing a stored value must give back the same integer.
		assertEquals(-74005974, LocationUtilities.ConvertStringCoordinateToInteger(
				LocationUtilities.ConvertStoredGeoPointToDoubleString(-74005974)));
		assertEquals(0, LocationUtilities.ConvertStringCoordinateToInteger("north"));
	}

	@Test
	public void kilometresAndMilesOfTheSameDistance()
	{
		double km = LocationUtilities.calculateDistance(40.0, -74.0, 41.0, -74.0, "K");
		double miles = LocationUtilities.calculateDistance(40.0, -74.0, 41.0, -74.0, "N");
		assertEquals(111.2, km, 0.1);
		// The "N" result, converted as miles to metres, must equal the kilometre result times
		// 1000.
		assertEquals(km * 1000, LocationUtilities.convertMilesToMeters(miles), 0.01);
		assertNull(LocationUtilities.calculateDistance(null, null, "K"));
	}

	@Test
	public void latitudeLongitudeSearchCheck()
	{
		assertArrayEquals(new String[] {"40.7128", "-74.0060"}, LocationUtilities.isALatitudeLongitudeSearch("40.7128, -74.0060"));
		// The out-of-range first value 95 comes back as an empty string while 10 is kept.
		assertArrayEquals(new String[] {"", "10"}, LocationUtilities.isALatitudeLongitudeSearch("95,10"));
		assertNull(LocationUtilities.isALatitudeLongitudeSearch("coffee"));
		assertNull(LocationUtilities.isALatitudeLongitudeSearch("Springfield, IL"));
	}
}
