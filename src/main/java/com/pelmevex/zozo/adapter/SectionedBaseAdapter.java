package com.pelmevex.zozo.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Base of the sectioned lists shown in a PinnedHeaderListView. The subclass describes its data by
 * section and position in section; this class lays them out as flat list rows, each section as
 * its header row followed by its items. Header rows use view type 1, item rows view type 0.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int ITEM_VIEW_TYPE = 0;
    private static final int HEADER_VIEW_TYPE = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        return inSection < 0 ? null : getItem(section, inSection);
    }

    @Override
    public long getItemId(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        return inSection < 0 ? 0 : getItemId(section, inSection);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        if (inSection < 0) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, inSection, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) < 0;
    }

    /**
     * The section a list row (header or item) belongs to.
     */
    public int getSectionForPosition(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                return i;
            }
            start = end;
        }
        return sections - 1;
    }

    /**
     * The item's position in its section; -1 for the section's header row.
     */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }
}
