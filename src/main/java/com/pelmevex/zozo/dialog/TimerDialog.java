/*
 * Dialog that shows a message and an optional title, counts down ten seconds in one-second steps,
 * and closes itself when the count ends. The countdown starts in onCreate on the first show. It is
 * cancelled when the dialog leaves the window, so no later tick writes to a removed view.
 */
package com.pelmevex.zozo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelmevex.zozo.R;

public class TimerDialog extends Dialog {

	private Context mContext;
	private String content;
	private TextView contentText, titleText;
	private String title;

	private TextView mTime;
	private DownTimer mDownTimer;

	public TimerDialog(final Context context, String content) {
		super(context, R.style.TimerDialogStyle);
		this.mContext = context;
		this.content = content;
	}

	/**
	 * This overload only stores the text for the custom title view and must be called before the
	 * first show. A null or empty title keeps the layout's own text. It returns this for chaining.
	 */
	public TimerDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_custom_timer_dialog);
		this.setCanceledOnTouchOutside(false);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		contentText = (TextView) findViewById(R.id.content);
		titleText = (TextView) findViewById(R.id.title);
		mTime = (TextView) findViewById(R.id.tv_dl_timer);

	}

	private void initData() {
		contentText.setText(content);
		if (!TextUtils.isEmpty(title)) {
			titleText.setText(title);
		}
	}

	private void initEvent() {
		mDownTimer = new DownTimer();
		mDownTimer.start();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mDownTimer != null) {
			mDownTimer.cancel();
		}
	}

	// 计时器
	class DownTimer extends CountDownTimer {

		public DownTimer() {
			super(10000L, 1000);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 3999 ms left shows 3s.
			mTime.setText(millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {
			TimerDialog.this.dismiss();
		}

	}
}
