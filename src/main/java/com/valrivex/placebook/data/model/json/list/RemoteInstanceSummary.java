/*
 * Summary of one remote item: ids, friendly URL parts, a type and count, name, address and dates.
 * date_created is text while date_updated is a long starting at 0L. ident, storage_id and type
 * keep their Java defaults.
 */
package com.valrivex.placebook.data.model.json.list;

public class RemoteInstanceSummary extends StorageResponse
{
	public long ident;
	public String storage_id;
	public String friendly_URL;
	public String friendly_URL_ext;
	public int type;
	public int count;
	public String name;
	public String address;
	public String date_created;
	public long date_updated;

	
	public RemoteInstanceSummary()
	{
		this.friendly_URL = "";
		this.friendly_URL_ext = "";
		this.count = 0;
		this.name = "";
		this.address = "";
		this.date_created = "";
		this.date_updated = 0L;

	}
	
}
