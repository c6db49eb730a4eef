/*
 * Pairs one discovered device's UID and IP address with the activity that found it.
 */
package com.tutk.P2PCam264;

import android.app.Activity;

final class SearchResult {
	public SearchResult(Activity owner, String uid, String ip) {
		this.owner = owner;
		this.uid = uid;
		this.ip = ip;
	}
	
	public String uid;
	public String ip;
	final Activity owner;
}
