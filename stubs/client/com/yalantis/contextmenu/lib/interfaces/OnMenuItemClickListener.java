// Stand-in for com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener of the Yalantis
// context menu (not served): told which menu row was tapped, by its position in the list.
package com.yalantis.contextmenu.lib.interfaces;

import android.view.View;

public interface OnMenuItemClickListener {
    void onMenuItemClick(View clickedView, int position);
}
