/*
 * Serializable holder for three strings, which fromJson reads from JSON, plus a flag b.
 */
package com.pelmevex.zozo.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class Clubprice implements Serializable {

	public String biao = "";
	public String yuan = "";
	public String day = "";
	/**
	 * fromJson never sets b, so it keeps its value, which is false by default.
	 */
	public boolean b = false;

	public void fromJson(JSONObject json) {
		if (json == null)
			return;
		Log.d("[ZOZO]", "Fapiao fromJson:" + json.toString());
		biao = json.optString("biao");
		yuan = json.optString("yuan");
		day = json.optString("day");

	}
}
