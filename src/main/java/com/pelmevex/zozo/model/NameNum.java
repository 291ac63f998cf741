/*
 * Serializable name and count pair that dataFromJson reads from "name" and "num"; missing keys
 * give "" and 0.
 */
package com.pelmevex.zozo.model;

import java.io.Serializable;

import org.json.JSONObject;

public class NameNum implements Serializable {
	public String name = "";
	public int num = 0;

	
	public void dataFromJson(JSONObject ji) {
		name = ji.optString("name");
		num = ji.optInt("num");

	}
}
