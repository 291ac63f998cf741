/*
 * Lets the user pick filter criteria (an industry, a city and a sex) and, on the title bar's save
 * action, returns them as the industry, area and sex extras with RESULT_OK. initView must run
 * before initCity, because it creates user, whose location initCity uses to preselect the picker.
 * Industry comes back from IndustrySelActivity3 through onActivityResult, the city from the
 * OptionsPickerView callback, and the sex from a list dialog. Each one updates a field and its
 * label, and the save action reads the three fields.
 */
package com.pelmevex.zozo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.external.pickerview.OptionsPickerView;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.manager.AddressMgr;
import com.pelmevex.zozo.manager.IndustryMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class BusinessPeopleBaseScreeActivity extends BaseActivity {
    /**
     * A copy built from the logged-in user; only its industry and location are read here, to seed
     * the two pickers.
     */
    private User user;
    RelativeLayout adr;
    private TextView adrTextView;

    private final int RESULT_REQUEST_INDUSTRY = 1002;
    private final int RESULT_REQUEST_INDUSTRZ = 1003;
    private final int RESULT_REQUEST_INDUSTRX = 1004;

    private TextView industryTextView;
    RelativeLayout industrylayout;
    private RelativeLayout industry2;
    private RelativeLayout menre;
    private TextView menTextView;
    /**
     * Stays "" until an industry result arrives, then holds the returned id string, which may be
     * several ids joined by commas.
     */
    private String industry = "";
    /**
     * Location id (lid) of the picked city; 0 means no city has been chosen.
     */
    private int area = 0;
    /**
     * 2 means no limit on sex and is the default; the dialog can also set DBConst.SEX_BOY or
     * DBConst.SEX_GIRL.
     */
    private int sex = 2;

    private OptionsPickerView cityOptions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_people_base_scree);

        initTitleBar();
        initView();
        initCity();
    }

    private void initView() {

        industrylayout = (RelativeLayout) findViewById(R.id.industry);
        adr = (RelativeLayout) findViewById(R.id.hostname);
        user = new User(Login.instance().curLoginUser);

        adrTextView = (TextView) findViewById(R.id.industry2);
        industryTextView = (TextView) findViewById(R.id.indus);
        menre = (RelativeLayout) findViewById(R.id.menre);
        menTextView = (TextView) findViewById(R.id.womentextview);
        menre.setOnClickListener((View v) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(BusinessPeopleBaseScreeActivity.this);
            builder.setTitle("请选择性别").setItems(R.array.men, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Positions follow the order of the R.array.men items: 0 maps to
                    // DBConst.SEX_BOY, 1 to DBConst.SEX_GIRL, and 2 back to the no-limit value 2.
                    if (which == 0) {
                        menTextView.setText("男性");
                        sex = DBConst.SEX_BOY;
                    } else if (which == 1) {
                        menTextView.setText("女性");
                        sex = DBConst.SEX_GIRL;
                    } else if (which == 2) {
                        menTextView.setText("不限");
                        sex = 2;
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            dialogTitleLineColor(dialog);
        });

        industrylayout.setOnClickListener((View v) -> {
            Intent intent = new Intent(BusinessPeopleBaseScreeActivity.this, IndustrySelActivity3.class);
            // The industry screen is seeded with the logged-in user's own industry, not with any
            // industry already picked on this screen.
            intent.putExtra("hid", user.industry);
            startActivityForResult(intent, RESULT_REQUEST_INDUSTRY);

        });
        adr.setOnClickListener((View v) -> {
            // cityOptions is created in initCity, which onCreate runs right after initView, so it
            // exists before a click can arrive.
            cityOptions.show();
        });


    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessPeopleBaseScreeActivity.this.finish();
            }
        });
        titleBar.setTitle("筛选人脉");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);

        //标题栏右边的
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TextAction("保存") {
            @Override
            public void performAction(View view) {

                Log.e("[ZOZO]", "titleBar" + "INDUSTRY" + industry + "area" + area + "sex" + sex);
                // Save needs at least one of these: a non-empty industry, a nonzero area, or a sex
                // other than 2 (不限). Otherwise it only shows a toast and stays open.
                if (industry.isEmpty() && area == 0 && sex == 2) {

                    showMiddleToast("请选择条件");

                } else {

                    Intent intent = new Intent();
                    intent.putExtra("industry", industry);

                    intent.putExtra("area", area);
                    intent.putExtra("sex", sex);
                    setResult(RESULT_OK, intent);
                    finish();

                }


            }
        });

    }

    private void initCity() {
        cityOptions = new OptionsPickerView(this);

        //选项1
        ArrayList<String> options1Items = new ArrayList<>();

        //选项2
        ArrayList<ArrayList<AddressMgr.CityMapIndex>> options2Items = new ArrayList<ArrayList<AddressMgr.CityMapIndex>>();

        // options2Items is built parallel to options1Items: entry i lists the cities of province i
        // from mapProv, so a picker position pair maps straight to a CityMapIndex.
        options1Items.addAll(AddressMgr.instance(this).firstLevelArray);
        int index = 0;

        for (String prov : options1Items) {
            ArrayList<AddressMgr.CityMapIndex> item2 = new ArrayList<>();
            item2.addAll((List<AddressMgr.CityMapIndex>) AddressMgr.instance(this).mapProv.get(prov));

            options2Items.add(item2);

        }

        cityOptions.setPicker(options1Items, options2Items, true);
        int options2 = 0;

        // Preselection finds the user's province, then the city with the same lid. If queryCity
        // returns null, both positions stay 0; if the province matches but no city does, the city
        // position stays 0.
        AddressMgr.CityMapIndex city = AddressMgr.instance(this).queryCity(user.location);
        if (city != null) {
            for (int i = 0; i < options1Items.size(); i++) {

                if (options1Items.get(i).equals(city.prov)) {
                    //省，找到了。再找城市
                    index = i;

                    ArrayList<AddressMgr.CityMapIndex> item2 = options2Items.get(i);
                    if (item2 != null && item2.size() > 0) {
                        for (int ii = 0; ii < item2.size(); ii++) {
                            AddressMgr.CityMapIndex item2ii = item2.get(ii);
                            if (item2ii != null) {

                                if (item2ii.lid == user.location) {
                                    options2 = ii;
                                    break;
                                }
                            }
                        }
                    }
                    // The outer loop stops at the first province whose name matches, whether or
                    // not a city was found in it.
                    break;


                }
            }
        }

        cityOptions.setTitle(getString(R.string.shifu_edit_citytype));
        cityOptions.setCyclic(false, false, false);

        // The third position is 0 because the picker is given only two levels.
        cityOptions.setSelectOptions(index, options2, 0);
        cityOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {

                String prov = options1Items.get(options1);
                // Both positions index the parallel lists built above; area takes the city's lid,
                // which the save action returns.
                AddressMgr.CityMapIndex item = options2Items.get(options1).get(option2);

                area = item.lid;
                //返回的分别是三个级别的选中位置
                adrTextView.setText(prov + " " + item.city);
                Log.d("[ZOZO]", "prov:" + prov + " city:" + item.city);

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, or with a result code other than RESULT_OK, leave
        // industry unchanged.
        if (requestCode == RESULT_REQUEST_INDUSTRY) {
            if (resultCode == RESULT_OK) {
                industry = data.getStringExtra("industry");
                if (!industry.isEmpty()) {

                    //用ID去找对应的名称
                    if (industry.contains(",")) {
                        // Only the first id is looked up. For "12,45" the label shows the big name
                        // of id 12 followed by "......", while industry keeps the full string for
                        // the save result.
                        String[] hangye_ids = industry.split(",");

                        int hangye_id = DataUtil.getInt(hangye_ids[0]);
                        IndustryMgr.HangyeMapIndex hangye = IndustryMgr.instance(this).getData(hangye_id);
                        industryTextView.setText(hangye.big + "......");
                    } else {
                        int hangye_id = DataUtil.getInt(industry);
                        IndustryMgr.HangyeMapIndex hangye = IndustryMgr.instance(this).getData(hangye_id);
                        industryTextView.setText(hangye.big);
                    }


                }
            }
        }
    }
}
