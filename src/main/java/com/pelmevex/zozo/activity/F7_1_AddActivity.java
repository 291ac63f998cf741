/*
 * Form screen that creates a new Fapiao record or edits an existing one, then sends it to the
 * server through WebMgr. onCreate reads the edit flag and the record from the Intent. initViews
 * builds the courier picker and, when editing, copies the record into curFapiao and fills the
 * boxes from it. Saving starts from the menu or from the back-key dialog and always passes through
 * doSubmit. doSubmit validates the input, copies the trimmed text into curFapiao and posts it. On
 * success the server's version of the record goes back to the caller as the activity result and
 * the screen closes.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.external.pickerview.OptionsPickerView;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Fapiao;
import com.pelmevex.zozo.model.Login;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class F7_1_AddActivity extends BackActivity implements View.OnClickListener {
    /**
     * Intent keys shared with the list screen: EXTRA_EDITMODE and EXTRA_EDITFAPIAO are read in
     * onCreate, and EXTRA_FAPIAOVALUE carries the saved record back in the result Intent.
     */
    public static final String EXTRA_EDITMODE = "editmode";
    public static final String EXTRA_EDITFAPIAO = "editFapiao";
    public static final String EXTRA_FAPIAOVALUE = "fapiao";

    EditText namevalue;
    EditText addrvalue;
    RelativeLayout kdLayout;
    TextView kdValue;

    EditText swdjvalue;
    EditText bankvalue;
    EditText banknovalue;
    EditText officevalue;
    EditText telvalue;
    EditText contactvalue;
    EditText phonevalue;
    EditText memovalue;

    /**
     * Both are set once in onCreate. editFapiao is never written afterwards and serves as the
     * baseline that checkChanged compares the text boxes against.
     */
    boolean editmode = false;
    Fapiao editFapiao;

    /**
     * Working copy that the picker listener and doSubmit write into and that is finally returned.
     * In edit mode it starts as a copy of editFapiao, which is how an update request gets its fid.
     */
    private Fapiao curFapiao = new Fapiao();
    /**
     * True while a request is in flight, so a second save from the menu or the back dialog sends
     * nothing more; the response callback clears it.
     */
    private boolean submitting = false;
    private OptionsPickerView kdOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f7_1_activity_add);
        Intent intent = getIntent();
        editmode = intent.getBooleanExtra(EXTRA_EDITMODE, false);
        // Null when the extra is absent; initViews then fills nothing, because it only copies when
        // editmode is true and this is non-null.
        editFapiao = (Fapiao) intent.getSerializableExtra(EXTRA_EDITFAPIAO);
        initViews();

    }

    private void initViews() {
        namevalue = (EditText) findViewById(R.id.namevalue);
        addrvalue = (EditText) findViewById(R.id.addrvalue);
        kdValue = (TextView)findViewById(R.id.kdValue);
        swdjvalue = (EditText) findViewById(R.id.swdjvalue);
        bankvalue = (EditText) findViewById(R.id.bankvalue);
        banknovalue = (EditText) findViewById(R.id.banknovalue);
        officevalue = (EditText) findViewById(R.id.officevalue);
        telvalue = (EditText) findViewById(R.id.telvalue);
        contactvalue = (EditText) findViewById(R.id.contactvalue);
        phonevalue = (EditText) findViewById(R.id.phonevalue);
        memovalue = (EditText) findViewById(R.id.memovalue);

        kdLayout = (RelativeLayout)findViewById(R.id.kdLayout);
        kdLayout.setOnClickListener(this);

        // The picker must exist before a tap on kdLayout can reach kdLayout() and call show().
        initKDOptions();

        if (editmode) {
            getSupportActionBar().setTitle(R.string.title_fapiao_edit);
        } else {
            getSupportActionBar().setTitle(R.string.title_fapiao_add);
        }
        // Fields are only pre-filled when there is a record to copy; in add mode every box keeps
        // its layout default.
        if (editmode && editFapiao != null) {
            curFapiao.fromFapiao(editFapiao);
            updateViews();
        }

    }

    private void initKDOptions() {
        kdOptions = new OptionsPickerView(this);
        // Picker entries come from the kuaidi string array; the chosen text, not its index, is
        // what goes into curFapiao and the request.
        String[] arrays = getResources().getStringArray(R.array.kuaidi);
        final ArrayList<String> kdItems = new ArrayList<>();
        for (String item : arrays) {
            kdItems.add(item);
        }
        kdOptions.setPicker(kdItems);

        kdOptions.setTitle(getString(R.string.fapiao_kuaidi_title));
        kdOptions.setCyclic(false);
        // Only positions the wheel on the first entry; kdValue and curFapiao.kuaidi change only
        // when the user confirms a choice in the listener below.
        kdOptions.setSelectOptions(0);

        kdOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Only the first column index is used, since setPicker was given a single list.
                String value = kdItems.get(options1);
                kdValue.setText(value);
                curFapiao.kuaidi = value;
            }
        });
    }

    void kdLayout() {
        kdOptions.show();
    }

    @Override
    public void onBackPressed() {
        // With unsaved input the user may save, which closes the dialog and runs doSubmit
        // (validation may still stop it), or discard, which finishes without a result. Without
        // changes the normal back handling runs.
        if (checkChanged()) {
            String text;
            if (editmode) {
                text = getString(R.string.fapiao_edit_save_changed_ask);
            } else {
                text = getString(R.string.fapiao_add_save_changed_ask);
            }
            showDialog(getString(R.string.dlg_title_hint), getString(R.string.common_save_changed_ask), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    F7_1_AddActivity.super.cancelAlertDialog();
                    doSubmit();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, getString(R.string.btn_dialog_save), getString(R.string.btn_dialog_discard));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Null or empty values are skipped, so the layout's default text or hint stays in place rather
     * than being overwritten with nothing.
     */
    void updateViews() {
        if(curFapiao.comname!=null && curFapiao.comname.length()>0){
            namevalue.setText(curFapiao.comname);
        }
        if(curFapiao.addr!=null && curFapiao.addr.length()>0){
            addrvalue.setText(curFapiao.addr);
        }
        if(curFapiao.swdjhao!=null && curFapiao.swdjhao.length()>0){
            swdjvalue.setText(curFapiao.swdjhao);
        }
        if(curFapiao.bankname!=null && curFapiao.bankname.length()>0){
            bankvalue.setText(curFapiao.bankname);
        }
        if(curFapiao.bankcardno!=null && curFapiao.bankcardno.length()>0){
            banknovalue.setText(curFapiao.bankcardno);
        }
        if(curFapiao.office!=null && curFapiao.office.length()>0){
            officevalue.setText(curFapiao.office);
        }
        if (curFapiao.telphone != null && curFapiao.telphone.length() > 0) {
            telvalue.setText(curFapiao.telphone);
        }
        if (curFapiao.contact != null && curFapiao.contact.length() > 0) {
            contactvalue.setText(curFapiao.contact);
        }
        if (curFapiao.phone != null && curFapiao.phone.length() > 0) {
            phonevalue.setText(curFapiao.phone);
        }
        if (curFapiao.memo != null && curFapiao.memo.length() > 0) {
            memovalue.setText(curFapiao.memo);
        }
        if (curFapiao.kuaidi != null && curFapiao.kuaidi.length() > 0) {
            kdValue.setText(curFapiao.kuaidi);
        }
    }

    /**
     * Editing with nothing changed only shows a toast. Adding always goes on to doSubmit, whose
     * validation rejects an empty form.
     */
    void submit() {
        if (editmode) {
            boolean changed = checkChanged();
            if (!changed) {
                showMiddleToast(R.string.common_save_notchange_ask);
                return;
            }
        }

        doSubmit();
    }

    /**
     * Edit mode compares each trimmed box with the matching editFapiao field through equals, so a
     * null field counts as changed: an empty memo box against a null memo gives "".equals(null) ==
     * false. Add mode reports a change as soon as any box has non-blank text. The courier value
     * takes part in neither check.
     */
    private boolean checkChanged() {
        String comname = namevalue.getText().toString().trim();
        String addr = addrvalue.getText().toString().trim();
        String swdjhao = swdjvalue.getText().toString().trim();
        String bankname = bankvalue.getText().toString().trim();
        String bankno = banknovalue.getText().toString().trim();
        String office = officevalue.getText().toString().trim();
        String tel = telvalue.getText().toString().trim();
        String contact = contactvalue.getText().toString().trim();
        String phone = phonevalue.getText().toString().trim();
        String memo = memovalue.getText().toString().trim();

        boolean changed = false;
        if (editmode && editFapiao != null) {
            if (!comname.equals(editFapiao.comname)
                    || !addr.equals(editFapiao.addr)
                    || !swdjhao.equals(editFapiao.swdjhao)
                    || !bankname.equals(editFapiao.bankname)
                    || !bankno.equals(editFapiao.bankcardno)
                    || !office.equals(editFapiao.office)
                    || !tel.equals(editFapiao.telphone)
                    || !contact.equals(editFapiao.contact)
                    || !phone.equals(editFapiao.phone)
                    || !memo.equals(editFapiao.memo)) {
                changed = true;
            }
        } else {
            if (comname.length() > 0
                    || addr.length() > 0
                    || swdjhao.length() > 0
                    || bankname.length() > 0
                    || bankno.length() > 0
                    || office.length() > 0
                    || tel.length() > 0
                    || contact.length() > 0
                    || phone.length() > 0
                    || memo.length() > 0) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * The checks run in form order and stop at the first empty required field, showing a toast for
     * it. Memo is the only text field that may stay empty. For example, a filled form whose bank
     * box is blank reports the bank field and sends nothing.
     */
    void doSubmit() {
        String comname = namevalue.getText().toString().trim();
        String addr = addrvalue.getText().toString().trim();
        String swdjhao = swdjvalue.getText().toString().trim();
        String bankname = bankvalue.getText().toString().trim();
        String bankno = banknovalue.getText().toString().trim();
        String office = officevalue.getText().toString().trim();
        String tel = telvalue.getText().toString().trim();
        String contact = contactvalue.getText().toString().trim();
        String phone = phonevalue.getText().toString().trim();
        String memo = memovalue.getText().toString().trim();
        String kuaidi = kdValue.getText().toString().trim();

        if (comname.length() == 0) {
            showMiddleToast("请输入企业名称。");
            return;
        } else if (addr.length() == 0) {
            showMiddleToast("请填写发票邮寄地址。");
            return;
        } else if (swdjhao.length() == 0) {
            showMiddleToast("请填写税务登记号。");
            return;
        } else if (bankname.length() == 0) {
            showMiddleToast("请填写开户银行。");
            return;
        } else if (bankno.length() == 0) {
            showMiddleToast("请填写银行账号。");
            return;
        } else if (office.length() == 0) {
            showMiddleToast("请填写单位地址。");
            return;
        } else if (tel.length() == 0) {
            showMiddleToast("请填写单位电话。");
            return;
        } else if (contact.length() == 0) {
            showMiddleToast("请填写收件人。");
            return;
        } else if (phone.length() == 0) {
            showMiddleToast("请填写收件人电话。");
            return;
        } else if (kuaidi.length() == 0) {
            showMiddleToast("请填写快递公司。");
            return;
        }

        // These are copied before the in-flight check, so curFapiao reflects the latest text even
        // when the request itself is skipped.
        curFapiao.comname = comname;
        curFapiao.addr = addr;
        curFapiao.swdjhao = swdjhao;
        curFapiao.bankname = bankname;
        curFapiao.bankcardno = bankno;
        curFapiao.office = office;
        curFapiao.telphone = tel;
        curFapiao.contact = contact;
        curFapiao.phone = phone;
        curFapiao.memo = memo;
        curFapiao.kuaidi = kuaidi;

        if (submitting) {
            return;
        }
        submitting = true;
        showProgressBar(true);

        // Both actions use one endpoint; the type value selects add or update, and only an update
        // sends fid.
        HashMap<String, Object> params = new HashMap<>();
        if (editmode) {
            params.put("type", "updatefapiao");
            params.put("fid", curFapiao.fid);
        } else {
            params.put("type", "addfapiao");
        }
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("comname", comname);
        params.put("swdjhao", swdjhao);
        params.put("bankname", bankname);
        params.put("bankcardno", bankno);
        params.put("office", office);
        params.put("addr", addr);
        params.put("contact", contact);
        params.put("telphone", tel);
        params.put("phone", phone);
        params.put("memo", memo);
        params.put("kuaidi", kuaidi);

        // 日志中不输出登录凭据
        HashMap<String, Object> logParams = new HashMap<>(params);
        logParams.remove("globalkey");
        logParams.remove("session");
        Log.d("[ZOZO]", "request_Fapiao params:" + logParams.toString());
        WebMgr.instance().request_Fapiao(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject obj, int code) {
                // Cleared before the outcome is examined, so any result, success or failure,
                // allows a new save.
                submitting = false;
                showProgressBar(false);
                if (code == 0) {
                    int status = obj.optInt("status");
                    Log.d("[ZOZO]", "request_Fapiao:" + obj.toString());
                    if (status == 1) {
                        JSONObject dataObj = obj.optJSONObject("data");
                        if (dataObj != null) {
                            // The record is refreshed from the server's data object before it is
                            // returned, so the caller receives what the server sent back rather
                            // than only the typed text.
                            curFapiao.fromJson(dataObj);

                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_FAPIAOVALUE, curFapiao);
                            setResult(RESULT_OK,intent);
                            finish();
                            return;
                        }
                    } else if (status == WebConst.Error_fapiao_exceed_max){
                        showMiddleToast(R.string.fapiao_exceed_max);
                        return;
                    }
                }
                // Reached on a nonzero code, on a status other than 1 or the exceed-max value, and
                // on status 1 without a data object.
                showMiddleToast(R.string.error_network_error);
            }

            @Override
            public void done() {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Saving is triggered by the item from menu_common_save; the item is still passed on to
        // the superclass afterwards.
        if (id == R.id.submit) {
            submit();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.kdLayout) {
            kdLayout();
        }
    }
}
