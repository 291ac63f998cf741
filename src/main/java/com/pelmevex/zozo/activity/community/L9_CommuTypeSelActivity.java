/*
 * Lets the user choose community types from a two-level list: first-level category names on the
 * left, and second-level entries (each with an integer sid) on the right. In single mode one sid
 * is kept in singleSel; in multi mode up to MAXSEL sids are kept in selMap, seeded from a
 * comma-separated intent extra. Clicking a category swaps the right-hand list's data through
 * mainClicked, and clicking an entry changes the selection through subClicked. Both adapters read
 * the activity's selection state when binding rows. doSubmit checks that something is selected,
 * then returns the choice and the current category name as the activity result.
 */
package com.pelmevex.zozo.activity.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.manager.CommuTypeMgr;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class L9_CommuTypeSelActivity extends BaseActivity {

    /**
     * Upper bound on selections in multi mode, enforced in subClicked and shown in its toast.
     */
    private final int MAXSEL = 10;

    private ListView mainListView, subListView;

    private MainAdapter mainAdapter;
    private SubAdapter subAdapter;

    private List<String> mainData;
    private Map<String, ArrayList<CommuTypeMgr.CommuTypeMapIndex>> subData;

    private String servicesSel;
    private boolean multisel = false;
    /**
     * EXTRA_MULTISEL is read as a boolean flag on input but written back as the comma-separated id
     * string in the result.
     */
    public final static String EXTRA_SINGLEVALUE = "singlesel";
    public final static String EXTRA_MULTISEL = "multisel";
    public final static String EXTRA_SERVICESEL = "servicesel";

    private String mainTitle;
    /**
     * Selected sids in multi mode, each mapped to its own string form; the values are joined in
     * doSubmit.
     */
    private Map<Integer, String> selMap = new HashMap<Integer, String>();

    /**
     * In single mode the selected sid; 0 or below is treated as nothing selected.
     */
    private int singleSel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l9_activity_commutype_sel);

        TitleBar tb = (TitleBar) findViewById(R.id.title_bar);
        tb.setLeftImageResource(R.drawable.title_back);
        tb.setLeftText("返回");
        tb.setLeftTextColor(Color.WHITE);
        tb.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                finish();
            }
        });
        tb.setTitle(getString(R.string.l9_commutype_sel_title));
        tb.setTitleColor(Color.WHITE);

        tb.setDividerColor(Color.GRAY);
        tb.setActionTextColor(Color.WHITE);
        // The OK text action on the title bar is the only path that returns a result; the back
        // button finishes without one.
        tb.addAction(new TitleBar.TextAction(getString(R.string.btn_dialog_ok)) {
            @Override
            public void performAction(View v) {
                doSubmit();
            }
        });

        //init data
        singleSel = getIntent().getIntExtra(EXTRA_SINGLEVALUE,0);
        multisel = getIntent().getBooleanExtra(EXTRA_MULTISEL,false);
        servicesSel = getIntent().getStringExtra(EXTRA_SERVICESEL);
        Log.d("[ZOZO]","CommuType Sel:" + servicesSel);
        // Only multi mode reads the preset list. For example "3,7,3" becomes selMap {3:"3",
        // 7:"7"}, because repeated ids are skipped.
        if(multisel && servicesSel != null && servicesSel.length() > 0) {
            String[] arr = servicesSel.split(",");
            if(arr != null && arr.length > 0) {
                for(int t=0;t<arr.length;t++) {
                    int id = Helper.string2int(arr[t]);
                    if(!selMap.containsKey(id))
                        selMap.put(id,String.valueOf(id));
                }
            }
        }

        initViews();

    }

    private void initViews() {

        mainListView = (ListView)findViewById(R.id.mainlist);
        subListView = (ListView)findViewById(R.id.sublist);

        // The category to show first is taken from the entry whose sid equals singleSel; when none
        // is found, the first category is shown.
        CommuTypeMgr.CommuTypeMapIndex defaultIndex = CommuTypeMgr.instance(ZozoApp.getInstance().getApplicationContext()).getData(singleSel);
        mainData = CommuTypeMgr.instance(ZozoApp.getInstance().getApplicationContext()).firstLevelArray;
        subData = CommuTypeMgr.instance(this).secondLevelMap;
        int defaultMain = 0;
        List<CommuTypeMgr.CommuTypeMapIndex> subSub;
        if(defaultIndex != null) {
            for(int i=0;i< mainData.size();i++) {
                String m = mainData.get(i);
                if(m.equals(defaultIndex.big)) {
                    mainTitle = m;
                    defaultMain = i;
                    break;
                }
            }
            // If no category name equals defaultIndex.big, defaultMain stays 0 and mainTitle stays
            // unset, while the right-hand list still shows that entry's group.
            subSub = subData.get(defaultIndex.big);
        } else {
            mainTitle = mainData.get(0);
            subSub = subData.get(mainTitle);
        }

        // Both adapters copy the lists they are given into their own lists, so later changes to
        // the manager's lists do not reach them without resetData.
        mainAdapter = new MainAdapter(this,mainData,defaultMain);
        subAdapter = new SubAdapter(this,subSub);

        mainListView.setAdapter(mainAdapter);
        subListView.setAdapter(subAdapter);
    }

    /**
     * Returns RESULT_OK only when the current mode has a selection; otherwise a toast is shown and
     * the screen stays open.
     */
    private void doSubmit() {

        boolean empty = false;
        if(multisel)
        {
            if(selMap.size() <= 0) empty = true;
        }
        else
        {
            if(singleSel <= 0) empty = true;
        }
        if(empty)
        {
            showMiddleToast(R.string.shifu_servicetype_sel_empty);
            return;
        }
        Intent i = new Intent();
        if(multisel) {
            // Ids follow the HashMap's iteration order, not the order they were tapped; e.g.
            // selMap {3, 7} gives "3,7".
            String ids = "";
            for(String id : selMap.values()) {
                if(ids.length() > 0) ids += ",";
                ids += id;
            }
            i.putExtra(EXTRA_MULTISEL,ids);
            Log.d("[ZOZO]","IDS:" + ids);
        }
        else {
            i.putExtra(EXTRA_SINGLEVALUE,singleSel);
        }
        // main_title is the last category clicked, which need not hold the selected entries.
        i.putExtra("main_title", mainTitle);
        this.setResult(RESULT_OK,i);
        finish();
    }

    /**
     * The caller (MainAdapter's click) sets selectPosition before calling this, so notifying
     * mainAdapter moves the highlight, and the right-hand list is refilled with the new category's
     * entries.
     */
    private void mainClicked(String main) {

        mainTitle = main;
        List<CommuTypeMgr.CommuTypeMapIndex> subArr = subData.get(main);
        subAdapter.resetData(subArr);
        mainAdapter.notifyDataSetChanged();
        subAdapter.notifyDataSetChanged();
    }

    private void subClicked(CommuTypeMgr.CommuTypeMapIndex index) {
        if(multisel) {
            if(selMap.containsKey(index.sid))
            {
                selMap.remove(index.sid);
            }
            else
            {
                // A tap that removes an entry is always allowed; one that would add an 11th is
                // refused with a toast and the selection stays unchanged.
                if(selMap.size() >= MAXSEL)
                {
                    showMiddleToast(String.format(getString(R.string.shifu_servicetype_maxcount),MAXSEL));
                    return;
                }
                selMap.put(index.sid,String.valueOf(index.sid));
            }
            subAdapter.notifyDataSetChanged();
        }
        else
        {
            // In single mode, tapping the entry that is already selected does not clear it, so
            // once something is chosen there is always a selection.
            if(singleSel != index.sid) {
                singleSel = index.sid;
                subAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shared by both adapters; checkimg is filled only for the right-hand rows.
     */
    static class MainViewHolder {
        View layout;
        TextView title;
        ImageView checkimg;
    }

    public class MainAdapter extends BaseAdapter {

        private Context mContext;
        /**
         * Position of the highlighted category row; the row at this position is drawn white and
         * the others with the section background.
         */
        private int selectPosition = 0;
        private List<String> dataSource = new ArrayList<String>();

        public MainAdapter(Context context, List<String> arr, int defaultSel) {
            selectPosition = defaultSel;
            mContext = context;
            dataSource.addAll(arr);
        }

        @Override
        public int getCount() {
            return dataSource == null ? 0 : dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            return position < getCount() && position >= 0 ? dataSource.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectItem(int selectItem) {
            this.selectPosition = selectItem;
        }

        public int getSelectItem() {
            return selectPosition;
        }

        @Override
        public View getView(final int fpos, View convertView, ViewGroup parent) {

            final String title = dataSource.get(fpos);
            MainViewHolder holder = null;
            if (null == convertView) {
                convertView = View.inflate(mContext, R.layout.h9_servicesel_main_item, null);
                holder = new MainViewHolder();
                holder.layout = convertView.findViewById(R.id.layout);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (MainViewHolder)convertView.getTag();
            }
            holder.title.setText(title);
            if (fpos == selectPosition) {
                holder.layout.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                holder.layout.setBackgroundColor(getResources().getColor(R.color.table_section_bg));
            }
            // The listener is attached again on every bind because a recycled row may now show a
            // different position and title.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPosition = fpos;
                    mainClicked(title);
                }
            });
            return convertView;

        }
    }

    public class SubAdapter extends BaseAdapter {

        private Context mContext;
        private List<CommuTypeMgr.CommuTypeMapIndex> dataSource = new ArrayList<CommuTypeMgr.CommuTypeMapIndex>();

        public SubAdapter(Context context, List<CommuTypeMgr.CommuTypeMapIndex> arr) {
            mContext = context;
            dataSource.addAll(arr);
        }

        /**
         * Replaces the contents in place; the caller must call notifyDataSetChanged afterwards to
         * redraw.
         */
        public void resetData(List<CommuTypeMgr.CommuTypeMapIndex> arr) {
            dataSource.clear();
            dataSource.addAll(arr);
        }

        @Override
        public int getCount() {
            return dataSource == null ? 0 : dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            return position < getCount() && position >= 0 ? dataSource.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int fpos, View convertView, ViewGroup parent) {
            final CommuTypeMgr.CommuTypeMapIndex smi = dataSource.get(fpos);
            MainViewHolder holder = null;
            if (null == convertView) {
                convertView = View.inflate(mContext, R.layout.h9_servicesel_sub_item, null);
                holder = new MainViewHolder();
                holder.layout = convertView.findViewById(R.id.layout);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.checkimg = (ImageView)convertView.findViewById(R.id.checkimg);
                convertView.setTag(holder);
            } else {
                holder = (MainViewHolder)convertView.getTag();
            }
            holder.title.setText(smi.second);

            // Multi mode always shows the checkbox, checked or unchecked; single mode shows the
            // check only on the selected row.
            if(multisel) {
                if(selMap.containsKey(smi.sid))
                    holder.checkimg.setImageResource(R.drawable.checkbox_checked);
                else holder.checkimg.setImageResource(R.drawable.checkbox_unchecked);
            }
            else
            {
                if(singleSel == smi.sid) {
                    holder.checkimg.setImageResource(R.drawable.checkbox_checked);
                    holder.checkimg.setVisibility(View.VISIBLE);
                } else
                    holder.checkimg.setVisibility(View.INVISIBLE);
            }

            View.OnClickListener ocl = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subClicked(smi);
                }
            };

            // The same listener is set on the check image and on the whole row, so a tap on either
            // one changes the selection.
            holder.checkimg.setOnClickListener(ocl);
            convertView.setOnClickListener(ocl);
            return convertView;
        }
    }

}
