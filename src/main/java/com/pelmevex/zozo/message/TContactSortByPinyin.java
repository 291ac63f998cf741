/*
 * Orders contacts alphabetically by pinyin, ignoring case; a null pinyin on either side throws
 * NullPointerException.
 */
package com.pelmevex.zozo.message;

import com.pelmevex.zozo.db.entity.TContact;

import java.util.Comparator;

public class TContactSortByPinyin implements Comparator<TContact>
{
    public int compare(TContact c1, TContact c2) {
        return c1.getPinyin().compareToIgnoreCase(c2.getPinyin());
    }
}
