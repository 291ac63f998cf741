// Stand-in for com.external.tagview.OnTagClickListener (vendored tag widget, not served).
package com.external.tagview;

public interface OnTagClickListener {
    /** tag, at position in TagView.getTags(), was tapped. */
    void onTagClick(Tag tag, int position);
}
