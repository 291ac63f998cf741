/*
 * Stores lastReadDate, a contacts string and a contact count as one JSON object through
 * BaseSetting's file load and save, starting from zero and empty values.
 */
package com.pelmevex.zozo.model.Setting;

import org.json.JSONException;
import org.json.JSONObject;

public class HYTJSetting extends BaseSetting {

	public long lastReadDate;
	public String contactsJsonString;
	public int contactsNum;
	
	public HYTJSetting() {
		initDefault();
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return;
		}
		// Absent keys load as 0 or "", the same values as the defaults.
		lastReadDate = json.optLong("lastReadDate");
		contactsJsonString = json.optString("contactsJsonString");
		contactsNum = json.optInt("contactsNum");
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("lastReadDate", lastReadDate);
		json.put("contactsJsonString", contactsJsonString);
		json.put("contactsNum", contactsNum);
		return json;
	}

	@Override
	public void initDefault() {
		lastReadDate = 0;
		contactsNum = 0;
		contactsJsonString = "";
	}
	
	// ---------------------------------------------------------------------- override base
	@Override
	protected boolean checkDataValid() {
		return true;
	}

	// ---------------------------------------------------------------------- override base
	@Override
	protected void onLoadFaileInit(String localFilePath) {
		// Saving the defaults creates the file when loading failed, so the next load reads it
		// normally.
		initDefault();
		saveToFile(localFilePath);
	}

}
