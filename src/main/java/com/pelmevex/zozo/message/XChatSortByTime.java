/*
 * Orders conversations by lastmsgdate descending, newest first; equal dates compare as 0.
 */
package com.pelmevex.zozo.message;

import java.util.Comparator;

public class XChatSortByTime implements Comparator<XChatModel> {

	@Override
	public int compare(XChatModel msg1, XChatModel msg2) {
		if (msg1.lastmsgdate < msg2.lastmsgdate)
			return 1;
		else if (msg1.lastmsgdate == msg2.lastmsgdate)
			return 0;
		else
			return -1;
	}
}
