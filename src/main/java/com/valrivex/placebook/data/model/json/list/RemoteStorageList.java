/*
 * A reply listing storage summaries. The list is created empty, so it can be iterated or added to
 * straight away.
 */
package com.valrivex.placebook.data.model.json.list;

import java.util.ArrayList;
import java.util.List;

public class RemoteStorageList extends AuthResponse
{
	public List<RemoteStorageSummary> remoteInstanceSummaries;
	
	public RemoteStorageList()
	{
		super();
		this.remoteInstanceSummaries = new ArrayList<RemoteStorageSummary>();
	}
}
