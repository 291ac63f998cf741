/*
 * Holds a nearby company read from JSON. fromJson maps "comname", "comid", the coordinates,
 * status, "supplys", "needs" and "descr", then rewrites the separators in the supply and need
 * text.
 */
package com.pelmevex.zozo.model.Home;

import org.json.JSONObject;

public class NearbyEnt
{
	public String company;
	public String area;
	public String desc;
	public String supplys;
	public String needs;
	public long comid;
	public int status;
	public double longitude;
	public double latitude;

	public NearbyEnt()
	{
		company = "";
		area = "";
		desc = "";
		supplys = "";
		needs = "";
		comid = 0;
		status = 0;
		longitude = 0.0;
		latitude = 0.0;
	}

	public void fromJson(JSONObject jsonobj)
	{
		this.company = jsonobj.optString("comname");
		this.comid =  jsonobj.optLong("comid");
		this.longitude = jsonobj.optDouble("longitude");
		this.latitude = jsonobj.optDouble("latitude");
		this.status = jsonobj.optInt("status");
		this.supplys = jsonobj.optString("supplys");
		this.needs = jsonobj.optString("needs");
		this.desc = jsonobj.optString("descr");

        // "}@$" separates the entries
        this.supplys = this.supplys.replaceAll("\\}@\\$"," ");
        // e.g. "steel}@$glass" becomes "steel glass". replaceAll takes a regex, hence the escaped
        // brace and dollar.
        this.needs = this.needs.replaceAll("\\}@\\$"," ");
	}

}
