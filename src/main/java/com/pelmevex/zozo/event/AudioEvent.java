/*
 * Enum with two constants that serve as plain event values.
 */
package com.pelmevex.zozo.event;

public enum AudioEvent {
	AUDIO_STOP_PLAY,
	ANIMOTION_STOP_PLAY
}
