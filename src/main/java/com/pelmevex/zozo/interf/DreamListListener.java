package com.pelmevex.zozo.interf;

import com.pelmevex.zozo.model.Dream;

/**
 * Row callbacks of DreamMessagerAdapter.
 */
public interface DreamListListener {

    void onDreamClicked(Dream dream, int position);

    void Clicked(Dream dream, int position);

    void setRed(Dream dream, int position);

    void onPullloadMore();
}
