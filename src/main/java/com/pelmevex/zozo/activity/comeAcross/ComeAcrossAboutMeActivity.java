/*
 * Lets the user edit a come-across profile through dialogs and posts the result to the server in
 * one request. onCreate reads the logged-in user, builds the title bar, looks up the fields,
 * restores a stored nickname and wires each field to its picker. Each wheel picker writes the
 * chosen text into its field, keeps a numeric code for the choice in an int field and ORs that
 * field's bit into editBit. Tapping the save row sends those strings, codes and the bitmask
 * through WebMgr. It then hands the trimmed signature back to the caller and finishes.
 */
package com.pelmevex.zozo.activity.comeAcross;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.SharedPreferenceUtils;
import com.pelmevex.zozo.dialog.CommonDialog;
import com.pelmevex.zozo.dialog.DatePickerFragment;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.TitleBar;
import com.pelmevex.zozo.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Screen where the logged-in user edits their own come-across profile. Its fields are read-only
 * text boxes that open pickers. The save row sends the name, the signature, the radius, the picked
 * codes and the change mask to the server and returns the signature to the caller.
 */
public class ComeAcrossAboutMeActivity extends BaseActivity implements OnClickListener,
        DatePickerFragment.DateSet {

    /**
     * Log tag used by the wheel-selection logs and the save request logs.
     */
    private static String TAG = ComeAcrossAboutMeActivity.class.getSimpleName();

    /**
     * initView sets every one of these to TYPE_NULL, so they display values but take no typed
     * text; a tap opens the matching dialog instead.
     */
    private EditText mNickName, mSaying, mSex, mBirthday, mMarrage, mEmotion, mSkinColor, mBody;

    /**
     * Set to 50 in onClick just before saveMySettingInfo sends it as "radius".
     */
    private int mRadius;
    private LinearLayout llBirthday;

    /**
     * Starts at 0 in onCreate and gains OY_RADIUS in initData, so the mask sent as "mark" has bit
     * 18 set on every save.
     */
    private int editBit;// 修改的哪一个属性
    private User user;

    /**
     * One bit per profile field, ORed into editBit by setValueEdited. The bits run from 0 to 21,
     * so the largest, OY_FSEX, is 2097152 and all of them fit in an int. The code here sets only
     * the nickname, signature, education, figure, skin colour, marriage, emotion and radius bits.
     */
    private final int OY_NICHENG = 1 << 0;
    private final int OY_BIRTHDAY = 1 << 1;
    private final int OY_SLOGAN = 1 << 2; //签名
    private final int OY_JOB = 1 << 3;
    private final int OY_AREA = 1 << 4;
    private final int OY_COLLEGE = 1 << 5;
    private final int OY_EDUCATION = 1 << 6;
    private final int OY_HOMETOWN = 1 << 7;
    private final int OY_FIGURE = 1 << 8;
    private final int OY_SKINCOLOR = 1 << 9;
    private final int OY_MARRIAGE = 1 << 10;  //婚恋状况
    private final int OY_EMOTION = 1 << 11;  //情感状况
    private final int OY_ALBUM1 = 1 << 12;
    private final int OY_ALBUM2 = 1 << 13;
    private final int OY_ALBUM3 = 1 << 14;
    private final int OY_ALBUM4 = 1 << 15;
    private final int OY_ALBUM5 = 1 << 16;
    private final int OY_ALBUM6 = 1 << 17;
    private final int OY_RADIUS = 1 << 18;
    private final int OY_AGEMIN = 1 << 19;
    private final int OY_AGEMAX = 1 << 20;
    private final int OY_FSEX = 1 << 21;//期望性别

    private LinearLayout saveData, ll_Degree;
    private EditText mDegree;

    private int mIsex;
    /**
     * These codes are the position of the chosen text in its list. They stay 0 until their dialog
     * is confirmed, and saveMySettingInfo sends them whether or not their bit is set in editBit.
     */
    private int mIemotion;// 情感状态
    private int mIskinColor;// 肤色
    private int mIbody;// 身材
    private int mIdegree;
    private int mImarrage;// 婚恋状况

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden; the TitleBar in the layout supplies the back button and the
        // title instead.
        getSupportActionBar().hide();
        editBit = 0;   //编辑的bit位, 用于提交数据到服务器

        user = new User(Login.instance().curLoginUser);
        setContentView(R.layout.come_across_about_me);
        // 初始化TitleBar
        initTitleBar();
        // user must be set before initView, which reads user.sex, and before any birthday pick,
        // which reads user.birthday; initView must also run before initData and initEvent, which
        // use the views it looks up.
        user = new User(Login.instance().curLoginUser);
        // 初始化界面控件
        initView();
        // 初始化界面控件数据
        initData();
        // 初始化界面控件事件
        initEvent();

    }


    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.comeacross_aboutme_title_bar);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        // Back only finishes, with no setResult call and no request, so the caller gets no result
        // data this way.
        titleBar.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setTitle("我");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setActionTextColor(Color.WHITE);
    }

    private void initView() {
        //EditText控件都不能被输入
        mNickName = (EditText) this.findViewById(R.id.et_comeacross_nick_name);
        mNickName.setInputType(InputType.TYPE_NULL);
        mSaying = (EditText) this.findViewById(R.id.et_comeacross_sign);
        mSaying.setInputType(InputType.TYPE_NULL);
        mSex = (EditText) this.findViewById(R.id.et_comeacross_gender);
        mSex.setInputType(InputType.TYPE_NULL);
        // Gender is only displayed. Any value other than DBConst.SEX_BOY shows the girl string,
        // and initEvent attaches no listener to this field.
        String gender = getString(user.sex == DBConst.SEX_BOY ?  R.string.sex_boy : R.string.sex_girl);
        mSex.setText(gender);

        llBirthday = (LinearLayout) this.findViewById(R.id.ll_comeacross_birthDay);
        mBirthday = (EditText) this.findViewById(R.id.et_comeacross_birthday);
        mBirthday.setInputType(InputType.TYPE_NULL);

        ll_Degree = (LinearLayout) this.findViewById(R.id.ll_come_across_degree);
        mDegree = (EditText) this.findViewById(R.id.et_come_across_degree);
        mDegree.setInputType(InputType.TYPE_NULL);

        //婚恋状况
        mMarrage = (EditText) this.findViewById(R.id.et_comeacross_marriage);
        mMarrage.setInputType(InputType.TYPE_NULL);
        //情感状况
        mEmotion = (EditText) this.findViewById(R.id.et_comeacross_emotion);
        mEmotion.setInputType(InputType.TYPE_NULL);
        mSkinColor = (EditText) this.findViewById(R.id.et_comeacross_skin);
        mSkinColor.setInputType(InputType.TYPE_NULL);
        mBody = (EditText) this.findViewById(R.id.et_comeacross_body);
        mBody.setInputType(InputType.TYPE_NULL);

        // The save row; its clicks reach this activity's onClick, which matches on this id.
        saveData = (LinearLayout) this.findViewById(R.id.meet_info_aboutme_restore);

    }

    private void initData() {
        // Radius is always flagged because onClick sends a fixed radius on every save.
        editBit |= OY_RADIUS;
        // Restores the nickname that pickNickName stores. The default is an empty string, and when
        // nothing is stored the field is left as it is.
        String nickname = SharedPreferenceUtils.getValue(this, "ComeAcrossSetting" , "NickName" ,"");
        if (null != nickname && nickname.length()>0){
            mNickName.setText(nickname);
        }



    }

    private void initEvent() {
        // Only the save row uses the activity itself as listener; each other field gets its own
        // listener that opens its picker.
        saveData.setOnClickListener(this);
        mNickName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                pickNickName();
            }
        });

        mSaying.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setValueEdited(OY_SLOGAN);
                pickSaying();
            }
        });
        //生日
        mBirthday.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickBirthday();
            }
        });

      //婚恋状况
        mMarrage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickMarrage();
            }
        });
        //情感
        mEmotion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickEmotion();
            }
        });
       //肤色
        mSkinColor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                picSkinColor();
            }
        });
        //身材
        mBody.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickBodyData();
            }
        });

        mDegree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMiddleToast("学历被点击了");
                pickDegree();
            }
        });
    }
    private void pickNickName() {
        new CommonDialog(this, R.style.MyDialogStyle, "输入昵称？", new CommonDialog.OnCloseListener() {

            @Override
            public void onClick(Dialog dialog, boolean confirm, String text) {
                // Confirm shows the nickname, flags it as changed and stores it under
                // ComeAcrossSetting/NickName, the key initData reads back. Cancel leaves the field,
                // the flag and the stored value as they were.
                if (confirm) {
                    mNickName.setText(text);
                    setValueEdited(OY_NICHENG);
                    SharedPreferenceUtils.putValue(ComeAcrossAboutMeActivity.this, "ComeAcrossSetting" , "NickName" , text);
                    dialog.dismiss();
                }else{
                    dialog.dismiss();
                }
            }
        }).setTitle("昵称").show();
    }


    private void pickSaying() {

        new CommonDialog(this, R.style.MyDialogStyle, "输入昵称？", new CommonDialog.OnCloseListener() {

            @Override
            public void onClick(Dialog dialog, boolean confirm, String text) {
                // Works like the nickname dialog, but the signature is stored under MySaying and
                // its flag is set on the tap.
                if (confirm) {
                    mSaying.setText(text);
                    // This stored signature is only written here; the save request reads the
                    // field's text, not this stored value.
                    SharedPreferenceUtils.putValue(ComeAcrossAboutMeActivity.this, "ComeAcrossSetting" , "MySaying" , text);
                    dialog.dismiss();
                }else{
                    dialog.dismiss();
                }
            }
        }).setTitle("签名").show();
    }

    //选择生日
    private void pickBirthday() {
        // user.birthday is multiplied by 1000 before formatting, the same scaling dateSetResult
        // uses, so the picker opens on the date held in user; a birthday of 0 formats the epoch
        // day in the default time zone.
        String curBirthdayStr =  new SimpleDateFormat("yyyy-MM-dd").format(user.birthday * 1000);
        DatePickerFragment datePicker = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putBoolean("PARAM_MAX_TODAY", true); //使用最大时间为当天
        args.putString("date", curBirthdayStr);
        datePicker.setArguments(args);
        datePicker.setCancelable(true);
        datePicker.show(getSupportFragmentManager(), "datePicker");
        // show() only queues the fragment transaction; running it now lets getDialog() return the
        // created dialog, so its title line can be recoloured.
        getSupportFragmentManager().executePendingTransactions();
        dialogTitleLineColor(datePicker.getDialog());
    }

    private void pickDegree() {
        View wheelView = LayoutInflater.from(this).inflate(R.layout.dialog_wheel_view_come_across, null);
        final WheelView wv = (WheelView) wheelView.findViewById(R.id.wheel_view_wv);
        // The wheel starts on the first item every time, not on the education currently shown.
        wv.setItems(getDegreeInfo(), 0);
        wv.setIsLoop(false);
        wv.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                Log.e(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog can't be cancelled and has only a positive button, so it closes only through
        // 确定, which always sets a code, the field text and the flag.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(ComeAcrossAboutMeActivity.this, "selectedIndex: " + wv.getSelectedPosition() + "  selectedItem: " + wv.getSelectedItem(), Toast.LENGTH_SHORT).show();


                        // Each case turns a list item into its position in getDegreeInfo; for
                        // example, 本科 is the fifth entry and gives 4. Every item of that list has
                        // a case, and the default branch keeps the previous code.
                        switch (wv.getSelectedItem()) {
                         case "小学":
                            mIdegree =0;
                            break;
                         case "初中":
                             mIdegree =1;
                            break;
                        case "高中":
                            mIdegree =2;
                            break;
                        case "大专":
                            mIdegree =3;
                            break;
                        case "本科":
                            mIdegree =4;
                            break;
                        case "硕士":
                            mIdegree =5;
                            break;
                        case "博士":
                            mIdegree =6;
                            break;
                        default:
                            break;
                    }
                    mDegree.setText(wv.getSelectedItem());
                    setValueEdited(OY_EDUCATION);
                }
        });
        builder.setTitle("情感状况");
        builder.setView(wheelView);
        builder.create().show();
    }

    //婚恋状况
    private void pickMarrage() {
        View wheelView = LayoutInflater.from(this).inflate(R.layout.dialog_wheel_view_come_across, null);
        final WheelView wv = (WheelView) wheelView.findViewById(R.id.wheel_view_wv);
        // Same wheel flow as pickDegree, with the marriage list and OY_MARRIAGE (bit 10, value
        // 1024).
        wv.setItems(getMerrageInfo(), 0);
        wv.setIsLoop(false);
        wv.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                Log.e(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(ComeAcrossAboutMeActivity.this, "selectedIndex: " + wv.getSelectedPosition() + "  selectedItem: " + wv.getSelectedItem(), Toast.LENGTH_SHORT).show();


                // 已婚 gives 0 here but 1 in pickEmotion, so the two lists share words but not
                // codes, and each code only means something together with its own field.
                switch (wv.getSelectedItem()) {
                    case "已婚":
                        mImarrage =0;
                        break;
                    case "未婚":
                        mImarrage =1;
                        break;
                    case "离异":
                        mImarrage =2;
                        break;
                    case "丧偶":
                        mImarrage =3;
                        break;

                    default:
                        break;
                }
                mMarrage.setText(wv.getSelectedItem());
                setValueEdited(OY_MARRIAGE);
            }
        });
        builder.setTitle("情感状况");
        builder.setView(wheelView);
        builder.create().show();

    }
    //情感状况
    private void pickEmotion() {
        View wheelView = LayoutInflater.from(this).inflate(R.layout.dialog_wheel_view_come_across, null);
        final WheelView wv = (WheelView) wheelView.findViewById(R.id.wheel_view_wv);
        // Same flow again, with the emotion list and OY_EMOTION (bit 11, value 2048).
        wv.setItems(getEmotionInfo(), 0);
        wv.setIsLoop(false);
        wv.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                Log.e(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(ComeAcrossAboutMeActivity.this, "selectedIndex: " + wv.getSelectedPosition() + "  selectedItem: " + wv.getSelectedItem(), Toast.LENGTH_SHORT).show();


                // Codes follow getEmotionInfo order: 保密 0, 已婚 1, 未婚 2, 同性 3.
                switch (wv.getSelectedItem()) {
                    case "保密":
                        mIemotion=0;
                        break;
                    case "已婚":
                        mIemotion=1;
                        break;
                    case "未婚":
                        mIemotion=2;
                        break;
                    case "同性":
                        mIemotion=3;
                        break;

                    default:
                        break;
                }
                mEmotion.setText(wv.getSelectedItem());
                setValueEdited(OY_EMOTION);
            }
        });
        builder.setTitle("情感状况");
        builder.setView(wheelView);
        builder.create().show();

    }

    //肤色
    private void picSkinColor() {
        View wheelView = LayoutInflater.from(this).inflate(R.layout.dialog_wheel_view_come_across, null);
        final WheelView wv = (WheelView) wheelView.findViewById(R.id.wheel_view_wv);
        // Same flow, with the skin list and OY_SKINCOLOR (bit 9, value 512).
        wv.setItems(getSkinColorInfo(), 0);
        wv.setIsLoop(false);
        wv.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                Log.e(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(ComeAcrossAboutMeActivity.this, "selectedIndex: " + wv.getSelectedPosition() + "  selectedItem: " + wv.getSelectedItem(), Toast.LENGTH_SHORT).show();


                // Codes 0 to 2 follow getSkinColorInfo order, so 一般 gives 1.
                switch (wv.getSelectedItem()) {
                    case "很白":
                        mIskinColor=0;
                        break;
                    case "一般":
                        mIskinColor=1;
                        break;
                    case "黑":
                        mIskinColor=2;
                        break;


                    default:
                        break;
                }
                mSkinColor.setText(wv.getSelectedItem());
                setValueEdited(OY_SKINCOLOR);
            }
        });
        builder.setTitle("选择肤色");
        builder.setView(wheelView);
        builder.create().show();

    }
    //身材数据
    private void pickBodyData() {
        View wheelView = LayoutInflater.from(this).inflate(R.layout.dialog_wheel_view_come_across, null);
        final WheelView wv = (WheelView) wheelView.findViewById(R.id.wheel_view_wv);
        // Same flow, with the figure list and OY_FIGURE (bit 8, value 256).
        wv.setItems(getBodyDataInfo(), 0);
        wv.setIsLoop(false);
        wv.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                Log.e(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(ComeAcrossAboutMeActivity.this,
                        "selectedIndex: " + wv.getSelectedPosition() + "  selectedItem: " + wv.getSelectedItem(),
                        Toast.LENGTH_SHORT).show();


                // Codes 0 to 5 follow getBodyDataInfo order; for example, 丰满 is the fourth entry
                // and gives 3.
                switch (wv.getSelectedItem()) {
                    case "苗条":
                        mIbody =0;
                        break;
                    case "标准":
                        mIbody =1;
                        break;
                    case "偏瘦":
                        mIbody =2;
                        break;
                    case "丰满":
                        mIbody =3;
                        break;
                    case "魁梧":
                        mIbody =4;
                        break;
                    case "很胖":
                        mIbody =5;
                        break;

                    default:
                        break;
                }
                mBody.setText(wv.getSelectedItem());
                setValueEdited(OY_FIGURE);
            }
        });
        builder.setTitle("选择肤色");
        builder.setView(wheelView);
        builder.create().show();

    }

    /**
     * Called back by DatePickerFragment. It acts only when the value differs from user.birthday:
     * it stores the value in user and shows it formatted after the same times-1000 scaling
     * pickBirthday uses. A value of 0 or below shows 1990-01-01 instead of a formatted date.
     */
    @Override
    public void dateSetResult(long milli_date, boolean isSet) {
        if (user.birthday != milli_date){
            user.birthday = milli_date;
            String date = "1990-01-01";
            if (user.birthday > 0) {
                date = new SimpleDateFormat("yyyy-MM-dd").format(user.birthday * 1000);
            }
            mBirthday.setText(date);
        }

    }

    /**
     * The order of these entries is the code order in pickMarrage's switch; inserting or moving an
     * entry requires changing those case values to match.
     */
    private ArrayList getMerrageInfo() {//婚恋状况
        ArrayList list = new ArrayList();
        list.add("已婚");
        list.add("未婚");
        list.add("离异");
        list.add("丧偶");

        return list;

    }
    /**
     * Order gives the codes used in pickEmotion's switch; keep the two in step.
     */
    private ArrayList getEmotionInfo() {//情感状况
        ArrayList list = new ArrayList();
        list.add("保密");
        list.add("已婚");
        list.add("未婚");
        list.add("同性");

        return list;

    }
    /**
     * Order gives the codes used in picSkinColor's switch; keep the two in step.
     */
    private ArrayList getSkinColorInfo() {//肤色
        ArrayList list = new ArrayList();
        list.add("很白");
        list.add("一般");
        list.add("黑");

        return list;

    }
    /**
     * Order gives the codes used in pickBodyData's switch; keep the two in step.
     */
    private ArrayList getBodyDataInfo() {//身材数据
        ArrayList list = new ArrayList();
        list.add("苗条");
        list.add("标准");
        list.add("偏瘦");
        list.add("丰满");
        list.add("魁梧");
        list.add("很胖");

        return list;

    }
    /**
     * Order gives the codes used in pickDegree's switch, 小学 0 up to 博士 6; keep the two in step.
     */
    private ArrayList getDegreeInfo() {
        ArrayList list = new ArrayList();
        list.add("小学");
        list.add("初中");
        list.add("高中");
        list.add("大专");
        list.add("本科");
        list.add("硕士");
        list.add("博士");

        return list;

    }

    @Override
    public void onClick(View v) {
        // Only the save row is handled here; the other fields route their taps through their own
        // listeners.
        switch (v.getId()) {
            case R.id.meet_info_aboutme_restore:
                // The radius is fixed at 50 on every save, which is why initData always flags
                // OY_RADIUS.
                mRadius = 50;
                saveMySettingInfo();
                // The request is handed to WebMgr first; the trimmed signature then goes back
                // under ComeAcrossAboutMeActivityData with RESULT_OK, and finish follows at once,
                // so the result the caller sees doesn't depend on what parseJson later receives.
                String string =  mSaying.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra("ComeAcrossAboutMeActivityData", string);
                this.setResult(RESULT_OK, intent);
               this.finish();

                break;

            default:
                break;
        }

    }

    /**
     * Marks a field as changed by OR-ing its flag into editBit, and repeating a flag has no
     * effect. The signature's flag is set when its field is tapped, before its dialog is
     * confirmed, so a cancelled signature edit still counts as changed; the others are set when
     * their dialog is confirmed.
     */
    private void setValueEdited(int flag) {
        editBit |= flag;
    }

    private void saveMySettingInfo(){
        HashMap<String, Object> params = new HashMap<String, Object>();
        // An "updateuser" request; globalkey and session come from the Login singleton.
        params.put("type", "updateuser");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session",  Login.instance().websession);
        // The name is sent as typed, while the slogan is trimmed, matching the string onClick
        // returns to the caller.
        params.put("name", mNickName.getText().toString());//昵称
        params.put("slogan", mSaying.getText().toString().trim());
        params.put("radius", mRadius);
        // The five codes go out as their current ints, 0 for any picker not confirmed in this
        // session; the server can use "mark" to tell which ones changed.
        params.put("education", mIdegree);
        params.put("marriage", mImarrage);
        params.put("emotion", mIemotion);
        params.put("skincolor", mIskinColor);
        params.put("figure", mIbody);
        // editBit is the bitmask of changed fields. With only the nickname confirmed it is OY_RADIUS
        // | OY_NICHENG = (1 << 18) | 1 = 262145.
        params.put("mark", editBit);

        Log.e(TAG, "昵称的修改" + params.get("name"));
        // Only lastIndex 0 is treated as a reply to parse; any other value shows the
        // network-failure toast.
        WebMgr.instance().request_Meet(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonObject, int lastIndex) {

                if (lastIndex == 0) {
                    // optInt gives 0 when "status" is missing, which shows "status0" and no
                    // success toast; only a status of 1 counts as saved.
                    int status = jsonObject.optInt("status");
                    showMiddleToast("status" + status);
                    if (status == 1) {
                        Log.e(TAG, "偶遇个人信息设置的status" + status);
                        showMiddleToast("保存成功...");
                    }
                } else {
                    showMiddleToast("网络请求失败...");
                }
            }

            @Override
            public void done() {

            }
        });
    }
}
