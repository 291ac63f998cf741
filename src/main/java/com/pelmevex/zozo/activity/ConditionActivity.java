/*
 * Collects people-search filters (a keyword, sex, an age range, hometown text, a city and an
 * industry) and launches ConditionMenActivity with them as Intent extras. onCreate builds the
 * views and two OptionsPickerView dialogs. The pickers' listeners, the click handler and
 * onActivityResult each write their choice into the activity's fields and into the matching row
 * text. Hometown and industry come back from SettingTextActivity and IndustrySelActivity through
 * onActivityResult, told apart by request code. The search button reads the keyword from the
 * EditText at tap time and sends whatever the other fields hold then, zeros or an empty string for
 * anything never picked.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.external.pickerview.OptionsPickerView;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.manager.AddressMgr;
import com.pelmevex.zozo.manager.IndustryMgr;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class ConditionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Edit tags sent as stEditTag to SettingTextActivity and read back as edittag in
     * onActivityResult; the hometown row sends UBT_TRUENAME, so a result tagged 2 is written to
     * the hometown row and field.
     */
    private final int UBT_NICHENG = 1;
    private final int UBT_TRUENAME = 2;
    private View positionlayout;
    private TextView positionView;
    private View agerlayout;
    private TextView agerView;
    private View hometownlayout;
    private TextView hometownView;
    private View livelayout;
    private TextView liveView;
    private TextView leftView;
    private EditText editText;
    private Button button;
    private RelativeLayout girlRe;
    private TextView girlTe;
    private RelativeLayout boyRe;
    private TextView boyTe;
    private RelativeLayout unlimitedRe;
    private TextView unlimitTe;
    private TextView leftagerView;
    private TextView lefthometownView;
    private TextView leftLiveView;
    /**
     * Filter state handed to ConditionMenActivity by the search button; each field starts at 0 or
     * an empty string, so an untouched filter is sent with that default.
     */
    private String keyWorld="";
    /**
     * Set by the three sex rows in onClick: 2 for girlli, 1 for boyli, 0 for unlimited.
     */
    private int sex=0;
    /**
     * Timestamps set by the age picker as MsgMgr's getTime() minus the age in 365-day years of
     * seconds; startTime comes from the lower age, so it is the later of the two instants.
     */
    private long startTime=0;
    private long endTime=0;

    private String position="";
    private String homeTwon="";
    private OptionsPickerView maxpersonOptions;

    private OptionsPickerView cityOptions;//城市选择器

    /**
     * lid of the city chosen in cityOptions, sent as the area extra.
     */
    private int are=0;

    /**
     * hid of the industry returned by IndustrySelActivity, sent as the hangye extra.
     */
    private int hangye=0;
    /**
     * Request codes that let onActivityResult tell the text editor's result from the industry
     * selector's.
     */
    private final int RESULT_REQUEST_SETTEXT=1007;
    private final int RESULT_REQUEST_INDUSTRY=1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both pickers are built here, before any tap can happen, because onClick calls show() on
        // them directly and would fail on a null picker.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition);
        initTitleBar();
        initView();
        initCity();
        initMaxPerson();
    }

    /**
     * Each of the four rows shares a layout with lefttext and righttext children, so each child is
     * looked up inside its own row view. The label goes on the left, and the chosen value is
     * written to the right later. Every row and the button route to this activity's onClick.
     */
    private void initView() {
        editText = (EditText) findViewById(R.id.edittext);
        button = (Button) findViewById(R.id.button);
        positionlayout = findViewById(R.id.companylayout);
        positionView = (TextView) positionlayout.findViewById(R.id.righttext);
        leftView = (TextView) positionlayout.findViewById(R.id.lefttext);
        leftView.setText("职业");
        agerlayout = findViewById(R.id.ager);
        agerView = (TextView) agerlayout.findViewById(R.id.righttext);
        leftagerView = (TextView) agerlayout.findViewById(R.id.lefttext);
        leftagerView.setText("年龄");
        hometownlayout = findViewById(R.id.hometown);
        hometownView = (TextView) hometownlayout.findViewById(R.id.righttext);
        lefthometownView = (TextView) hometownlayout.findViewById(R.id.lefttext);
        lefthometownView.setText("故乡");
        livelayout = findViewById(R.id.live);
        liveView = (TextView) livelayout.findViewById(R.id.righttext);
        leftLiveView = (TextView) livelayout.findViewById(R.id.lefttext);
        leftLiveView.setText("所在地");
        girlRe= (RelativeLayout) findViewById(R.id.girlli);
        girlTe = (TextView) findViewById(R.id.girlliTe);
        boyRe = (RelativeLayout) findViewById(R.id.boyli);
        boyTe = (TextView) findViewById(R.id.boyte);
        unlimitedRe = (RelativeLayout) findViewById(R.id.unlimited);
        unlimitTe = (TextView) findViewById(R.id.unlimitTe);
        girlRe.setOnClickListener(this);
        boyRe.setOnClickListener(this);
        unlimitedRe.setOnClickListener(this);
        button.setOnClickListener(this);
        positionlayout.setOnClickListener(this);
        hometownlayout.setOnClickListener(this);
        livelayout.setOnClickListener(this);
        agerlayout.setOnClickListener(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("按条件查找可能认识的人");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setActionTextColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        // Each sex row paints itself with day_colorPrimary and white text and resets the other two
        // to white with font_black_0, so exactly one of the three looks selected after a tap.
        switch (v.getId()){
            case R.id.girlli:
                girlRe.setBackgroundColor(getResources().getColor(R.color.day_colorPrimary));
                girlTe.setTextColor(getResources().getColor(R.color.white));
                boyRe.setBackgroundColor(getResources().getColor(R.color.white));
                boyTe.setTextColor(getResources().getColor(R.color.font_black_0));
                unlimitedRe.setBackgroundColor(getResources().getColor(R.color.white));
                unlimitTe.setTextColor(getResources().getColor(R.color.font_black_0));
                sex=2;
                break;
            case R.id.boyli:
                boyRe.setBackgroundColor(getResources().getColor(R.color.day_colorPrimary));
                boyTe.setTextColor(getResources().getColor(R.color.white));
                girlRe.setBackgroundColor(getResources().getColor(R.color.white));
                girlTe.setTextColor(getResources().getColor(R.color.font_black_0));
                unlimitedRe.setBackgroundColor(getResources().getColor(R.color.white));
                unlimitTe.setTextColor(getResources().getColor(R.color.font_black_0));
                sex=1;
                break;
            case R.id.unlimited:
                unlimitedRe.setBackgroundColor(getResources().getColor(R.color.day_colorPrimary));
                unlimitTe.setTextColor(getResources().getColor(R.color.white));
                girlRe.setBackgroundColor(getResources().getColor(R.color.white));
                girlTe.setTextColor(getResources().getColor(R.color.font_black_0));
                boyRe.setBackgroundColor(getResources().getColor(R.color.white));
                boyTe.setTextColor(getResources().getColor(R.color.font_black_0));
                sex=0;
                break;
            case R.id.button:{
                // The keyword is read only now, so the text as it stands at this tap is what gets
                // sent; starttime and endTime are still 0 unless the age picker accepted a range.
                keyWorld=editText.getText().toString();
                Log.e("[ZOZO]","keyWorld;"+keyWorld+"     startTime;"+startTime+"     are："+are+"   hangye"+hangye+"      homeTwon; "+homeTwon+"  sex"+sex);
                Intent intent=new Intent(ConditionActivity.this,ConditionMenActivity.class);
                intent.putExtra("keyword",keyWorld);
                intent.putExtra("starttime",startTime);
                intent.putExtra("endTime",endTime);
                intent.putExtra("area",are);
                intent.putExtra("hangye",hangye);
                intent.putExtra("hometown",homeTwon);
                intent.putExtra("sex",sex);
                startActivity(intent);
                break;}
            case R.id.live:
                cityOptions.show();
                break;
            case R.id.ager:
                maxpersonOptions.show();
                break;
            case R.id.hometown:
            {
                // Reuses the generic text editor: the current hometown is passed in as the
                // starting value, input is capped at 20 and may be empty, and the result returns
                // under RESULT_REQUEST_SETTEXT tagged UBT_TRUENAME.
                Intent stintent = new Intent(ConditionActivity.this, SettingTextActivity.class);
                stintent.putExtra("stTitle","家乡");
                stintent.putExtra("stHint", getString(R.string.setting_textlen_max20));
                stintent.putExtra("stValue", homeTwon);
                stintent.putExtra("stEditTag",UBT_TRUENAME);
                stintent.putExtra("stMaxWords", 20);
                stintent.putExtra("stCanbeNull", true);
                startActivityForResult(stintent, RESULT_REQUEST_SETTEXT);
            }
                break;
            case R.id.companylayout:
            {
                // Passes the logged-in user's own industry as hid, not the filter's current
                // hangye; the chosen hid comes back under RESULT_REQUEST_INDUSTRY.
                Intent intent=new Intent(this, IndustrySelActivity.class);
                intent.putExtra("hid", Login.instance().curLoginUser.industry);
                startActivityForResult(intent, RESULT_REQUEST_INDUSTRY);
            }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a two-level province and city picker from AddressMgr. The first column is
     * firstLevelArray, and for each province in the same order the second column gets a new list
     * filled from its mapProv entry, so the two lists line up by province index. It then
     * preselects the logged-in user's location and, on confirm, stores the chosen city's lid in
     * are.
     */
    private void initCity(){
        cityOptions = new OptionsPickerView(this);

        final ArrayList<String> options1Items = new ArrayList<String>();
        final ArrayList<ArrayList<AddressMgr.CityMapIndex>> options2Items=new ArrayList<ArrayList<AddressMgr.CityMapIndex>>();
        options1Items.addAll(AddressMgr.instance(this).firstLevelArray);
        for (String prov : options1Items) {//第一级分类： 省
            ArrayList<AddressMgr.CityMapIndex> alArray=new ArrayList<AddressMgr.CityMapIndex>();
            alArray.addAll(AddressMgr.instance(this).mapProv.get(prov));
            options2Items.add(alArray);
        }

        cityOptions.setPicker(options1Items, options2Items, true);

        //当前登录用户 查找地区， 初始化 三级选项
        AddressMgr.CityMapIndex cityIndex = AddressMgr.instance(this).queryCity(Login.instance().curLoginUser.location);
        // townSel is never changed, so the third column always starts at 0.
        int provSel = 0, citySel= 0, townSel=0;
        if(cityIndex != null) {
            //找到省的索引
            boolean bFound = false;
            // When the loop ends without a match, provSel equals options1Items.size(), which is
            // not a valid index; bFound lets the else branch reset it to 0.
            for(provSel = 0; provSel < options1Items.size(); provSel++) {
                String prov = options1Items.get(provSel);
                if(prov.equals(cityIndex.prov)) {// 找到了当前登录用户的 省索引
                    bFound = true;
                    break;
                }
            }

            // 找到市的索引
            if (bFound) { //找到省了，才查找 市
                boolean bCityFound = false;
                List<AddressMgr.CityMapIndex> options2list = options2Items.get(provSel);
                if(options2list != null && options2list.size() > 0) {
                    for(citySel = 0; citySel < options2list.size(); citySel++) {
                        AddressMgr.CityMapIndex mapIndex = options2list.get(citySel);
                        // Null entries in a province's list are skipped instead of compared.
                        if(mapIndex == null)
                            continue;

                        // The city is matched by its lid against the user's location itself, not
                        // against the cityIndex found by queryCity.
                        if(mapIndex.lid == Login.instance().curLoginUser.location) {//找到当前登录用户 所在的城市索引
                            bCityFound = true;
                            break;
                        }
                    }
                }
                // As with the province, an unmatched search leaves citySel at the list size.
                // Example: a province with 12 cities and no match ends the loop at 12, so the
                // picker is started at city 0 instead.
                if (!bCityFound) {
                    citySel = 0;
                }
            } else {
                provSel = 0;
            }
        }
        cityOptions.setTitle(getString(R.string.shifu_edit_citytype));

        cityOptions.setCyclic(false, false, false);
        cityOptions.setSelectOptions(provSel, citySel, townSel);
        cityOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                 String prov = options1Items.get(options1);
                // options1 and option2 index the same lists built above, so the chosen
                // CityMapIndex is options2Items.get(options1).get(option2); its lid becomes the
                // area filter, and the row shows province and city separated by a space.
                String city = options2Items.get(options1).get(option2).city;
                AddressMgr.CityMapIndex mapIndex=options2Items.get(options1).get(option2);
                are=mapIndex.lid;
                liveView.setText(prov+" "+city);

                Log.e("[ZOZO]", "prov:" + prov + " city:" + city);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A text result is applied only with RESULT_OK and non-null data. edittag decides which
        // row it fills: 1 fills the position row and field, 2 the hometown row and field, and any
        // other tag is ignored.
        if(requestCode==RESULT_REQUEST_SETTEXT){
            if (resultCode == RESULT_OK && data != null) {
                String strValue = data.getStringExtra("editvalue");
                int editTag =  data.getIntExtra("edittag", 0);
                Log.d("[ZOZO]", "编辑结果 值= " + strValue + "tag = " + editTag);

                String novalue = getString(R.string.setting_novalue);
                switch (editTag) {
                    case UBT_NICHENG: {
                        positionView.setText(strValue);
                        position=strValue;
                    }
                    break;
                    case UBT_TRUENAME :{
                        hometownView.setText(strValue);
                        homeTwon=strValue;
                    }
                    break;
                }
            }

        }else if(requestCode==RESULT_REQUEST_INDUSTRY&&resultCode==RESULT_OK){
                // The returned hid is looked up in IndustryMgr; if no entry matches, hangye and
                // the row keep their previous values. Otherwise the row shows the entry's second
                // field.
                int id = data.getIntExtra("hid", 0);
                IndustryMgr.HangyeMapIndex hangyeMapIndex= IndustryMgr.instance(ConditionActivity.this).getData(id);
                if(hangyeMapIndex!=null) {
                    hangye = hangyeMapIndex.hid;
                    positionView.setText(hangyeMapIndex.second);
                }

        }
    }

    /**
     * Builds a two-column age picker from the age string array. Each second-column entry refers to
     * the first column's list, so both columns offer identical labels and are linked only by
     * index.
     */
    private void initMaxPerson(){
        maxpersonOptions = new OptionsPickerView(this);
        String strAgers[] = getResources().getStringArray(R.array.age);
        final ArrayList<String> options1Items = new ArrayList<String>();
        final ArrayList<ArrayList<String>> options2Items=new ArrayList<ArrayList<String>>();


        for (int i = 0; i < strAgers.length; i++) {
            options1Items.add(strAgers[i]);
        }
        // 第二级与第一级使用同一组年龄
        for (int i = 0; i < options1Items.size(); i++) {

            // The same list object is added each time, not a copy, so there is one entry per
            // first-column age.
            options2Items.add(options1Items);

        }
        maxpersonOptions.setPicker(options1Items, options2Items , false);

        maxpersonOptions.setTitle("年龄范围");
        maxpersonOptions.setCyclic(false);
        maxpersonOptions.setSelectOptions(0);
        maxpersonOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1) ;
                String tx2 = options2Items.get(options1).get(option2);
                Log.e("[ZOZO]", "type" + tx + "   type2" + tx2);
                agerView.setText(tx + "-" + tx2);
                // The range is accepted only when the second age is strictly greater than the
                // first. Otherwise the row still shows the picked labels, startTime and endTime
                // keep their previous values, and a toast asks for a valid range.
                int age1 = DataUtil.getInt(tx);
                int age2 = DataUtil.getInt(tx2);
                if (age2 - age1 > 0) {
                    // 365L forces long arithmetic; in int, 69 * 365 * 24 * 60 * 60 = 2,175,984,000
                    // would overflow. Example: picking 20 and 30 gives startTime = now −
                    // 630,720,000 and endTime = now − 946,080,000, so endTime is the earlier
                    // instant.
                    startTime = MsgMgr.instance(ConditionActivity.this).getTime() - age1 * 365L * 24 * 60 * 60;
                    endTime = MsgMgr.instance(ConditionActivity.this).getTime() - age2 * 365L * 24 * 60 * 60;
                    Log.e("[ZOZO]", "startTime" + startTime + "  endTime" + endTime);
                } else {
                    showMiddleToast("请选择正确的区间");
                }
            }
        });

    }
}
