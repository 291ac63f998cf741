package com.pelmevex.zozo.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelmevex.zozo.activity.ImagePagerActivity;

import java.util.ArrayList;

/**
 * Click listener for a thumbnail: opens the full-size viewer (ImagePagerActivity) with the
 * ClickImageParam that the clicked view carries as its tag. A view without such a tag does
 * nothing.
 */
public class ClickSmallImage implements View.OnClickListener {

    private Context mContext;
    /** Set instead of mContext when created from a fragment; its activity starts the viewer. */
    private Fragment mFragment;
    public ClickSmallImage(Context context) {
        mContext = context;
    }

    /**
     * did is the id of the post the pictures belong to; the viewer shows the pictures alone and
     * does not use it.
     */
    public ClickSmallImage(Context context, long did) {
        mContext = context;
    }

    public ClickSmallImage(Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (!(tag instanceof ClickImageParam)) {
            return;
        }
        ClickImageParam param = (ClickImageParam) tag;
        Context context = mFragment != null ? mFragment.getActivity() : mContext;
        Intent intent = new Intent(context, ImagePagerActivity.class);
        if (param.urls != null) {
            intent.putExtra(ImagePagerActivity.EXTRA_MARRAYURI, param.urls);
            intent.putExtra(ImagePagerActivity.EXTRA_MPAGERPOSITION, param.pos);
            intent.putExtra(ImagePagerActivity.EXTRA_NEEDEDIT, param.needEdit);
        } else {
            intent.putExtra(ImagePagerActivity.EXTRA_MSINGLEURI, param.url);
        }
        context.startActivity(intent);
    }

    /**
     * What the viewer shows: either a list of uris opened at pos (needEdit opens the viewer in its
     * edit mode, with a delete action), or one uri.
     */
    public static class ClickImageParam {
        public ArrayList<String> urls;
        public int pos;
        public boolean needEdit;
        public String url;

        public ClickImageParam(ArrayList<String> urls, int pos, boolean needEdit) {
            this.urls = urls;
            this.pos = pos;
            this.needEdit = needEdit;
        }

        public ClickImageParam(String url) {
            this.url = url;
        }
    }
}
