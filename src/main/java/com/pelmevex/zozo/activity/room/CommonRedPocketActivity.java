/*
 * Collects a packet count and an amount, asks for the pay password, has the server check it, and
 * on success posts the red packet as an EventBus event and closes. A tap on the send button
 * reaches checkRedBagInfo, which opens the password dialog only when both fields are filled. The
 * dialog callback stores the password and calls confirmPwd, and the server reply decides whether
 * SendRedBagData runs. The hashed password md5pwd_F and the amount get_cash are fields set in
 * confirmPwd and read by SendRedBagData, so SendRedBagData must only run after confirmPwd.
 * deliver_type holds the chosen split mode and becomes the packet's moneytype.
 */
package com.pelmevex.zozo.activity.room;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.dialog.InputPwdDialog;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.OnDlgClickListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Redbag;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 普通红包发送界面
 */

public class CommonRedPocketActivity extends FragmentActivity implements View.OnClickListener {
    TextView title,back,pinShouQi;
    TextView puTong,bt_inPutMoney,redPocketSum,notify_redBag;
    EditText pocket_num,input_cash;
    View pinShouQi_v,puTong_v;
    String TAG = CommonRedPocketActivity.class.getSimpleName();
    String get_Pocket_Num;
    String get_cash;
    /**
     * Split mode sent as moneytype: 0 for the random split, set by the pinShouQi tab and used
     * until a tab is tapped, or 1 for equal amounts from the puTong tab.
     */
    int deliver_type = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_redpocket);

        // initView must come first because initData and initEvent attach listeners to the views it
        // looks up, and they would be null before it runs.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        title = (TextView)findViewById(R.id.titleTv);
        title.setText("普通红包");
        back = ((TextView)findViewById(R.id.backTv));
        pinShouQi = (TextView)findViewById(R.id.tv_common_red_pocket_pinshouqi);
        pinShouQi_v = findViewById(R.id.tv_common_red_pocket_pinshouqi_v);
        puTong = (TextView)findViewById(R.id.tv_common_red_pocket_putong);
        puTong_v = findViewById(R.id.tv_common_red_pocket_putong_v);
        pocket_num = (EditText)findViewById(R.id.common_red_pocket_num);
        redPocketSum = (TextView)findViewById(R.id.common_redpocket_jin_e);
        input_cash = (EditText)findViewById(R.id.common_red_pocket_cash);
        notify_redBag = (TextView)findViewById(R.id.redbag_type_notify);
        bt_inPutMoney = (TextView)findViewById(R.id.tv_common_red_pocket_btn);


    }

    private void initData() {
        pinShouQi.setOnClickListener(this);
        puTong.setOnClickListener(this);
        bt_inPutMoney.setOnClickListener(this);
    }

    private void initEvent() {
        back.setOnClickListener(this);
        pinShouQi.setOnClickListener(this);
        puTong.setOnClickListener(this);
        // Each edit calls beforeTextChanged and then onTextChanged, so the button ends on the
        // bt_after_textchanged colour after any edit, including one that empties the field.
        pocket_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                bt_inPutMoney.setBackgroundResource(R.color.bt_before_next);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                bt_inPutMoney.setBackgroundResource(R.color.bt_after_textchanged);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The amount field drives the same button colours as the count field, so an edit in either
        // one sets the final colour.
        input_cash.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                bt_inPutMoney.setBackgroundResource(R.color.bt_before_next);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                bt_inPutMoney.setBackgroundResource(R.color.bt_after_textchanged);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backTv:
                finish();
                break;
            // Switching tabs moves the underline, relabels the amount as a total or a per-packet
            // value and stores the split mode, while the typed values stay unchanged.
            case R.id.tv_common_red_pocket_pinshouqi://拼手气

                puTong_v.setVisibility(View.GONE);
                pinShouQi_v.setVisibility(View.VISIBLE);
                redPocketSum.setText("总金额");
                deliver_type = 0;
                notify_redBag.setText("小伙伴领取的金额随机");
                break;
            case R.id.tv_common_red_pocket_putong://派普通
                puTong_v.setVisibility(View.VISIBLE);
                pinShouQi_v.setVisibility(View.GONE);
                redPocketSum.setText("单个金额");
                deliver_type = 1;
                notify_redBag.setText("小伙伴领取的金额相同");
                break;
            case R.id.tv_common_red_pocket_btn://塞钱
                // Showing the dialog does not wait for input, so this log line runs before any
                // password has been entered.
                checkRedBagInfo();
                Log.e(TAG,"塞钱按钮被点击了******塞钱按钮被点击了*****塞钱按钮被点击了");
                break;
            default:
                break;
        }

    }

    /**
     * 检查红包基本信息
     */
    private void checkRedBagInfo() {
        // Only emptiness after trimming is checked here. Whether the count is an integer is
        // checked in SendRedBagData, after the server has already accepted the password.
        String pocketNum = pocket_num.getText().toString().trim();
        String cash = input_cash.getText().toString().trim();

        if (pocketNum.length() > 0 && cash.length() > 0) {
            showPWDInputDialog();
        } else {
            Toast.makeText(this, "请完善红包信息...", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The plain password from the dialog, kept only until confirmPwd hashes it.
     */
    private String got_redPocketpayPwd ;
    /**
     * Hash built in confirmPwd, sent with the check request and later copied into the packet as
     * pwd_J.
     */
    String md5pwd_F;
    private void showPWDInputDialog() {

        InputPwdDialog dialog = InputPwdDialog.newInstance(getString(R.string.title_input_paypwd), getString(R.string.pay_input_pwd_hint));
        dialog.setOkHandler(new OnDlgClickListener() {
            @Override
            public void onClickOK() {

            }

            @Override
            public void onClickOKWithString(String passwd) {
                // Trimming drops leading and trailing spaces from the password before it is
                // hashed.
                got_redPocketpayPwd = passwd.trim();
                Log.e(TAG,"弹框中got_redPocketpayPwd");
                confirmPwd();

                    Log.e(TAG,"dialog中得到的密码加密前的密码");


            }
        });
        dialog.show(this.getSupportFragmentManager().beginTransaction(), "dialog_inputpwd");
    }

    private void confirmPwd() {
        // Expiry in Unix seconds, one day ahead. For example, 1,000,000,000,000 ms becomes
        // 1,000,000,000 + 86,400 = 1,000,086,400.
        String day = String.valueOf(System.currentTimeMillis()/1000 + 3600 * 24);

        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "checkpwd");
        params.put("extext2", "");
        params.put("endtime", day);//加入24小时时间戳
        // The amount is read again here because checkRedBagInfo kept its trimmed values only in
        // locals. This string is the one the server checks.
        get_cash = input_cash.getText().toString().trim();
        params.put("money",get_cash);
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        //对输入的密码进行加密

        Log.e(TAG,"confirmPwd中得到的支付密码");
        // The password is hashed twice: first on its own, then that hash with a fixed suffix
        // appended. The server compares the final value, so both steps and the suffix must match
        // what it expects.
        String tickets1 = ZzcryptWrapper.instance().make_crypt_ec_m(got_redPocketpayPwd);
        md5pwd_F = ZzcryptWrapper.instance().make_crypt_ec_m(String.format("%s%s", tickets1, "PAY_PWD_SALT_PLACEHOLDER"));

            params.put("password", md5pwd_F);

        {
            Log.e("[ZOZO]", "checkPWD params = " + params.keySet());
            WebMgr.instance().request_Pay(params
                    , new WebMgrCompletion() {

                        @Override
                        public void parseJson(JSONObject json, int err) {
                            // A non-zero err means the request itself failed, and its code is
                            // shown in the toast. Otherwise only status 1 counts as a match; a
                            // missing status reads as 0 through optInt and is reported as a wrong
                            // password.
                            if (err == 0) {
                                Log.e("[ZOZO]", "upLoadRedBag json = " + json.toString());
                                int status = json.optInt("status");
                                Log.e(TAG,"支付密码服务器校验的status"+status);
                                if (status == 1 ) {//支付密码校验通过

                                SendRedBagData();//发送红包事件
                                } else {
                                    Toast.makeText(CommonRedPocketActivity.this, "支付密码错误!!!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(CommonRedPocketActivity.this, "服务器请求失败" + err, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void done() {

                        }
                    });
        }
    }

    private void SendRedBagData() {

        Log.e(TAG,"密码加密加密后的密码");
        // Packets from this screen are type 2, while DiliverQuestionRedBag sends type 4.
        Redbag mRBag = new Redbag();

        mRBag.type = 2;
        mRBag.pwd_J = md5pwd_F;
        // This expiry is computed again rather than reused from confirmPwd, so it can be a few
        // seconds later than the endtime sent in the check.
        mRBag.endtime = (System.currentTimeMillis() / 1000) + 3600 * 24;//+24小时;

        mRBag.moneytype = deliver_type;
        get_Pocket_Num = pocket_num.getText().toString().trim();
        int pocketNum;
        try {
            // parseInt rejects blanks, decimals and values beyond int range. For example, "3"
            // gives 3, while "3.5" shows the toast and leaves the screen open without posting
            // anything.
            pocketNum = Integer.parseInt(get_Pocket_Num);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请完善红包信息...", Toast.LENGTH_SHORT).show();
            return;
        }
        mRBag.maxpeople = pocketNum;
        // The money is reused from confirmPwd rather than read from the input again.
        mRBag.money = get_cash;

        // The packet is handed to whichever subscriber handles MME_NEWREDBAG, and finish() follows
        // at once without waiting for that handler.
        EventBus.getDefault().post(new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_NEWREDBAG, mRBag));







        finish();

    }

}
