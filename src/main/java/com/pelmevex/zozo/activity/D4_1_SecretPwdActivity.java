/*
 * Takes a password and asks MsgMgr to unlock the contact groups protected by it, reporting how
 * many were unlocked and closing only when at least one was.
 */
package com.pelmevex.zozo.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.manager.MsgMgr;

public class D4_1_SecretPwdActivity extends BackActivity {

    EditText editview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d4_1_activity_secret_pwd);

        initView();
    }

    public void initView() {
        editview = (EditText) findViewById(R.id.editview);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.submit) {
            submit();
        }
        return super.onOptionsItemSelected(item);
    }

    void submit() {
        // The text is used as typed, without trimming, so surrounding spaces are part of the
        // password.
        String passwd = editview.getText().toString();
        if (passwd.length() == 0) {
            showMiddleToast(R.string.setting_textlen_0);
            return;
        }

        int count = MsgMgr.instance(this).unProtectGroupByPasswd(passwd);

        // A count of 3 shows the unlock message formatted with 3 and closes; 0 keeps the screen
        // open for another try.
        if (count > 0) {
            showMiddleToast(String.format(getString(R.string.pwdsafe_unlock_ok_num), count));
            finish();
        } else {
            showMiddleToast(R.string.pwdsafe_unlock_ok_0);
        }
    }
}
