/*
 * Shows one saved place from an intent: a comma-joined text gives the place, the detail and an
 * optional phone, and two extras give the coordinates. onCreate must parse these fields before
 * initView runs, because initView puts them in the text views and decides whether the phone row
 * appears. The phone row appears only when a phone part exists. Tapping it opens a dial-or-copy
 * menu, but only for numbers of at least five characters. Tapping the place row starts
 * ChatLocationViewActivity with the coordinates and the place text.
 */
package com.pelmevex.zozo.activity.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.messagerDestoy.ChatLocationViewActivity;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.dialog.CustomDialog;
import com.pelmevex.zozo.view.TitleBar;

public class ShowCreatplaceActivity extends BaseActivity {
    /**
     * phoneLayout is looked up in initView and again in initTitleBar, and both lookups use the
     * same view id.
     */
    private RelativeLayout phoneLayout,placeRe;
    private TextView tvTitle;
    private String detailplace;
    private String phone;
    private String place;
    private String content = "";
    /**
     * CITY, LATITUDE and LONGITUDE are the extra keys a caller must use when starting this screen.
     */
    public static final String CITY = "city";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    private double latitude;
    private double longtitude;
    private TextView bigplaceTv;//地址
    private TextView detailPlaceEt;//详细地址
    private TextView  phoneEt;//电话号码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showcreatplace);
        Intent intent = getIntent();
        // CITY is split on commas. With exactly three parts the third is the phone; otherwise only
        // the first two are read, and a missing detail is left empty. For example, "A,B,123456"
        // gives place A, detail B and phone 123456.
        content = intent.getStringExtra(CITY);
        // A missing coordinate extra is read as 0.
        latitude = intent.getDoubleExtra(LATITUDE, 0);
        longtitude = intent.getDoubleExtra(LONGITUDE, 0);
        String [] names = content.split(",");
        Log.e("[ZOZO]", "NAEM" + names.length);
        if (names.length == 3) {
            place = names[0];//地址
            detailplace = names[1];//详细地址
            phone = names[2];//电话
        } else {

            place = names[0];//地址
            detailplace = names.length > 1 ? names[1] : "";//详细地址
        }
        // initView must come after the parsing above, since it reads place, detailplace and phone.
        // initTitleBar reads none of them.
        initView();
        initTitleBar();


    }

    private void initView() {
        bigplaceTv = (TextView) findViewById(R.id.textView4);
        detailPlaceEt = (TextView) findViewById(R.id.detailPlaceEt);
        phoneEt = (TextView) findViewById(R.id.phoneEt);
        phoneLayout = (RelativeLayout) findViewById(R.id.phoneLt);
        placeRe = (RelativeLayout) findViewById(R.id.placeRe);
         bigplaceTv.setText(place);
        detailPlaceEt.setText(detailplace);
        // phone stays null unless CITY had exactly three parts, so in every other case the whole
        // phone row is hidden.
        if(phone == null || phone.isEmpty()){
            phoneLayout.setVisibility(View.GONE);
        }else {
            phoneLayout.setVisibility(View.VISIBLE);
            phoneEt.setText(phone);
            phoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A phone shorter than five characters shows an invalid-number toast instead
                    // of the menu, so "1234" is rejected and "12345" is accepted.
                    if (phone.length() >=5) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                ShowCreatplaceActivity.this);
                        builder.setItems(R.array.user_phone_pop_menu,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // which is the index into R.array.user_phone_pop_menu: 0
                                        // dials and 1 copies, then shows a copied toast. Any other
                                        // index does nothing.
                                        switch (which) {
                                            case 0:
                                                Helper.callPhone(ShowCreatplaceActivity.this, phone);
                                                break;
                                            case 1:
                                                Helper.copy(ShowCreatplaceActivity.this, phone);
                                                showButtomToast("已复制");
                                                break;
                                        }
                                    }
                                });
                        AlertDialog dialog = builder.show();
                        // This runs after builder.show(), so the dialog already exists when its
                        // title line colour is changed.
                        CustomDialog.dialogTitleLineColor(ShowCreatplaceActivity.this, dialog);
                    } else {
                        showMiddleToast("非法的手机号码");
                    }
                }
            });
        }
        placeRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowCreatplaceActivity.this, ChatLocationViewActivity.class);
                // These keys are literal strings rather than the constants above. The place text
                // travels under "url".
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longtitude);
                intent.putExtra("url", place);
                startActivity(intent);
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        phoneLayout = (RelativeLayout) findViewById(R.id.phoneLt);

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        titleBar.setVisibility(View.VISIBLE);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);

        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        titleBar.setTitle("位置");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setActionTextColor(Color.WHITE);

    }

}
