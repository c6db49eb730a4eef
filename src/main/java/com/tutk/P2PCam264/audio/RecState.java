package com.tutk.P2PCam264.audio;

/**
 * States of a {@link RecorderFactory} recorder.
 */
public enum RecState
{
	INITIALIZING,

	READY,

	RECORDING,

	STOPPED,

	ERROR
}
