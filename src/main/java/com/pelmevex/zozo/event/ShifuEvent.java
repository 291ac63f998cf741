/*
 * Same shape as MsgMgrEvent, but typed by SFEvent: an event constant plus an optional parameter
 * list. After the single-argument constructor the list stays null until addParams creates it.
 */
package com.pelmevex.zozo.event;

import java.util.ArrayList;

public class ShifuEvent {
	public static enum SFEvent {
		SFE_DATACHANGED, SFE_NEEDWEBUPDATE, SFE_ITEMCHAGED, SFE_ITEMPUBED
	}

	public ArrayList<Object> params;
	public SFEvent event;

	public SFEvent getEvent() {
		return event;
	}

	public void setEvent(SFEvent event) {
		this.event = event;
	}

	/**
	 * Creates the list on first use, then appends in call order.
	 */
	public void addParams(Object param) {
		if (this.params == null) {
			this.params = new ArrayList<Object>(1);
			;
		}
		this.params.add(param);
	}

	public ArrayList<Object> getParams() {
		return this.params;
	}

	public ShifuEvent(SFEvent event) {
		super();
		this.event = event;
	}

	public ShifuEvent(SFEvent event, Object param) {
		super();
		this.event = event;
		this.params = new ArrayList<Object>(1);
		;
		params.add(param);
	}

	public ShifuEvent(SFEvent event, Object param1, Object param2) {
		super();
		this.event = event;
		this.params = new ArrayList<Object>(2);
		;
		this.params.add(param1);
		this.params.add(param2);
	}
}
