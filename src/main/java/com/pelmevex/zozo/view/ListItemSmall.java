package com.pelmevex.zozo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Smaller-text variant of ListItem1, used as a section header row that leads to more entries.
 */
public class ListItemSmall extends ListItem1 {

    public ListItemSmall(Context context, AttributeSet attrs) {
        super(context, attrs, 13f);
    }
}
