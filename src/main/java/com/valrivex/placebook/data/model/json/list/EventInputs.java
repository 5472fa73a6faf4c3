/*
 * Describes one recorded event, with its session, location ids and the place involved. The
 * constructor sets every number to 0 and every string to "". Gson skips null fields when it writes
 * JSON by default, so these empty values are still sent when unset.
 */
package com.valrivex.placebook.data.model.json.list;

public class EventInputs
{
	public int eventCode;
	public String eventDescription;
	public String sessionId;
	public String token;
	public String countryId;
	public String regionId;
	public String cityId;
	public String placeUniqueId;
	public String placeName;
	public int placeStatus;	

	public EventInputs()
	{
		this.eventCode = 0;
		this.eventDescription = "";
		this.sessionId = "";
		this.token = "";
		this.countryId = "";
		this.regionId = "";
		this.cityId = "";
		this.placeUniqueId = "";
		this.placeName = "";
		this.placeStatus = 0;

	}	

}
