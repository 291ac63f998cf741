// Stand-in for com.twotoasters.jazzylistview.JazzyEffect of JazzyListView (not served): the
// animation a JazzyListView plays on each row that scrolls into view.
package com.twotoasters.jazzylistview;

import android.view.View;
import android.view.ViewPropertyAnimator;

public interface JazzyEffect {

    /**
     * Puts item in its start state before it animates. scrollDirection is 1 when the list
     * scrolls down (rows come in at the bottom) and -1 when it scrolls up.
     */
    void initView(View item, int position, int scrollDirection);

    /**
     * Sets the end state on animator (item.animate()); the list sets its duration and starts it.
     */
    void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator);
}
