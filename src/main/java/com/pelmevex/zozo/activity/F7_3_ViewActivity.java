/*
 * Read-only screen that shows one Fapiao record passed in the Intent under EXTRA_CURFAPIAO.
 * onCreate reads the record, and initViews finds the ten text views and copies each non-empty
 * field into its view.
 */
package com.pelmevex.zozo.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.model.Fapiao;

public class F7_3_ViewActivity extends BackActivity {

    /**
     * Key under which the caller puts the serialized record.
     */
    public static String EXTRA_CURFAPIAO = "curFapiao";

    TextView comnamesecond;
    TextView addrsecond;
    TextView swdjsecond;
    TextView banksecond;
    TextView banknosecond;
    TextView officesecond;
    TextView telsecond;
    TextView contactsecond;
    TextView phonesecond;
    TextView memosecond;

    /**
     * Set once in onCreate and only read afterwards.
     */
    Fapiao curFapiao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f7_3_activity_view);
        // Null when the extra is absent; initViews then leaves every view with its layout text.
        curFapiao = (Fapiao) getIntent().getSerializableExtra(EXTRA_CURFAPIAO);

        initViews();
    }

    void initViews() {
        comnamesecond = (TextView) findViewById(R.id.comnamesecond);
        addrsecond = (TextView) findViewById(R.id.addrsecond);
        swdjsecond = (TextView) findViewById(R.id.swdjsecond);
        banksecond = (TextView) findViewById(R.id.banksecond);
        banknosecond = (TextView) findViewById(R.id.banknosecond);
        officesecond = (TextView) findViewById(R.id.officesecond);
        telsecond = (TextView) findViewById(R.id.telsecond);
        contactsecond = (TextView) findViewById(R.id.contactsecond);
        phonesecond = (TextView) findViewById(R.id.phonesecond);
        memosecond = (TextView) findViewById(R.id.memosecond);

        // Null or empty fields are skipped, so their views keep the layout's default text. The
        // record's courier value and fid are not shown on this screen.
        if (curFapiao != null) {
            if (curFapiao.comname != null && curFapiao.comname.length() > 0) {
                comnamesecond.setText(curFapiao.comname);
            }
            if (curFapiao.addr != null && curFapiao.addr.length() > 0) {
                addrsecond.setText(curFapiao.addr);
            }
            if (curFapiao.swdjhao != null && curFapiao.swdjhao.length() > 0) {
                swdjsecond.setText(curFapiao.swdjhao);
            }
            if(curFapiao.bankname!=null && curFapiao.bankname.length()>0){
                banksecond.setText(curFapiao.bankname);
            }
            if (curFapiao.bankcardno != null && curFapiao.bankcardno.length() > 0) {
                banknosecond.setText(curFapiao.bankcardno);
            }
            if(curFapiao.office!=null && curFapiao.office.length()>0){
                officesecond.setText(curFapiao.office);
            }
            if (curFapiao.telphone != null && curFapiao.telphone.length() > 0) {
                telsecond.setText(curFapiao.telphone);
            }
            if (curFapiao.contact != null && curFapiao.contact.length() > 0) {
                contactsecond.setText(curFapiao.contact);
            }
            if (curFapiao.phone != null && curFapiao.phone.length() > 0) {
                phonesecond.setText(curFapiao.phone);
            }
            if (curFapiao.memo != null && curFapiao.memo.length() > 0) {
                memosecond.setText(curFapiao.memo);
            }
        }
    }
}
