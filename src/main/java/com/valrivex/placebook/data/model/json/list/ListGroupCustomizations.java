/*
 * List-level defaults inherited from a group: a membership flag, sort type and direction, page
 * size and link text.
 */
package com.valrivex.placebook.data.model.json.list;

import java.io.Serializable;

public class ListGroupCustomizations implements Serializable
{	
	public boolean listBelongsToGroup;
	public int defaultSortType;
	public int defaultSortDirection;
	public int defaultPlacesPerPage;
	public String linkDescription;

	
	public ListGroupCustomizations()
	{
		this.listBelongsToGroup = false;
		this.defaultSortType = 0;
		this.defaultSortDirection = 0;
		// The page size starts at 10 and the link text at a fixed phrase; both values are shared
		// with other classes in this package.
		this.defaultPlacesPerPage = 10;
		this.linkDescription = "See original website article";

	}
}
