/*
 * Edits a contact's memo and memo phone passed in as extras and, when the save item is tapped,
 * returns both trimmed along with the unchanged gk value. The memo field is held to MAXWORDS
 * characters by textWatcher, which also updates the count label.
 */
package com.pelmevex.zozo.activity;

import android.app.Activity;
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

public class D6_MemoActivity extends BackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d6_activity_memo);
		Intent data = getIntent();
		memovalue = data.getStringExtra(EXTRA_MEMOVALUE);
		memophonevalue = data.getStringExtra(EXTRA_MEMOPHONEVALUE);
		// gk defaults to 0 when the extra is absent.
		gk = data.getLongExtra(EXTRA_GK2, 0);
		initView();
	}

	private final int MAXWORDS = 20;
	EditText editmemo;
	TextView countview;
	EditText editmemophone;

	TextWatcher textWatcher = new SimpleTextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			int editStart = editmemo.getSelectionStart();
			int editEnd = editmemo.getSelectionEnd();
			// E.g. typing a 21st character with the cursor at 21 deletes the range 20 to 21,
			// bringing the text back to 20.
			if (s.toString().length() > MAXWORDS) {
				// Deletes just before the cursor, or the excess tail when the cursor is at the
				// start, to get back under the limit; the deletion calls this watcher again.
				if (editStart > 0) {
					s.delete(editStart - 1, editEnd);
				} else {
					s.delete(MAXWORDS, s.length());
				}
			}
			// E.g. a 7-character memo shows "7/20".
			countview.setText(s.length() + "/20");
		}
	};

	public void initView() {
		editmemo = (EditText) findViewById(R.id.editmemo);
		countview = (TextView) findViewById(R.id.countview);
		editmemophone = (EditText) findViewById(R.id.editmemophone);
		// The watcher is attached before setText so an incoming memo over the limit is cut and the
		// count label is filled at once.
		editmemo.addTextChangedListener(textWatcher);
		editmemo.setText(memovalue);
		editmemophone.setText(memophonevalue);
	}

	void submit() {
		String intro = editmemo.getText().toString().trim();
		String introphone = editmemophone.getText().toString().trim();
		Intent data = new Intent();
		data.putExtra(EXTRA_MEMO, intro);
		data.putExtra(EXTRA_MEMOPHONE, introphone);
		data.putExtra(EXTRA_GLOBALEY, gk);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_common_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.submit) {
			submit();
		}
		// The item is still passed to the parent after submit.
		return super.onOptionsItemSelected(item);
	}

	String memovalue;
	String memophonevalue;
	long gk;
	public static final String EXTRA_MEMOVALUE = "memovalue";
	public static final String EXTRA_MEMOPHONEVALUE = "memophonevalue";
	public static final String EXTRA_GK2 = "gk";
	// 输出
	public static final String EXTRA_MEMO = "memo";
	public static final String EXTRA_MEMOPHONE = "memophone";
	public static final String EXTRA_GLOBALEY = "globalkey";
}
