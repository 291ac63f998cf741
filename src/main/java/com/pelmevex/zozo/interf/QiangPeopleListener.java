package com.pelmevex.zozo.interf;

import com.pelmevex.zozo.model.QiangPeople;

/**
 * Row callbacks of H2_MyShifuQiangListAdapter.
 */
public interface QiangPeopleListener {

    void onItemClick(QiangPeople people);

    void onItemViewClick(QiangPeople people, int position);
}
