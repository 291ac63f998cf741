// Stand-in for com.external.tagview.OnTagDeleteListener (vendored tag widget, not served).
package com.external.tagview;

public interface OnTagDeleteListener {
    /** tag, which was at position, has been removed through its delete mark. */
    void onTagDeleted(Tag tag, int position);
}
