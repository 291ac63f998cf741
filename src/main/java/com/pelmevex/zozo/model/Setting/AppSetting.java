/*
 * Holds the app's user preferences and connection values as public fields and stores them as one
 * JSON object through BaseSetting's file load and save. The constructor assigns some field values
 * and then calls initDefault. fromJson and toJson map most fields one to one to JSON keys of the
 * same name. When the settings file is missing or cannot be read, onLoadFaileInit restores the
 * defaults and writes them back to the file.
 */
package com.pelmevex.zozo.model.Setting;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSetting extends BaseSetting {
	// push token
	public String pushToken; // string
	public boolean bMsgSendAlert; // bool,default yes
	public boolean bMapHideMe; // bool,default yes
	public boolean bAcceptShifuLicense; // bool

	public String notd24;
	public String stch;
	public String phones;
	public String seemc;
	public String bussp;
	public String receinfo;

	public String notishow;
	public String find;
	public String hidephone;
	public String event;

	public String hotel;
	public String nearp;
	public String hidesearchgroup ;
	public String hidenearby;

	public String searchgroup;
	public String nearbyhotel;
	public String hidenearbyhotel;

	public String scname;
	public String scrname;
	public String seemp;
	public String proto;
	public String acpr;
	public String sec;

	public String hostName; // server ip
	public int hostPort; // server port

	public long l1end;
	public long l2end;
	public long l3end;

	// speech rec langs
	public int nasrlang;

	// speech tts speakers
	public int nttsspeaker;

	public boolean bAutoTTS;

	// ----------------------------------------------------------------------
	public AppSetting() {
		sec ="1";
		event ="1";
		find ="1";
		nearbyhotel="1";
		hidenearbyhotel="0";
		searchgroup="1";
		hidesearchgroup="0";
		nearp="1";
		hidenearby="0";
		hidephone="0";

		l2end = 0;
		l1end = 0;
		l3end = 0;
		// initDefault runs last, so its values win for every field it assigns: sec ends as "0",
		// and event, find, nearp, searchgroup and hidephone end as "". Only nearbyhotel,
		// hidenearbyhotel and the three l*end fields keep the values set above.
		initDefault();
	}

	/**
	 * A missing key does not keep the current value, because org.json's opt getters return "", 0
	 * or false. A file without hostPort loads port 0, and one without bMsgSendAlert turns the
	 * alert off. nearbyhotel, hidenearbyhotel and the l*end fields are not read here or written by
	 * toJson, so a load leaves them unchanged.
	 */
	@Override
	public void fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return;
		}
		pushToken = json.optString("pushToken");
		hostName = json.optString("hostName");
		hostPort = json.optInt("hostPort");
		bMsgSendAlert = json.optBoolean("bMsgSendAlert");
		bMapHideMe = json.optBoolean("bMapHideMe");
		bAcceptShifuLicense = json.optBoolean("bAcceptShifuLicense");
		acpr = json.optString("acpr");
		sec = json.optString("sec");
		notd24 = json.optString("notd24");
		stch = json.optString("stch");
		phones = json.optString("phones");
		seemc = json.optString("seemc");
		bussp = json.optString("bussp");
		receinfo = json.optString("receinfo");

		notishow = json.optString("notishow");
		event = json.optString("event");
		hotel  = json.optString("hotel");
		find = json.optString("find");
		hidephone = json.optString("hidephone");
		nearp = json.optString("nearp");
		searchgroup = json.optString("searchgroup");
		hidesearchgroup = json.optString("hidesearchgroup");
		hidenearby = json.optString("hidenearby");

		scrname = json.optString("scrname");
		scname = json.optString("scname");
		seemp = json.optString("seemp");
		proto = json.optString("proto");
		nasrlang = json.optInt("nasrlang");
		nttsspeaker = json.optInt("nttsspeaker");
		bAutoTTS = json.optBoolean("bAutoTTS");

	}

	/**
	 * Writes exactly the key set that fromJson reads. A new field must be added here and in
	 * fromJson under the same key, or it will not survive a save and reload.
	 */
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("pushToken", pushToken);
		json.put("hostName", hostName);
		json.put("hostPort", hostPort);
		json.put("bMsgSendAlert", bMsgSendAlert);
		json.put("bMapHideMe", bMapHideMe);
		json.put("bAcceptShifuLicense", bAcceptShifuLicense);
		json.put("acpr",acpr);
		json.put("sec", sec);
		json.put("notd24", notd24);
		json.put("stch", stch);
		json.put("phones",phones);
		json.put("seemc",seemc);
		json.put("bussp",bussp);
		json.put("receinfo",receinfo);
		json.put("notishow", notishow);

		json.put("event", event);
		json.put("hotel", hotel);
		json.put("find", find);
		json.put("hidephone", hidephone);
		json.put("nearp", nearp);
		json.put("searchgroup", searchgroup);
		json.put("hidesearchgroup", hidesearchgroup);
		json.put("hidenearby", hidenearby);

		json.put("scrname", scrname);
		json.put("scname", scname);
		json.put("seemp", seemp);
		json.put("proto", proto);
		json.put("nasrlang", nasrlang);
		json.put("nttsspeaker", nttsspeaker);
		json.put("bAutoTTS", bAutoTTS);
		return json;
	}

	@Override
	public void initDefault() {
		pushToken = "";
		hostName = "";
		hostPort = 5555;

		bMsgSendAlert = true;
		bMapHideMe = true;
		bAcceptShifuLicense = false;

		notd24 = "";
		stch ="";
		phones ="";
		seemc ="";
		bussp ="";
		receinfo ="";

		notishow = "";
		find ="";
		hidephone="";

		event ="";
		hotel="";
		nearp ="";
		searchgroup ="";
		hidesearchgroup ="0";
		hidenearby ="0";

		scname ="";
		scrname ="";
		seemp ="";
		proto ="";
		acpr="";

		sec = "0";
		nasrlang = 0;
		nttsspeaker = 0;
		bAutoTTS = false;
	}

	// ---------------------------------------------------------------------- override base
	@Override
	protected boolean checkDataValid() {
		// Always valid, so a file that exists and reads without an I/O error is never replaced,
		// even when its JSON did not parse.
		return true;
	}

	// ---------------------------------------------------------------------- override base
	@Override
	protected void onLoadFaileInit(String localFilePath) {
		// Saving the defaults creates the file, so later loads take the normal read path.
		initDefault();
		saveToFile(localFilePath);
	}

}
