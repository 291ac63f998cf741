/*
 * Wraps one home-feed row. hptype picks the row kind, and pdata holds the matching payload, which
 * HomeBufData sets to a NearbyEnt, NearbyPerson or GoodsPost. A new row is HPT_TITLE with null
 * pdata.
 */
package com.pelmevex.zozo.model.Home;

public class HomePost
{
	static final public int HPT_TITLE = 0;
	static final public int HPT_MORE = 1;
	static final public int HPT_PERSON = 2;
	static final public int HPT_ENT = 3;
	static final public int HPT_GOODS = 4;
	static final public int HPT_MAX = 5;

	static final public int HDT_COM = 1;
	static final public int HDT_PERSON = 2;
	static final public int HDT_GOODS = 3;

	static final public int HADT_NONE = 0;
	static final public int HADT_URL = 1;

	public int hptype;
	public Object pdata;

	public HomePost()
	{
		hptype = HPT_TITLE;
		pdata = null;
	}

}
