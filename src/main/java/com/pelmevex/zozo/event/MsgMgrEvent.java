/*
 * Event object pairing an MMEvent constant with an optional list of untyped parameters. The one-
 * and two-parameter constructors size the list to their argument count. The bare constructor
 * leaves it null, so getParams returns null until addParams is first called.
 */
package com.pelmevex.zozo.event;

import java.util.ArrayList;

public class MsgMgrEvent {
	public static enum MMEvent {
		MME_NONE, MME_DIDRECEIVEAMSG, MME_DIDRECEIVEOFFLINEMSG, MME_DIDSENDOUTAMSG, MME_DIDSENDRECIVEACK, MME_DIDOFFLINEMSGDOWNLOADED, MME_DIDOFFLINECHATDOWNLOADED, MME_DIDOFFLINEROOMBLANKDOWNLOAD, MME_DIDREMOVEAMESSAGE, MME_DIDREMOVEACHAT, MME_DIDRECEIVEAMSGREADSTATE, MME_DIDSETCHATREADSTATE, MME_DIDCHANGEXFRAMEMGRSTATE, MME_UNREADNUMCHANGED, MME_DIDRECEIVEBEREADMSG, MME_DIDSENDOUTREADSTATEMSG, MME_DIDMSGMGRFINISHEDINIT, MME_DIDLOADCHATS, MME_DIDWEBUPDATECONTACTS, MME_DIDUNLOCKCONTACTS, MME_DIDCHANGECONTACTSGROUP, MME_DIDAUTODESTROYMSGDIEWITHCID, MME_DIDAUTODESTROYMSGDIE, MME_NEEDREFRESHADDFRIEND, MME_DIDUPDATECOMPANY, MME_DIDUPDATELOCATION, MME_DIDUPDATECITY, MME_DIDUPDATESMARTMATCH, MME_CALLUPDATEHOMEDATA, MME_DIDUPDATECHATROOMS, MME_DIDUPDATEAROOM, MME_CALLREFRESHMOMENTS, MME_PUBACOMMENT, MME_DIDUPDATACHATBG, MME_DIDUPDATEAROOMMEMBERS, MME_DIDRETREATMSGWITHFROMGK, MME_Draft, MME_PREPAIREDBAG, MME_NEWREDBAG, MME_CHARGERLOGINED, MME_DOORCLOSED, MME_BOXOFFLINE, MME_GOODSFULL, MME_OPENFIRST, MME_RECOMMENDGUYADD
	}

	/**
	 * Entries are untyped and kept in argument or call order, so a reader must know the expected
	 * order and types for each event.
	 */
	public ArrayList<Object> params;
	public MMEvent event;

	public MMEvent getEvent() {
		return event;
	}

	public void setEvent(MMEvent event) {
		this.event = event;
	}

	/**
	 * Creates the list on first use, so this also works after the bare constructor.
	 */
	public void addParams(Object param) {
		if (this.params == null) {
			this.params = new ArrayList<Object>(1);;
		}
		this.params.add(param);
	}
	public ArrayList<Object> getParams() {
		return this.params;
	}
	public MsgMgrEvent(MMEvent event) {
		super();
		this.event = event;
	}

	public MsgMgrEvent(MMEvent event, Object param) {
		super();
		this.event = event;
		this.params = new ArrayList<Object>(1);;
		params.add(param);
	}

	public MsgMgrEvent(MMEvent event, Object param1, Object param2) {
		super();
		this.event = event;
		this.params = new ArrayList<Object>(2);;
		this.params.add(param1);
		this.params.add(param2);
	}
}
