package com.tutk.P2PCam264;

final class SearchResult {
	public SearchResult(AddNewCamera owner, String uid, String ip) {
		this.owner = owner;
		this.uid = uid;
		this.ip = ip;
	}
	
	public String uid;
	public String ip;
	final AddNewCamera owner;
}
