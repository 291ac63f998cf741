/*
 * Serializable holder for twelve fields. They can be copied from another instance, read from JSON,
 * or written to a JSON string under the same keys that fromJson reads, so the output of
 * toJsonString fed back to fromJson restores every field.
 */
package com.pelmevex.zozo.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Fapiao implements Serializable {

	public int fid = 0;
	public String comname = "";
	public String swdjhao = "";// 税务登记号
	public String bankcardno = "";
	public String bankname = "";
	public String office = "";
	public String addr = "";
	public String contact = "";
	public String telphone = "";
	public String phone = "";

	public String memo = "";
	public String kuaidi = "";

	/**
	 * f must not be null. Every field is copied, with strings shared by reference.
	 */
	public void fromFapiao(Fapiao f) {

		fid = f.fid;
		comname = f.comname;
		swdjhao = f.swdjhao;
		bankcardno = f.bankcardno;
		bankname = f.bankname;
		office = f.office;
		addr = f.addr;
		contact = f.contact;
		telphone = f.telphone;
		phone = f.phone;
		memo = f.memo;
		kuaidi = f.kuaidi;

	}

	/**
	 * A null json leaves every field unchanged. A missing key sets an int to 0 and a string to
	 * empty.
	 */
	public void fromJson(JSONObject json) {
		if (json == null)
			return;
		Log.d("[ZOZO]", "Fapiao fromJson:" + json.toString());
		fid = json.optInt("fid");
		comname = json.optString("comname");
		swdjhao = json.optString("swdjhao");
		bankcardno = json.optString("bankcardno");
		bankname = json.optString("bankname");
		office = json.optString("office");
		addr = json.optString("addr");
		contact = json.optString("contact");
		telphone = json.optString("telphone");
		phone = json.optString("phone");

		memo = json.optString("memo");
		kuaidi = json.optString("kuaidi");

	}

	/**
	 * If a put throws JSONException, the stack trace is printed and the empty string is returned
	 * instead of partial JSON.
	 */
	public String toJsonString() {
		String ret = "";
		JSONObject json = new JSONObject();
		try {
			json.put("fid", fid);
			json.put("comname", comname);
			json.put("swdjhao", swdjhao);
			json.put("bankcardno", bankcardno);
			json.put("bankname", bankname);
			json.put("office", office);
			json.put("addr", addr);
			json.put("contact", contact);
			json.put("telphone", telphone);
			json.put("phone", phone);

			json.put("memo", memo);
			json.put("kuaidi", kuaidi);

			ret = json.toString();

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return ret;
	}

}
