// Stand-in for com.external.tagview.Tag (a vendored tag widget not served by any registry):
// one tag of a TagView, its text and its look. Sizes are in dp.
package com.external.tagview;

import android.graphics.Color;

public class Tag {
    public String text;
    public float radius = 5f;
    public float layoutBorderSize = 0f;
    public int layoutColor = 0xFF9E9E9E;
    public int layoutColorPress = 0xFF757575;
    public int layoutBorderColor = Color.WHITE;
    public int tagTextColor = Color.WHITE;
    public int deleteIndicatorColor = Color.WHITE;
    /** Shows a delete mark on the tag; tapping it removes the tag. */
    public boolean isDeletable = false;

    public Tag(String text) {
        this.text = text;
    }
}
