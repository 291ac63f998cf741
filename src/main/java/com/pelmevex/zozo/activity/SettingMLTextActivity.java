/*
 * Generic multi-line text editor screen. The caller passes a title, hint, initial value, character
 * limit, an empty-allowed flag and an edit tag as extras. On save, it gets back the edited text
 * and the same tag with RESULT_OK. A TextWatcher enforces the limit and updates the counter while
 * the user types, and the save menu item checks the text and returns it.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.enter.SimpleTextWatcher;

public class SettingMLTextActivity extends BackActivity {

    public static final String EXTRA_STTITLE = "stTitle";
    public static final String EXTRA_STHINT = "stHint";
    public static final String EXTRA_STVALUE = "stValue";
    public static final String EXTRA_STMAXWORDS = "stMaxWords";
    public static final String EXTRA_STCANBENULL = "stCanbeNull";
    /**
     * An opaque int that the caller supplies and receives back unchanged, letting one caller reuse
     * this screen for several fields.
     */
    public static final String EXTRA_STEDITTAG = "stEditTag";

    public static final String EXTRA_EDITVALUE = "editvalue";
    public static final String EXTRA_EDITTAG = "edittag";

    String stTitle;
    String stHint;
    String stValue;
    /**
     * A value of 0 or less turns off both the limit and the counter text.
     */
    int stMaxWords;
    int stEditTag = 0;

    TextView countview;
    EditText editview;
    boolean stCanbeNull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_mltext);
        final Intent intent = getIntent();

        stTitle = intent.getStringExtra(EXTRA_STTITLE);
        stHint = intent.getStringExtra(EXTRA_STHINT);
        stValue = intent.getStringExtra(EXTRA_STVALUE);
        stEditTag = intent.getIntExtra( EXTRA_STEDITTAG , 0);
        stMaxWords = intent.getIntExtra(EXTRA_STMAXWORDS, 0);
        stCanbeNull = intent.getBooleanExtra(EXTRA_STCANBENULL, false);

        initView();
    }

    public void initView() {
        editview = (EditText) findViewById(R.id.editview);
        countview = (TextView) findViewById(R.id.countview);

        getSupportActionBar().setTitle(stTitle);
        // The watcher is attached before setText, so the initial value is also cut to stMaxWords
        // and counted.
        editview.addTextChangedListener(textWatcher);
        editview.setText(stValue);
        editview.setHint(stHint);
        editview.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.submit) {
            submit();
        }
        return super.onOptionsItemSelected(item);
    }

    TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // The limit is checked against the number of chars in the text, not against words.
            if (stMaxWords > 0) {
                int selectionStart = editview.getSelectionStart();
                int selectionEnd = editview.getSelectionEnd();
                if (editable.toString().length() > stMaxWords) {
                    // Typing past the limit removes the char just before the cursor, up to the
                    // selection end; for example, with a limit of 10, 11 chars and the cursor at
                    // 11, delete(10, 11) leaves 10. The deletion re-enters this method, which then
                    // finds the length within the limit and refreshes the counter.
                    if (selectionStart > 0) {
                        editable.delete(selectionStart - 1, selectionEnd);
                    } else {
                        // Cursor at start or unset, e.g. during setText: cut the text at the limit.
                        editable.delete(stMaxWords, editable.length());
                    }
                }
                // For example, 7 chars with a limit of 10 shows "7/10".
                countview.setText(editable.length() + "/" + stMaxWords);
            }
        }

    };

    void submit() {
        final String svalue = editview.getText().toString();
        // When empty text is not allowed, an empty value shows a toast and the screen stays open;
        // whitespace counts as text.
        if (!stCanbeNull && svalue.length() == 0) {
            showMiddleToast( R.string.setting_textlen_0 );
            return;
        }

        Intent result = new Intent();
        result.putExtra(EXTRA_EDITVALUE, svalue);
        result.putExtra(EXTRA_EDITTAG, stEditTag);

        // The result uses the EXTRA_EDITVALUE and EXTRA_EDITTAG keys, which differ from the input
        // keys; the caller must read those.
        setResult(RESULT_OK, result);
        finish();
    }


}
