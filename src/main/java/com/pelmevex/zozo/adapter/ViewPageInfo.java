package com.pelmevex.zozo.adapter;

import android.os.Bundle;

/**
 * One tab of a ViewPageFragmentAdapter: its label, tag, the fragment class to build and the
 * arguments handed to that fragment.
 */
public final class ViewPageInfo {

    public final String tag;
    public final Class<?> clss;
    public final Bundle args;
    public final String title;

    public ViewPageInfo(String _title, String _tag, Class<?> _class, Bundle _args) {
        title = _title;
        tag = _tag;
        clss = _class;
        args = _args;
    }
}
