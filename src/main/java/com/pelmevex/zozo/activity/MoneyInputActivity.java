package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.MoneyInput;

/**
 * Asks for a top-up amount in yuan (two decimals at most) and returns it to F8_1_ChargeActivity
 * as the double extra "editvalue".
 */
public class MoneyInputActivity extends BackActivity {

    private EditText editMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_input);
        setTitle(R.string.act_moneyinput_title);
        editMoney = (EditText) findViewById(R.id.editMoney);
        MoneyInput.setPricePoint(editMoney);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.submit) {
            submit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submit() {
        double value = Helper.string2double(editMoney.getText().toString().trim());
        if (value <= 0) {
            showMiddleToast("请输入充值金额");
            return;
        }
        Intent data = new Intent();
        data.putExtra("editvalue", value);
        setResult(RESULT_OK, data);
        finish();
    }
}
