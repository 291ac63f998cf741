/*
 * Lets the user type feedback and send it from the action bar. The send item posts the text
 * together with the login's global key and session. A toast then reports success or failure, and
 * the screen stays open either way.
 */
package com.pelmevex.zozo.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.StringUtil;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity
{
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_view);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		editText = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// Only the first event of a held back key calls onBackPressed; back key events do not
		// reach super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (event.getRepeatCount() == 0)
			{
				onBackPressed();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_common_send, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// BaseActivity gets the first chance at every item. Home and send are handled here only if
		// it declines.
		if (super.onOptionsItemSelected(item))
		{
			return true;
		}
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			onBackPressed();
		}
		else if (id == R.id.send)
		{
			doSendFeedback(editText.getText().toString());
		}
		else
		{
			// Unknown items report not handled, so the menu system can pass them on.
			return false;
		}
		return true;
	}

	private void doSendFeedback(String editText)
	{
		// Text that StringUtil.isValid rejects shows an empty-content toast and nothing is sent.
		if (!StringUtil.isValid(editText))
		{
			showMiddleToast("反馈意见内容不能为空");
			return;
		}

		showProgressBar(true);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("globalkey", Login.instance().globalkey);
		param.put("session", Login.instance().websession);
		param.put("msg", editText);
		Log.d("[ZOZO]", "PARAM:" + param.toString());
		WebMgr.instance().request_feedback_Template(param, new WebMgrCompletion()
			{
				@Override
				public void done()
				{
				}

				@Override
				public void parseJson(JSONObject json, int code)
				{
					// The progress bar is hidden before the code check, so every reply path clears
					// it.
					showProgressBar(false);
					if (code != 0)
					{
						showMiddleToast(R.string.send_feedback_faild);
						return;
					}

					int status = json.optInt("status");
					Log.d("[ZOZO]", "doSendFeedback:" + json.toString());
					// Only status 1 counts as sent. Any other status, including a missing one,
					// shows the failure toast.
					if (status == 1)
					{
						// The typed text is left in the field and the activity is not closed, so
						// the user must leave it themselves.
						showMiddleToast(R.string.send_feedback_success);
						return;
					}
					showMiddleToast(R.string.send_feedback_faild);
				}
			});
	}
}
