/*
 * Collects ReportExcelLine rows in the order addALine receives them, holding the caller's own
 * objects.
 */
package com.pelmevex.zozo.model.hezi;

import java.util.ArrayList;

public class ReportExcelModel {
	
	public ArrayList<ReportExcelLine> datas = new ArrayList<ReportExcelLine>();
	
	public void addALine(ReportExcelLine line) {
		datas.add(line);
	}
	
}
