package com.tutk.P2PCam264;

/**
 * One recording listed by PlaybackListActivity: the name the camera plays it by.
 */
final class PlaybackFile {
	final PlaybackListActivity owner;
	final String fileName;

	PlaybackFile(PlaybackListActivity owner, String fileName) {
		this.owner = owner;
		this.fileName = fileName;
	}
}
