/*
 * Wraps one int code; getEvent returns the constructor's value, not the event field.
 */
package com.pelmevex.zozo.event;

public class CoverEvent {

	public CoverEvent event;

	private int index;

	public int getEvent() {
		return index;
	}

	public CoverEvent(int event) {
		this.index = event;
	}
}
