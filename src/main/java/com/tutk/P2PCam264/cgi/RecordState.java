/*
 * States that RecordStatus.parse assigns: START, STOP, or NO_MEDIA when the body has no
 * RecordStatus line.
 */
package com.tutk.P2PCam264.cgi;

public enum RecordState
{
	NO_MEDIA,

	START,

	STOP
}
