package com.tutk.P2PCam264;

/** Enumerated type DeviceType for this class.
 * 
 *  Defines values for the type of device.
 */
enum DeviceType {
	/**
	 * Declaration order sets each constant's ordinal, so reordering changes ordinal values.
	 */
	NORMAL,		//!< A regular device.
	ABSCENT,	//!< An absent device.
	IPCAM,		//!< An IPCAM device.
	MATCHED		//!< An MATCHED device.
}
