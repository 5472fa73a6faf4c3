/*
 * A sync reply: summaries of the remote lists and places, plus a server timestamp. The boxed
 * timestamp and the list are both non-null once constructed.
 */
package com.valrivex.placebook.data.model.json.list;

import java.util.ArrayList;
import java.util.List;

public class RemoteSynchSummary extends AuthResponse
{
	public List<RemoteInstanceSummary> remoteSynchedListsAndPlaces;
	public Long serverDateTimeStamp;
	
	public RemoteSynchSummary()
	{
		super();
		
		//Initialize with zero timestamp
		this.serverDateTimeStamp = 0L;		
		this.remoteSynchedListsAndPlaces = new ArrayList<RemoteInstanceSummary>();
	}
}
