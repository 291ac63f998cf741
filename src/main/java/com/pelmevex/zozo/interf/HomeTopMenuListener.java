package com.pelmevex.zozo.interf;

/**
 * Top menu actions of the home pages.
 */
public interface HomeTopMenuListener {

    void onEditClick();

    void onSearchClick();

    void onTabSwitch(int index);
}
