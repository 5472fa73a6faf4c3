package com.valrivex.placebook.location;

import android.location.Location;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Coordinate and distance helpers. Coordinates are stored as integers holding degrees x 1,000,000
 * (E6). Distance units: "K" is kilometres, anything else statute miles.
 */
public class LocationUtilities
{
	private static final double E6 = 1E6;
	private static final double METERS_PER_MILE = 1609.344;
	private static final double EARTH_RADIUS_KM = 6371.0;

	public static double ConvertIntegerCoordinateToDouble(int coordinate)
	{
		return coordinate / E6;
	}

	public static String ConvertStoredGeoPointToDoubleString(int coordinate)
	{
		// Exact decimal with no double rounding; for example, 45515000 gives "45.515000".
		return BigDecimal.valueOf(coordinate, 6).toPlainString();
	}

	public static String ConvertStoredGeoPointToDoubleString(int coordinate, int precision)
	{
		// For example, 45515000 at precision 2 gives "45.52"; HALF_UP rounds halves away from
		// zero.
		return BigDecimal.valueOf(coordinate, 6).setScale(precision, RoundingMode.HALF_UP).toPlainString();
	}

	/** Degrees as text to E6; 0 (no coordinate) when the text is not a number. */
	public static int ConvertStringCoordinateToInteger(String coordinate)
	{
		try {
			// Rounds rather than truncates, so 45.5150004 gives 45515000. Degrees within ±180 fit
			// in int (±180,000,000). Null text also lands in the catch and gives 0.
			return (int) Math.round(Double.parseDouble(coordinate.trim()) * E6);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Null when the term is not a "latitude,longitude" pair; else the two parts, either of which is
	 * "" when it is out of range.
	 */
	public static String[] isALatitudeLongitudeSearch(String term)
	{
		if (term == null) return null;
		// Spaces around the comma are allowed. A trailing comma, as in "45.5,", leaves one part
		// and gives null.
		String[] parts = term.trim().split("\\s*,\\s*");
		if (parts.length != 2) return null;
		try {
			double latitude = Double.parseDouble(parts[0]);
			double longitude = Double.parseDouble(parts[1]);
			return new String[] {
					Math.abs(latitude) <= 90 ? parts[0] : "",
					Math.abs(longitude) <= 180 ? parts[1] : ""};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Double convertMilesToMeters(double miles)
	{
		return miles * METERS_PER_MILE;
	}

	public static Double calculateDistance(Location from, Location to, String unit)
	{
		if (from == null || to == null) return null;
		return calculateDistance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), unit);
	}

	public static Double calculateDistance(int latitude1, int longitude1, int latitude2, int longitude2, String unit)
	{
		// E6 integers back to degrees.
		return calculateDistance(latitude1 / E6, longitude1 / E6, latitude2 / E6, longitude2 / E6, unit);
	}

	/** Great-circle distance (haversine). */
	public static Double calculateDistance(double latitude1, double longitude1, double latitude2, double longitude2, String unit)
	{
		double dLatitude = Math.toRadians(latitude2 - latitude1);
		double dLongitude = Math.toRadians(longitude2 - longitude1);
		double a = Math.sin(dLatitude / 2) * Math.sin(dLatitude / 2)
				+ Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2))
				* Math.sin(dLongitude / 2) * Math.sin(dLongitude / 2);
		// With a 6371 km radius, one degree of latitude gives about 111.19 km.
		double km = 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		// Miles go through metres, so 1.609344 km gives 1 mile; a null unit also means miles.
		return "K".equalsIgnoreCase(unit) ? km : km * 1000 / METERS_PER_MILE;
	}

	public static String formatDouble(Double value, int decimals)
	{
		// Locale.US keeps the dot as decimal separator; for example, 1.2345 at 2 decimals gives
		// "1.23".
		return String.format(Locale.US, "%." + decimals + "f", value);
	}
}
