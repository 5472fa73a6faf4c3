/*
 * Summary of one stored instance: ids, name, dates as text, and list and place counts, with OK
 * status from the base class.
 */
package com.valrivex.placebook.data.model.json.list;

public class RemoteStorageSummary extends StorageResponse
{
	public long storage_ident;
	public String storage_name;
	public String storage_instance_id;
	public String date_created;
	public String date_last_downloaded;
	public int listCount;
	public int placeCount;
		
}
