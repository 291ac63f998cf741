/*
 * One row of a ReportExcelModel: a text list and an integer-to-integer map, both starting empty
 * for the caller to fill.
 */
package com.pelmevex.zozo.model.hezi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReportExcelLine {

	public ArrayList<CharSequence> textArray = new ArrayList<CharSequence>();
	public Map<Integer, Integer> bgMap = new HashMap<Integer, Integer>();
}
