/*
 * Presents a two-pane industry picker: the left list shows first-level category names and the
 * right list shows the second-level entries of the highlighted category. Both panes read
 * IndustryMgr's firstLevelArray and secondLevelMap, and an incoming hid is looked up to preselect
 * its category and entry. Tapping a left row stores its position in MainAdapter and calls
 * mainClicked, which swaps the right adapter's data to that category's entries and moves its
 * highlight to the first one. Tapping a right row stores its position and redraws. The submit menu
 * item returns the highlighted entry's hid under EXTRA_HID with RESULT_OK.
 */
package com.pelmevex.zozo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.manager.IndustryMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndustrySelActivity extends BaseActivity {
    /**
     * Key for both the preselected hid read from the starting intent and the hid put into the
     * result intent.
     */
    public static final String EXTRA_HID = "hid";

    private ListView mainListView;
    private ListView subListView;
    private MainAdapter mainAdapter;
    private SubAdapter subAdapter;

    /**
     * Defaults to 0 when the caller passes no EXTRA_HID.
     */
    private int curHid = 0;
    private List<String>    mainData;
    /**
     * Maps a first-level category name, as it appears in mainData, to that category's second-level
     * entries.
     */
    private Map<String, ArrayList<IndustryMgr.HangyeMapIndex>> subData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry_sel);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);          // 返回按钮

        curHid = getIntent().getIntExtra(EXTRA_HID, 0);
        initViews();
    }

    private void initViews() {

        mainListView = (ListView)findViewById(R.id.mainlist);
        subListView = (ListView)findViewById(R.id.sublist);

        // The else branch below covers a null result from getData.
        IndustryMgr.HangyeMapIndex  curdata = IndustryMgr.instance(ZozoApp.getInstance().getApplicationContext()).getData(curHid);
        mainData = IndustryMgr.instance(ZozoApp.getInstance().getApplicationContext()).firstLevelArray;
        subData = IndustryMgr.instance(this).secondLevelMap;

        List<IndustryMgr.HangyeMapIndex> subArray = null;
        int curMainSel = 0;         // 当前选中的第一级列表
        int curSubSel = 0;          // 当前选中的第二级列表

        // Example: if curdata.big equals the third name in mainData, curMainSel becomes 2; the
        // second loop then searches that category's list for the entry with the same hid, and
        // curSubSel stays 0 if none matches.
        if (curdata != null) {
            // 如果有已经选中行业，就分析出选中的是第几级，然后加载
            // 找到父级数据
            for (int i = 0; i < mainData.size(); i++) {
                String item = mainData.get(i);
                // Stops at the first equal name; if no name matches, curMainSel stays 0.
                if (item.equals(curdata.big)) {
                    curMainSel = i;
                    break;
                }
            }

            subArray = subData.get(curdata.big);
            if (subArray != null && subArray.size() > 0) {
                for (int i = 0; i < subArray.size(); i++) {
                    IndustryMgr.HangyeMapIndex d = subArray.get(i);
                    if (d.hid == curdata.hid) {
                        curSubSel = i;
                        break;
                    }
                }
            }
        } else {
            // With no preselection, the right pane shows the first category's entries with the
            // first entry highlighted, so mainData must not be empty here.
            String item = mainData.get(0);
            subArray = subData.get(item);
        }
        // Each adapter copies the list's elements into its own ArrayList in its constructor, so
        // resetData later changes only that copy and not the lists held in subData.
        mainAdapter = new MainAdapter(this, mainData, curMainSel);
        subAdapter = new SubAdapter(this, subArray, curSubSel);

        mainListView.setAdapter(mainAdapter);
        subListView.setAdapter(subAdapter);
    }
    // Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_ok, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate closes the screen without setting a result.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.submit) {
            // getCurSel returns null when selectPosition is past the end of the right list, and 0
            // is then sent as the hid.
            IndustryMgr.HangyeMapIndex curSel = subAdapter.getCurSel();
            int hid = 0;
            if (curSel != null) {
                hid = curSel.hid;
            }
            Intent resultIntent = new Intent();
            resultIntent.putExtra(EXTRA_HID, hid);
            setResult(RESULT_OK, resultIntent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    // 第一级被点击后
    private void mainClicked(String bigCatagory) {
        // Refills the right pane with the clicked category's entries and moves its highlight back
        // to the first entry.
        List<IndustryMgr.HangyeMapIndex> array = subData.get(bigCatagory);

        subAdapter.resetData(array);
        subAdapter.setSelectItem(0);

        // The left adapter is notified so that the selectPosition, set by the row's click listener
        // before this call, repaints the row backgrounds. The right adapter is notified for its
        // new data.
        mainAdapter.notifyDataSetChanged();
        subAdapter.notifyDataSetChanged();


    }

    // 第二集被点击后的方法
    private void subClicked(IndustryMgr.HangyeMapIndex industry) {
        // The row's click listener has already updated selectPosition, so a redraw is all that is
        // needed to move the text highlight.
        subAdapter.notifyDataSetChanged();
    }

    //    第一级列表
    public class MainAdapter extends BaseAdapter {
        /**
         * Index of the highlighted row: getView paints it white and every other row with
         * table_section_bg.
         */
        private int selectPosition = 0;
        private List<String> dataSource = new ArrayList<>();
        private Context mContext;

        public MainAdapter(Context c, List<String> data, int pos) {
            mContext = c;
            selectPosition = pos;
            // Copies the given list's elements into dataSource.
            dataSource.addAll(data);
        }

        @Override
        public int getCount() {
            if(dataSource == null){
                return 0;
            }
            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            if(position < getCount() && position >= 0){
                return dataSource.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectItem(int position){
            selectPosition = position;
        }

        public int getSelectItem(){
            return selectPosition;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final String title = dataSource.get(position);
            MainViewHolder vholder = null;

            // A recycled convertView carries its MainViewHolder as its tag, so findViewById only
            // runs for newly inflated rows.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.industry_main_item, null);
                vholder = new MainViewHolder();
                vholder.layout = convertView.findViewById(R.id.layout);
                vholder.title = (TextView)convertView.findViewById(R.id.title);

                convertView.setTag(vholder);
            } else {
                vholder = (MainViewHolder) convertView.getTag();
            }

            vholder.title.setText(title);

            if (position == selectPosition) {
                vholder.layout.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                vholder.layout.setBackgroundColor(getResources().getColor(R.color.table_section_bg));
            }

            // The listener is set on every bind so it captures this row's current position and
            // title, even when the view was recycled from another row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainAdapter.this.selectPosition = position;
                    mainClicked(title);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's root layout and title view; both adapters use it.
     */
    static class MainViewHolder {
        View layout;
        TextView title;
    }

    //    第二级列表 适配器
    public class SubAdapter extends BaseAdapter {
        private int selectPosition = 0;
        private List<IndustryMgr.HangyeMapIndex> dataSource = new ArrayList<>();
        private Context mContext;

        public SubAdapter(Context c, List<IndustryMgr.HangyeMapIndex> data, int pos) {
            mContext = c;
            selectPosition = pos;
            dataSource.addAll(data);
        }

        /**
         * Replaces the contents in place, keeping the same list object for getCount and getView.
         */
        public void resetData(List<IndustryMgr.HangyeMapIndex> newArray) {
            dataSource.clear();
            dataSource.addAll(newArray);
        }

        @Override
        public int getCount() {
            if(dataSource == null){
                return 0;
            }
            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            if(position < getCount() && position >= 0){
                return dataSource.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectItem(int position){
            selectPosition = position;
        }

        public int getSelectItem(){
            return selectPosition;
        }

        /**
         * Checks only the upper bound: with 3 entries and selectPosition 3 it returns null, and
         * with selectPosition 1 it returns the second entry.
         */
        public IndustryMgr.HangyeMapIndex getCurSel() {
            if (selectPosition < dataSource.size()) {
                return dataSource.get(selectPosition);
            }
            return null;
        }


//        第二集中每一个条目的内容

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final IndustryMgr.HangyeMapIndex hmi = dataSource.get(position);
            MainViewHolder vholder = null;

            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.industry_sub_item, null);
                vholder = new MainViewHolder();
                vholder.layout = convertView.findViewById(R.id.layout);
                vholder.title = (TextView)convertView.findViewById(R.id.title);

                convertView.setTag(vholder);
            } else {
                vholder = (MainViewHolder) convertView.getTag();
            }

            // Right-hand rows show each entry's second field.
            vholder.title.setText(hmi.second);

            // The highlighted entry gets menu_normal_color text and all others get menu_sub_color;
            // the highlight changes text colour, not background.
            if (selectPosition >= 0 && position == selectPosition) {
                vholder.title.setTextColor(getResources().getColor(R.color.menu_normal_color));
            } else {
                vholder.title.setTextColor(getResources().getColor(R.color.menu_sub_color));
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the tapped row before subClicked redraws the list.
                    SubAdapter.this.selectPosition = position;
                    subClicked(hmi);
                }
            });
            return convertView;
        }
    }
}
