/*
 * Sends a red packet that carries the text passed in the "hint" extra. The user enters a count and
 * an amount and the pay password, the server checks the password, and on success the packet is
 * posted as an MME_NEWREDBAG event and the screen closes. Control runs from onClick to checkCash,
 * then the password dialog, confirmPwd, the server reply and finally SendRedBagData. The password,
 * its hash md5pwd_F, the amount and the split mode are held in fields between these steps, so
 * SendRedBagData relies on confirmPwd having run first.
 */
package com.pelmevex.zozo.activity.room;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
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

public class DiliverQuestionRedBag extends BaseActivity implements View.OnClickListener {
    String TAG = DiliverQuestionRedBag.class.getSimpleName();
    private TextView back, title, pinShouQi, puTong,jinE;
    TextView redBag_typeNote;
    private View pinShouQi_v, puTong_v;

    private EditText et_RedPocketNum, et_RedPocketSum;
    private String get_redPocketNum, get_redPocketSum;
    ActionBar actionBar;
    /**
     * Text from the intent's "hint" extra; it is null when no extra was given and becomes the
     * packet's extext.
     */
    String mExtext;

    private LinearLayout saiQian;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_send_question_redpocket);
        Intent extxtIntent = getIntent();
         mExtext = extxtIntent.getStringExtra("hint");
        // Views must be looked up before initEvent attaches listeners to them.
        initView();//初始化View
        initData();
        initEvent();

    }

    private void initView() {
        title = (TextView) findViewById(R.id.titleTv);
        title.setText("发动态红包");
        back = ((TextView) findViewById(R.id.backTv));
        pinShouQi = (TextView) findViewById(R.id.tv_sendroom_red_pocket_pinshouqi);
        pinShouQi_v = findViewById(R.id.tv_sendroom_red_pocket_pinshouqi_v);
        puTong = (TextView) findViewById(R.id.tv_sendroom_red_pocket_putong);
        puTong_v = findViewById(R.id.tv_sendroom_red_pocket_putong_v);
        jinE = (TextView)findViewById(R.id.send_room_redpocket_jin_e);
        redBag_typeNote = (TextView)findViewById(R.id.redbag_type_question_notify);
        saiQian = ((LinearLayout) findViewById(R.id.ll_question_redbag_send));
        et_RedPocketNum = (EditText) findViewById(R.id.send_room_redpocket_num);
        et_RedPocketSum = (EditText) findViewById(R.id.send_room_redpocket_count);


    }

    private void initData() {
    }

    private void initEvent() {
        back.setOnClickListener(this);
        pinShouQi.setOnClickListener(this);
        puTong.setOnClickListener(this);
        saiQian.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.backTv:
                finish();
                break;
            case R.id.tv_sendroom_red_pocket_pinshouqi:
                pinShouQi_v.setVisibility(View.VISIBLE);
                puTong_v.setVisibility(View.GONE);
                jinE.setText("总金额");
                // Random split is moneytype 0, which is also the field's default until a tab is
                // tapped.
                get_deliverType = 0;
                redBag_typeNote.setText("小伙伴领取的金额随机");
                break;
            case R.id.tv_sendroom_red_pocket_putong:
                redBag_typeNote.setText("小伙伴领取的金额相同");
                pinShouQi_v.setVisibility(View.GONE);
                puTong_v.setVisibility(View.VISIBLE);
                jinE.setText("单个金额");
                // Equal split is 2 on this screen, whereas CommonRedPocketActivity uses 1 for the
                // same choice.
                get_deliverType = 2;

                break;

            case R.id.ll_question_redbag_send://塞钱按钮
                checkCash();
                break;

        }
    }

    private void checkCash() {
        // Only emptiness after trimming is checked; the count is parsed later in SendRedBagData.
        get_redPocketNum = et_RedPocketNum.getText().toString().trim();
        get_redPocketSum = et_RedPocketSum.getText().toString().trim();

        if (get_redPocketNum.length() > 0 && get_redPocketSum.length() > 0) {
            showRedBagPassWordInputDialog();
        } else {
            Toast.makeText(this, "请完善红包信息...", Toast.LENGTH_SHORT).show();
        }
    }

    private String got_redPocketpayPwd;

    private void showRedBagPassWordInputDialog() {

        InputPwdDialog dialog = InputPwdDialog.newInstance(getString(R.string.title_input_paypwd), getString(R.string.pay_input_pwd_hint));
        dialog.setOkHandler(new OnDlgClickListener() {
            @Override
            public void onClickOK() {

            }

            @Override
            public void onClickOKWithString(String passwd) {
                // Trimming drops surrounding spaces from the password before it is hashed.
                got_redPocketpayPwd = passwd.trim();
                Log.e(TAG, "弹框中got_redPocketpayPwd");
                confirmPwd();

                Log.e(TAG, "dialog中得到的密码加密前的密码");


            }
        });
        dialog.show(this.getSupportFragmentManager().beginTransaction(), "dialog_inputpwd");
    }

    String md5pwd_F;

    private void confirmPwd() {
        // Expiry in Unix seconds one day ahead, for example 2,000,000,000 + 86,400 =
        // 2,000,086,400.
        String day = String.valueOf(System.currentTimeMillis()/1000 + 3600 * 24);

        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "checkpwd");
        params.put("endtime", day);//加入24小时时间戳
        // The amount is read again because checkCash's value may be older; the same string is
        // stored in the packet.
        get_redPocketSum = et_RedPocketSum.getText().toString().trim();
        params.put("money",get_redPocketSum);
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);

        Log.e(TAG,"confirmPwd中得到的支付密码");
        // Double hash: the password is hashed, then that hash plus a fixed suffix is hashed again.
        // The server checks the final value.
        String tickets1 = ZzcryptWrapper.instance().make_crypt_ec_m(got_redPocketpayPwd);
        md5pwd_F = ZzcryptWrapper.instance().make_crypt_ec_m(String.format("%s%s", tickets1, "PAY_PWD_SALT_PLACEHOLDER"));

        params.put("password", md5pwd_F);

        {
            Log.e("[ZOZO]", "checkPWD params = " + params.keySet());
            WebMgr.instance().request_Pay(params
                    , new WebMgrCompletion() {

                        @Override
                        public void parseJson(JSONObject json, int err) {
                            // A non-zero err is a failed request. Otherwise the reply's status
                            // decides, and a missing status reads as 0 and counts as a wrong
                            // password.
                            if (err == 0) {
                                Log.e("[ZOZO]", "upLoadRedBag json = " + json.toString());
                                int status = json.optInt("status");
                                // The raw status is shown to the user on every successful request,
                                // before the branch.
                                Toast.makeText(DiliverQuestionRedBag.this,"status"+status,Toast.LENGTH_SHORT).show();
                                if (status == 1 ) {//支付密码校验通过
                                    SendRedBagData();//发送红包事件
                                } else {
                                    Toast.makeText(DiliverQuestionRedBag.this, "支付密码错误!!!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(DiliverQuestionRedBag.this, "服务器请求失败" + err, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void done() {

                        }
                    });
        }
    }
    private int get_deliverType;
    private void SendRedBagData() {

        Log.e(TAG,"密码加密加密后的密码");
        Redbag mRBag = new Redbag();

        //获取用户发红包的输入框数据
        mRBag.type = 4;
        // The hash stored here is the same value the server has just accepted in confirmPwd.
        mRBag.pwd_J = md5pwd_F;
        // Computed separately from confirmPwd's endtime, so it may be a few seconds later.
        mRBag.endtime = (System.currentTimeMillis() / 1000) + 3600 * 24;//+24小时;

        mRBag.moneytype = get_deliverType;
        get_redPocketNum = et_RedPocketNum.getText().toString().trim();
        // A count that is not an int or is out of range is rejected with a toast.
        int pocketNum;
        try {
            // For example, "10" gives 10, while "" or "1.5" shows the toast and leaves the screen
            // open.
            pocketNum = Integer.parseInt(get_redPocketNum);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请完善红包信息...", Toast.LENGTH_SHORT).show();
            return;
        }
        mRBag.maxpeople = pocketNum;
        // The money is reused from confirmPwd rather than read from the input again.
        mRBag.money = get_redPocketSum;
        // Copies the hint text into the packet unchanged, including a null value.
        mRBag.extext = mExtext;

        // The event subscriber handles the actual sending, and the screen closes immediately
        // afterwards.
        EventBus.getDefault().post(new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_NEWREDBAG, mRBag));
        finish();
    }
}
