package com.pelmevex.zozo.interf;

import android.view.View;

/**
 * Row callbacks of a list whose rows carry a button (D1_AddContactAdapter).
 */
public interface ListWithButtonListener {

    void onItemClick(Object obj, View view);

    void onButtonClick(Object obj1, Object obj2);
}
