package com.valrivex.placebook.location;

import org.apache.commons.lang3.StringUtils;

/**
 * Edit distance between two names; a null name counts as empty.
 */
public class LevenshteinDistance
{
	public static int getLevenshteinDistance(String a, String b)
	{
		// For example, "cafe" and "cafes" give 1, and null and "abc" give 3.
		return StringUtils.getLevenshteinDistance(a == null ? "" : a, b == null ? "" : b);
	}
}
