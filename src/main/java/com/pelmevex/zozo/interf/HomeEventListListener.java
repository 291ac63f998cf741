package com.pelmevex.zozo.interf;

/**
 * Row callbacks of K1_EventAdapter and the other event/community lists.
 */
public interface HomeEventListListener {

    void onItemClick(int id, int type, String name);

    void onPullloadMore();
}
