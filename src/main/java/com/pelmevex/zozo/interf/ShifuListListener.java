package com.pelmevex.zozo.interf;

import com.pelmevex.zozo.model.Shifu;

/**
 * Row callbacks of the Shifu lists (H1_ShifuAdapter, H2_MyShifuAdapter).
 */
public interface ShifuListListener {

    void onChatClicked(long globalKey);

    void onItemClicked(Shifu shifu);

    void onQiangClicked(Shifu shifu);

    void onPullloadMore();
}
