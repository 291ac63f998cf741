/*
 * Builds the random red packet form. The user enters a total amount and a blessing, then picks who
 * may claim and an expiry window; this form has no count field. initView binds the widgets and
 * listeners, then initMaxPerson and initTime build the two pickers, whose callbacks write fixed
 * labels into whote and timete. The send handler checks the amount, reads those labels back as
 * numeric mode and endTime, and starts RedPayActivity with way 2. The host passes the shop name
 * through getName before sending.
 */
package com.pelmevex.zozo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.external.pickerview.OptionsPickerView;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.redpacket.RedPayActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.MoneyInput;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 【随机红包】
 */
public class redpacketrandomFragment extends BaseFragment {
    //谁可以领取红包
    private RelativeLayout whoRe, timeRe;
    private TextView whote, timete;
    private EditText monneyEditext;
    private TextView moneyTe, sendredpackerTe, textViewtishi;
    public EditText zhufuyute;
    /**
     * Sent as the name extra; stays null if getName was never called.
     */
    public String shopNme;
    private OptionsPickerView maxpersonOptions;
    private OptionsPickerView maxpersonOptions2;
    private int index = 0;
    private String s = "24小时";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a separate layout from the fixed form. Views must be bound before the pickers are
        // built, because the picker callbacks write into whote and timete.
        View view = inflater.inflate(R.layout.redpacketfragment2, container, false);
        initView(view);
        initMaxPerson();
        initTime();
        return view;
    }

    public void getName(String s) {
        shopNme = s;
    }


    private void initView(View view) {
        whoRe = (RelativeLayout) view.findViewById(R.id.certname4);
        timeRe = (RelativeLayout) view.findViewById(R.id.certname3);
        whote = (TextView) view.findViewById(R.id.certnamevalue4);
        timete = (TextView) view.findViewById(R.id.certnamevalue3);
        textViewtishi = (TextView) view.findViewById(R.id.textview);
        monneyEditext = (EditText) view.findViewById(R.id.certnamevalue);
        MoneyInput.setPricePoint(monneyEditext);
        moneyTe = (TextView) view.findViewById(R.id.moneyTe);
        sendredpackerTe = (TextView) view.findViewById(R.id.sendredpackerTe);
        zhufuyute = (EditText) view.findViewById(R.id.zhufuyute);
        monneyEditext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String edstr = editable.toString();
                // Here the preview depends only on the amount. Any non-empty text is reformatted
                // to two decimals, so "7" becomes "￥ 7.00", and empty text resets it to zero.
                if (!edstr.isEmpty()) {

                    double dou = DataUtil.getDouble(edstr, 0.00);
                    DecimalFormat df = new DecimalFormat("0.00");//设置保留位数
                    String prices = df.format(dou);
                    moneyTe.setText("￥ " + prices);


                } else {
                    moneyTe.setText("￥ 0.00");
                }
            }

        });
        whoRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                maxpersonOptions.show();
            }
        });
        timeRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                maxpersonOptions2.show();
            }
        });
        /**
         * 发红包
         * */
        sendredpackerTe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the amount is checked in this form. Empty text, or a parsed value of zero
                // or less, shows a toast and stops.
                String money = monneyEditext.getText().toString();
                if (money.isEmpty()) {
                    showMiddleToast("请输入金额");
                    return;
                }
                double str_price = DataUtil.getDouble(money, 0.00);
                if (str_price <= 0) {
                    showMiddleToast("请输入金额");
                    return;
                }
                double pric = DataUtil.getDouble(money, 0.00);

                // 可领取的人
                String mode = whote.getText().toString();
                Log.e("[ZOZO]", "mode" + mode);
                // Mode uses the same label matching as the fixed form: 1, 2 or 3 for the first
                // three claimant labels and 4 for anything else.
                Intent intent = new Intent(getActivity(), RedPayActivity.class);
                //金额
                intent.putExtra("pay", pric);
                //mode
                if (mode.equals("任何人"))
                    intent.putExtra("mode", 1);
                else if (mode.equals("同行业的人") || mode.equals("指定行业"))
                    intent.putExtra("mode", 2);
                else if (mode.equals("帅哥"))
                    intent.putExtra("mode", 3);
                else
                    intent.putExtra("mode", 4);

                //截止时间
                String time = timete.getText().toString();
                Log.e("[ZOZO]", "time" + time);
                // endTime is seconds since the epoch plus 86400, 172800 or, for any other label,
                // 259200. With now at 2,000,000 and the 24-hour label, the extra is 2,086,400.
                long timestamp = System.currentTimeMillis() / 1000;
                if ((time.equals("24小时"))) {
                    intent.putExtra("endTime", timestamp + 86400);
                } else if ((time.equals("48小时"))) {
                    intent.putExtra("endTime", timestamp + 172800);
                } else {
                    intent.putExtra("endTime", timestamp + 259200);
                }
                // 祝福语

                String zhuhefuyu = zhufuyute.getText().toString();
                // 拼拼手气
                intent.putExtra("bless", zhuhefuyu);
                // way 2 sets this intent apart from the fixed form's way 1, and no numble or count
                // extras are added.
                intent.putExtra("way", 2);
                //名称
                intent.putExtra("name", shopNme);

                startActivity(intent);
            }
        });


    }


    /**
     * Fills the claimant picker from the same string array as the fixed form, with wrap-around off
     * and the first row preselected.
     */
    private void initMaxPerson() {
        maxpersonOptions = new OptionsPickerView(getActivity());
        final String[] maxpersons = getResources().getStringArray(R.array.zhuanguiwho);
        final ArrayList<String> options1Items = new ArrayList<String>();
        for (int i = 0; i < maxpersons.length; i++) {
            options1Items.add(maxpersons[i]);
        }
        //设置滚轮选中
        maxpersonOptions.setPicker(options1Items);
        maxpersonOptions.setTitle(getString(R.string.shifu_edit_redpacket_person));
        maxpersonOptions.setCyclic(false);
        maxpersonOptions.setSelectOptions(0);
        maxpersonOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The label is chosen by index; an index past 3 leaves it empty, which the send
                // handler maps to mode 4.
                String str = options1Items.get(options1);
                String res = "";
                if (options1 == 0)
                    res = "任何人";
                else if (options1 == 1)
                    res = "指定行业";
                else if (options1 == 2)
                    res = "帅哥";
                else if (options1 == 3)
                    res = "美女";

                whote.setText(res);
            }
        });

    }


    /**
     * Builds the expiry picker the same way as the claimant picker, over the timered array.
     */
    private void initTime() {
        maxpersonOptions2 = new OptionsPickerView(getActivity());
        final String[] maxpersons = getResources().getStringArray(R.array.timered);
        final ArrayList<String> options1Items = new ArrayList<String>();
        for (int i = 0; i < maxpersons.length; i++) {
            options1Items.add(maxpersons[i]);
        }
        //设置滚轮选中
        maxpersonOptions2.setPicker(options1Items);
        maxpersonOptions2.setTitle("到期时间");
        maxpersonOptions2.setCyclic(false);
        maxpersonOptions2.setSelectOptions(0);
        maxpersonOptions2.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                String str = options1Items.get(options1);
                String res = "";
                if (options1 == 0)
                    res = "24小时";
                else if (options1 == 1)
                    res = "48小时";
                else if (options1 == 2)
                    res = "72小时";

                // An index past 2 writes an empty label, which makes the send handler use the
                // 72-hour endTime.
                timete.setText(res);
            }
        });

    }


}
