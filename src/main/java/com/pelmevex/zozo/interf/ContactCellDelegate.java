package com.pelmevex.zozo.interf;

import android.view.View;

import com.pelmevex.zozo.db.entity.TContact;

/**
 * Row callbacks of the contact list (D0_ContactAdapter).
 */
public interface ContactCellDelegate {

    void didClicked(TContact ct, View v);

    void needPopMenu(TContact ct, View v);
}
