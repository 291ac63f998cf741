/*
 * Lets the user pick one of five verification options, or none, and returns the choice to the
 * calling activity. Each option row toggles its own checkbox and clears the other four, so at most
 * one box is checked at a time. The fifth box also shows an extra text field and a hint. The title
 * bar's confirm action maps the checked box to a result string and finishes with RESULT_OK, or
 * shows a toast and stays open when nothing usable was chosen.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.view.TitleBar;

public class C3_RoomConditionActivity extends BaseActivity{
	/**
	 * Rows 1 to 5 are tappable option rows, each paired with the checkbox of the same number.
	 * relativeLayout6 is a LinearLayout despite its name, and checkbox5's listener shows and hides
	 * it together with tishiTextView.
	 */
	RelativeLayout relativeLayout1,relativeLayout2,relativeLayout3,relativeLayout4,relativeLayout5;
	CheckBox checkbox1,checkbox2,checkbox3,checkbox4,checkbox5;
	LinearLayout relativeLayout6;
	TextView tishiTextView;
	EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c3__room_forbid);
		initView();
		initTitleBar();
	}

	private void initView() {
		relativeLayout1 = (RelativeLayout) findViewById(R.id.feedback1);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.feedback2);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.feedback3);
		relativeLayout4 = (RelativeLayout) findViewById(R.id.feedback4);
		relativeLayout5 = (RelativeLayout) findViewById(R.id.feedback5);
		relativeLayout6 = (LinearLayout) findViewById(R.id.feedback6);
		tishiTextView = (TextView) findViewById(R.id.tishi);
		checkbox1 = (CheckBox) findViewById(R.id.departCheckBox);
		checkbox2 = (CheckBox) findViewById(R.id.departCheckBox2);
		checkbox3 = (CheckBox) findViewById(R.id.departCheckBox3);
		checkbox4 = (CheckBox) findViewById(R.id.departCheckBox4);
		checkbox5 = (CheckBox) findViewById(R.id.departCheckBox5);
		editText = (EditText) findViewById(R.id.timeedittext);
		// Tapping row 1 flips checkbox1 and always unchecks the other four boxes. Tapping a row
		// whose box is already checked therefore leaves no option selected. Rows 2 to 5 below
		// follow the same pattern for their own box.
		relativeLayout1.setOnClickListener(new View.OnClickListener() {//是否需要验证，发布的动态需要经过您的审批才能公开
			@Override
			public void onClick(View v) {
				if (checkbox1.isChecked())
					checkbox1.setChecked(false);
				else
					checkbox1.setChecked(true);
				checkbox2.setChecked(false);
				checkbox3.setChecked(false);
				checkbox4.setChecked(false);
				checkbox5.setChecked(false);
			}
		});
		relativeLayout2.setOnClickListener(new View.OnClickListener() {//允许直接加入
			
			@Override
			public void onClick(View v) {
				if(checkbox2.isChecked())
					checkbox2.setChecked(false);
				else
					checkbox2.setChecked(true);
				checkbox1.setChecked(false);
				checkbox3.setChecked(false);
				checkbox4.setChecked(false);
				checkbox5.setChecked(false);
			}
		});
		relativeLayout3.setOnClickListener(new View.OnClickListener() {//当所有人禁言时发布动态需要经过您的批准才能公开
			@Override
			public void onClick(View v) {
				if(checkbox3.isChecked())
					checkbox3.setChecked(false);
				else
					checkbox3.setChecked(true);
				checkbox2.setChecked(false);
				checkbox1.setChecked(false);
				checkbox4.setChecked(false);
				checkbox5.setChecked(false);
			}
		});
		relativeLayout4.setOnClickListener(new View.OnClickListener() {//当所有人被禁言时仍可直接发布动态公开投诉
			@Override
			public void onClick(View v) {
				if(checkbox4.isChecked())
					checkbox4.setChecked(false);
				else
					checkbox4.setChecked(true);
				checkbox2.setChecked(false);
				checkbox3.setChecked(false);
				checkbox1.setChecked(false);
				checkbox5.setChecked(false);
			}
		});
		relativeLayout5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkbox5.isChecked())
					checkbox5.setChecked(false);
				else
					checkbox5.setChecked(true);
				checkbox2.setChecked(false);
				checkbox3.setChecked(false);
				checkbox4.setChecked(false);
				checkbox1.setChecked(false);
			}
		});
		// Visibility follows checkbox5 through this listener. It also hides the extra fields when
		// another row's handler unchecks box 5, not only when row 5 itself is tapped.
		checkbox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(checkbox5.isChecked()){
					relativeLayout6.setVisibility(View.VISIBLE);
					tishiTextView.setVisibility(View.VISIBLE);
				}else{
					relativeLayout6.setVisibility(View.GONE);
					tishiTextView.setVisibility(View.GONE);
				}
			}
		});
	}

	
	private void initTitleBar() {
		TitleBar mTitleBar = (TitleBar)findViewById(R.id.title_bar);
		mTitleBar.setLeftImageResource(R.drawable.title_back);
		mTitleBar.setLeftText("返回");
		mTitleBar.setLeftTextColor(Color.WHITE);
		mTitleBar.setLeftClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mTitleBar.setTitle("验证类型");
		mTitleBar.setTitleColor(Color.WHITE);
		mTitleBar.setDividerColor(Color.GRAY);
		mTitleBar.setActionTextColor(Color.WHITE);
		// The confirm action turns the current selection into the "time" extra returned to the
		// caller.
		mTitleBar.addAction(new TitleBar.TextAction("确定") {
			@Override
			public void performAction(View view)
			{
				String time = "";
				Intent intent = new Intent();
				// The checks run in order, so a later match would overwrite an earlier one. The
				// row handlers keep at most one box checked, so at most one branch applies; for
				// example, with box 3 checked the result is "three".
				if(checkbox1.isChecked())
					time = "one";
				if(checkbox2.isChecked())
					time = "two";
				if(checkbox3.isChecked())
					time = "three";
				if(checkbox4.isChecked())
					time = "four";
				// For option 5 the result is the raw, untrimmed text of editText. An empty field
				// leaves time as "" and falls into the toast branch below.
				if(checkbox5.isChecked()){
					time = editText.getText().toString();
				}
				// Empty means either no box is checked or option 5 has no text. In that case the
				// activity stays open and sets no result.
				if(time.isEmpty()){
					showMiddleToast("请从新选择");
				}else {
					intent.putExtra("time",time);
					setResult(RESULT_OK,intent);
					finish();
				}

			}
		});
	}
}
