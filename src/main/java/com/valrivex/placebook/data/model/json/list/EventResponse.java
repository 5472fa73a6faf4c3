package com.valrivex.placebook.data.model.json.list;

/**
 * An event reply with no fields of its own; it only inherits status, message and listerror.
 */
public class EventResponse extends StorageResponse
{
	public EventResponse()
	{

	}
}
