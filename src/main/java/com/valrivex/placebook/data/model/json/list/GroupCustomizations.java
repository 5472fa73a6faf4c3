/*
 * Display settings for a group: banners, header colour, title, thumbnail and a nested set of
 * list-level defaults.
 */
package com.valrivex.placebook.data.model.json.list;

import java.io.Serializable;

public class GroupCustomizations implements Serializable
{
	public String groupBannerLarge;	
	public String groupBannerSmall;
	public String headerTextColor;
	public String defaultLinkDescription;
	public String groupTitleDisplay;
	
	public String groupThumbnail;
	
	public ListGroupCustomizations listGroupCustomizations;
 	
	public GroupCustomizations()
	{
		this.groupBannerLarge = "";
		this.groupBannerSmall = "";
		
		this.headerTextColor = "";

		// This default uses the same wording as ListGroupCustomizations.linkDescription, so both
		// read alike when neither is set.
		this.defaultLinkDescription = "See original website article";

		this.groupTitleDisplay = "";
		

		this.groupThumbnail = "";
		// Created here so the list defaults can be read without a null check.
		this.listGroupCustomizations = new ListGroupCustomizations();

	}
}
