/*
 * Builds the fixed-amount red packet form. The user enters a total amount, a packet count and a
 * blessing, then picks who may claim and an expiry window; the send button checks these and starts
 * RedPayActivity with them as extras. onCreateView inflates the layout and binds the widgets and
 * listeners in initView, then builds the claimant and expiry pickers. The pickers' selections only
 * write fixed labels into whote and timete. The send handler reads those labels back as numeric
 * mode and endTime extras, so the picker labels and the handler's string comparisons must match.
 */
package com.pelmevex.zozo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

public class redpacketFragment extends BaseFragment

{

    //谁可以领取红包
    private RelativeLayout whoRe, timeRe;
    /**
     * whote and timete hold the labels chosen in the pickers, and the send handler compares their
     * text against fixed strings, so they act as the selected state as well as the display.
     */
    private TextView whote, timete;
    private EditText monneyEditext;
    private TextView moneyTe, sendredpackerTe, textViewtishi;
    private EditText rednumberEt;
    private RelativeLayout numberRe;
    private RelativeLayout zhufuyuRe;
    private EditText zhufuyute;
    /**
     * Sent as the name extra, and stays null unless getName is called before sending.
     */
    public String shopNme;
    private final int UBT_COMPANYNAME = 4;
    private final int RESULT_ZHUFUYU_SETTEXT = 1011;
    private OptionsPickerView maxpersonOptions;
    private OptionsPickerView maxpersonOptions2;
    /**
     * Holds the last value passed to setIndex; 1 means the count row is hidden.
     */
    int index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.redpacketfragment, container, false);
        // initView must run first because it assigns numberRe, whote and timete, which setIndex
        // and the picker callbacks use. The click listeners only touch the pickers when tapped, so
        // building the pickers afterwards works.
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
        rednumberEt = (EditText) view.findViewById(R.id.certnamevalue2);
        numberRe = (RelativeLayout) view.findViewById(R.id.certname2);
        zhufuyuRe = (RelativeLayout) view.findViewById(R.id.zhufure);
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

                // The preview refreshes only while both the amount and the count are filled. An
                // empty amount resets it to zero, and an empty count leaves its previous text.
                // Example: amount "12.5" with count "3" shows "￥ 12.50".
                String edstr = editable.toString();
                if (!rednumberEt.getText().toString().isEmpty() && !edstr.isEmpty()) {

                    double dou = DataUtil.getDouble(edstr, 0.00);
                    DecimalFormat df = new DecimalFormat("0.00");//设置保留位数
                    String prices = df.format(dou);
                    moneyTe.setText("￥ " + prices);


                } else if (edstr.isEmpty()) {
                    moneyTe.setText("￥ 0.00");
                }
            }

        });
        rednumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Refreshes the same preview when the count changes, so filling the count after
                // the amount still updates it; the preview shows only the total, formatted to two
                // decimals.
                String edstr = editable.toString();
                String money = monneyEditext.getText().toString();
                if (!edstr.isEmpty() && !money.isEmpty()) {

                    double d_money = DataUtil.getDouble(money, 0.00);
                    double d_number = DataUtil.getDouble(edstr, 0.00);
                    DecimalFormat df = new DecimalFormat("0.00");//设置保留位数
                    String prices = df.format(d_money);
                    moneyTe.setText("￥ " + prices);

                }
            }

        });

        whoRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //强制隐藏键盘
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the picker opens. With no focused view there is
                // no window token to pass, so that call is skipped.
                View focus = getActivity().getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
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
                // Checks run in this order: count, amount, range, then ratio. Each failure shows a
                // toast and returns without starting the activity.
                String number = rednumberEt.getText().toString();
                if (number.isEmpty()) {
                    showMiddleToast("请输入红包个数");
                    return;
                }
                //数量转换
                int i_number = DataUtil.getInt(number);
                // A parsed count of zero or less is rejected with the same toast as an empty
                // field.
                if (i_number <= 0) {
                    showMiddleToast("请输入红包个数");
                    return;
                }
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
                double i_no = DataUtil.getDouble(number, 0.0);
                // 可领取的人
                String mode = whote.getText().toString();
                // Both bounds are inclusive: 0.10 and 1000 pass, 0.09 fails.
                if (pric < 0.10 || pric > 1000) {
                    showMiddleToast("金额必须大于0.1元小于10000元");
                    return;
                }
                // Limits packets per unit of amount: 6 packets for 1.00 gives 6 and passes, while
                // 7 packets for 1.00 gives 7 and is rejected.
                if (i_no / pric > 6) {
                    showMiddleToast("数量不超过金额的6倍");
                    return;
                }
                Log.e("[ZOZO]", "mode" + mode);
                // The count goes out twice, as the double numble and as the int count. The mode
                // extra is 1, 2 or 3 for the first three claimant labels; any other text,
                // including the fourth label or an empty one, gives 4.
                Intent intent = new Intent(getActivity(), RedPayActivity.class);
                // 数量
                intent.putExtra("numble", i_no);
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
                // endTime is in seconds since the epoch: now plus 24, 48 or 72 hours. Any label
                // other than the first two falls to 72 hours. Example: now at 1,000,000 with the
                // 48-hour label gives 1,172,800.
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
                // way 1 marks this form's intent; the random form sends way 2 and no count.
                intent.putExtra("way", 1);
                intent.putExtra("bless", zhuhefuyu);
                //名称
                intent.putExtra("name", shopNme);
                // 红包个数
                intent.putExtra("count", DataUtil.getInt(rednumberEt.getText().toString()));

                startActivity(intent);
            }
        });


    }


    /**
     * Copies the claimant string array into a list for the picker, turns off wrap-around and
     * preselects the first row.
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
                // The label comes from the index, not from the array item, so it stays fixed
                // whatever the array text says. An index past 3 leaves it empty, which the send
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
     * Builds the expiry picker the same way as initMaxPerson, over the timered array.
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

                // An index past 2 writes an empty label, which the send handler treats as 72
                // hours.
                timete.setText(res);
            }
        });

    }

    String s = "24小时";

    /**
     * Needs the view to exist, because numberRe is assigned in initView. Index 1 hides the count
     * row, and any other value shows it.
     */
    public void setIndex(int i) {
        Log.e("[ZOZO]", "INDEX" + i);
        index = i;
        if (index == 1) {
            //隐藏
            Log.e("[ZOZO]", "隐藏");
            numberRe.setVisibility(View.GONE);
        } else {
            Log.e("[ZOZO]", "出现" + i);
            numberRe.setVisibility(View.VISIBLE);
        }
    }
}
