/*
 * Holds one home-page ad. fromJson builds imageurl by prefixing the "pic" file name with the
 * server's ad resource path, keeps "url" as clickurl and reads type.
 */
package com.pelmevex.zozo.model.Home;

import org.json.JSONObject;

public class HomeAd
{
	public String imageurl;
	public String clickurl;
	public int type;

	public HomeAd()
	{
		imageurl = "";
		clickurl = "";
		type = 0;
	}

	public void fromJson(JSONObject jsonobj)
	{
		this.imageurl = String.format("%s%s%s", "http://www.appserver.example/","resource/ad/",jsonobj.optString("pic"));
		this.clickurl = jsonobj.optString("url");
		this.type = jsonobj.optInt("type");
	}

}
