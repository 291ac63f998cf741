/*
 * Orders messages by msgdate ascending, oldest first; equal dates compare as 0, so a stable sort
 * such as Collections.sort keeps their earlier relative order.
 */
package com.pelmevex.zozo.message;

import com.pelmevex.zozo.db.entity.TMessage;

import java.util.Comparator;

public class TMessageSortByTime implements Comparator<TMessage>
{
    public int compare(TMessage m1, TMessage m2) {
        if (m1.getMsgdate() < m2.getMsgdate()) return -1;
        else if (m1.getMsgdate() == m2.getMsgdate()) return 0;
        else return 1;
    }
}
