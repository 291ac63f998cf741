/*
 * Filter screen for communities, which edits two ids: a location and a community type. Both arrive
 * as intent extras and are shown as names in two rows. Tapping the type row opens a separate
 * selection activity for a result, and tapping the address row opens a two-level province/city
 * picker. Both the reply handler and the picker callback overwrite the location and commutype
 * fields. Either title-bar control (back or finish) returns the current pair with RESULT_OK.
 */
package com.pelmevex.zozo.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.external.pickerview.OptionsPickerView;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.manager.AddressMgr;
import com.pelmevex.zozo.manager.CommuTypeMgr;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;

public class ScreenRoomActivity extends Activity{
    /**
     * Request code sent with the type-selection launch and matched again in onActivityResult to
     * recognise its reply.
     */
    public static final int RESULT_REQUEST_COMMUTYPESEL = 1004;
    RelativeLayout typeLayout;
    RelativeLayout addLayout;
    TextView       typeTe;
    TextView       addrTe;

    /**
     * Zero means no value chosen yet; initView leaves the matching label untouched when an id is
     * zero.
     */
    private int commutype = 0;
    private int location = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_room);
        Intent intent = getIntent();
        // Missing extras fall back to 0, so a fresh launch starts with both filters unset.
        location = intent.getIntExtra("location",0);
        commutype = intent.getIntExtra("commutype",0);
        // initView must run before initCity because the picker's callback writes to addrTe. The
        // address row's listener reads cityOptions only when tapped, so it is already built by
        // then.
        initTiterBar();
        initView();
        initCity();

    }

    private void initView() {
        typeLayout = (RelativeLayout)findViewById(R.id.category);
        addLayout  = (RelativeLayout)findViewById(R.id.addrlayout);
        typeTe      = (TextView)findViewById(R.id.catvalue);
        addrTe      = (TextView)findViewById(R.id.cityvalue);

        //设置页面信息
        if(location != 0 ) {
            // The stored location id is looked up to show its province and city, separated by
            // three spaces.
            AddressMgr.CityMapIndex indx = AddressMgr.instance(this).queryCity(location);
            addrTe.setText(indx.prov + "   " + indx.city);
        }

        if(commutype != 0) {
            CommuTypeMgr.CommuTypeMapIndex index = CommuTypeMgr.instance(this).getData(this.commutype);
            String typeName = index.second;
            typeTe.setText(typeName);
        }

        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ScreenRoomActivity.this,L9_CommuTypeSelActivity.class);
                // Opens the selector in single-selection mode with the current type passed as the
                // preselected value.
                intent.putExtra("multisel",false);
                intent.putExtra("singlesel",commutype);
                startActivityForResult(intent,RESULT_REQUEST_COMMUTYPESEL);
            }
        });

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cityOptions.show();
            }
        });

    }

    private OptionsPickerView cityOptions;
    private void initCity() {
        cityOptions = new OptionsPickerView(this);

        // These are parallel lists: entry i of options2Items holds the cities of province i in
        // options1Items. That lets the callback index both lists with the picker's (options1,
        // options2) pair.
        ArrayList<String>                    options1Items = new ArrayList<>();
        ArrayList<ArrayList<AddressMgr.CityMapIndex>> options2Items = new ArrayList<>();

        options1Items.addAll(AddressMgr.instance(this).firstLevelArray);
        for(String prov:options1Items) {
            ArrayList<AddressMgr.CityMapIndex> index = new ArrayList<>();
            index.addAll(AddressMgr.instance(this).mapProv.get(prov));
            options2Items.add(index);
        }

        cityOptions.setPicker(options1Items,options2Items,true);
        cityOptions.setTitle(getString(R.string.shifu_edit_citytype));

        cityOptions.setCyclic(false,false,false);
        // The picker always opens on the first province and first city, even when a location was
        // passed in.
        cityOptions.setSelectOptions(0,0,0);
        cityOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {

                // options3 is ignored because only two levels were supplied to setPicker.
                String prov = options1Items.get(options1);
                AddressMgr.CityMapIndex index = options2Items.get(options1).get(options2);
                // Only the city's lid is kept as the filter value; the province text is used just
                // for the label.
                location = index.lid;
                addrTe.setText(prov + " " + index.city);
                Log.d("[ZOZO]","prov:" + prov + " city:" + index.city);

            }
        });

    }

    private void initTiterBar() {

        TitleBar bar = (TitleBar) findViewById(R.id.title_bar);
        bar.setLeftImageResource(R.drawable.title_back);
        bar.setLeftText("返回");
        bar.setLeftTextColor(Color.WHITE);
        bar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button returns RESULT_OK with the current values, exactly like the
                // finish action. A caller therefore receives any edits made here either way.
                Intent intent = new Intent();
                intent.putExtra("location",location);
                intent.putExtra("commutype",commutype);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        bar.setTitle("筛选社群");
        bar.setTitleColor(Color.WHITE);
        bar.setDividerColor(Color.GRAY);
        bar.setActionTextColor(Color.WHITE);
        bar.addAction(new TitleBar.TextAction(getString(R.string.finish)) {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent();
                intent.putExtra("location",location);
                intent.putExtra("commutype",commutype);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case RESULT_REQUEST_COMMUTYPESEL:
                if(resultCode == RESULT_OK){
                    // The selector's reply carries the chosen id under "singlesel"; if it is
                    // absent, the type resets to 0.
                    commutype = data.getIntExtra("singlesel",0);
                    String mainTitle = data.getStringExtra("main_title");
                    CommuTypeMgr.CommuTypeMapIndex index = CommuTypeMgr.instance(this).getData(commutype);
                    String commutypeTitle = "";
                    // When the id has no entry, the name stays empty, so the label becomes the
                    // main title followed by a single space.
                    if(index != null)
                        commutypeTitle = index.second;
                    Log.d("[ZOZO]","COMMU TYPE:" + commutype + " NAME:" + commutypeTitle + ";mainTitle:" + mainTitle);
                    // The label combines the selector's main title with the type name, for example
                    // "Sports Football".
                    typeTe.setText(mainTitle + " " + commutypeTitle);
                }
                break;
            default:
                break;
        }
    }
}
