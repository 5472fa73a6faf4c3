package com.valrivex.placebook.search;

/**
 * A search source: its id (search_source._id, e.g. 2 Google Places, 3 Google Maps) and name.
 */
public class SearchType {

	private int id;
	private String name;

	public SearchType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
