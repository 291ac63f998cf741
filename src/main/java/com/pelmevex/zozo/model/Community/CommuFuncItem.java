/*
 * Describes the entries of a function grid: each item pairs a drawable resource id, a string
 * resource id and a type, built through the static fromValue factory. DEFAULT_GRIDITEM holds a
 * fixed set of six entries, all typed WGITYPE_INFO.
 */
package com.pelmevex.zozo.model.Community;

import com.pelmevex.zozo.R;

public class CommuFuncItem
{
	public int imageid = 0;
	public int titleid = 0;
	public int type = 0;

	static final public int WGITYPE_INFO = 1;

	/**
	 * The array is static and its elements have public mutable fields, so code that changes an
	 * entry's fields changes it for every later reader.
	 */
	static final public CommuFuncItem[] DEFAULT_GRIDITEM = { CommuFuncItem.fromValue(R.drawable.work_shifu, R.string.workgrid_shifu, CommuFuncItem.WGITYPE_INFO),
			CommuFuncItem.fromValue(R.drawable.work_kaoqin, R.string.workgrid_kaoqin, CommuFuncItem.WGITYPE_INFO),
			CommuFuncItem.fromValue(R.drawable.work_comaccount, R.string.workgrid_comaccount, CommuFuncItem.WGITYPE_INFO),
			CommuFuncItem.fromValue(R.drawable.work_report, R.string.workgrid_report, CommuFuncItem.WGITYPE_INFO),
			CommuFuncItem.fromValue(R.drawable.work_meeting, R.string.workgrid_meeting, CommuFuncItem.WGITYPE_INFO),
			CommuFuncItem.fromValue(R.drawable.work_ldxx, R.string.workgrid_ldxx, CommuFuncItem.WGITYPE_INFO) };

	public static CommuFuncItem fromValue(int imageid, int titleid, int type)
	{
		CommuFuncItem e = new CommuFuncItem();
		e.imageid = imageid;
		e.titleid = titleid;
		e.type = type;
		return e;
	}

}
