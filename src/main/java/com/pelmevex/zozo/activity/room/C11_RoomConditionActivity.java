/*
 * Offers four mutually exclusive choices as clickable rows with checkboxes, and returns the
 * selected one to the calling activity when the title bar's action is pressed. onCreate inflates
 * the layout, then initView binds the views and wires their handlers, then initTitleBar adds the
 * back and confirm actions. The handlers read the fields that initView assigns. The result extra
 * "type" holds "a", "b" or "c" for the first three rows, or the text typed into editText for the
 * fourth.
 */
package com.pelmevex.zozo.activity.room;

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
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.view.TitleBar;

public class C11_RoomConditionActivity extends BaseActivity {
    /**
     * Rows whose clicks drive the matching checkboxes; the numbering skips 4, following the layout
     * ids.
     */
    RelativeLayout relativeLayout1,relativeLayout2,relativeLayout3,relativeLayout5;
    CheckBox checkbox1,checkbox2,checkbox3,checkbox5;
    LinearLayout relativeLayout6;
    EditText editText;
    TextView tishiTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c11__room_condition);
        initView();
        initTitleBar();
    }
    private void initView() {
        relativeLayout1 = (RelativeLayout) findViewById(R.id.feedback1);
        relativeLayout2 = (RelativeLayout) findViewById(R.id.feedback2);
        relativeLayout3 = (RelativeLayout) findViewById(R.id.feedback3);
        relativeLayout5 = (RelativeLayout) findViewById(R.id.feedback5);
        relativeLayout6 = (LinearLayout) findViewById(R.id.feedback6);
        tishiTextView = (TextView) findViewById(R.id.tishi);
        checkbox1 = (CheckBox) findViewById(R.id.departCheckBox);
        checkbox2 = (CheckBox) findViewById(R.id.departCheckBox2);
        checkbox3 = (CheckBox) findViewById(R.id.departCheckBox3);
        checkbox5 = (CheckBox) findViewById(R.id.departCheckBox5);
        editText = (EditText) findViewById(R.id.timeedittext);

        // Each row handler toggles its own checkbox and unchecks the other three. After any row
        // click at most one box is checked, and clicking the already checked row leaves none
        // checked.
        relativeLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkbox1.isChecked()){
                    checkbox1.setChecked(false);
                }else{
                    checkbox1.setChecked(true);
                }
                checkbox2.setChecked(false);
                checkbox3.setChecked(false);
                checkbox5.setChecked(false);
            }
        });
        relativeLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkbox2.isChecked()){
                    checkbox2.setChecked(false);
                }else{
                    checkbox2.setChecked(true);
                }
                checkbox1.setChecked(false);
                checkbox3.setChecked(false);
                checkbox5.setChecked(false);
            }
        });
        relativeLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkbox3.isChecked()){
                    checkbox3.setChecked(false);
                }else{
                    checkbox3.setChecked(true);
                }
                checkbox2.setChecked(false);
                checkbox1.setChecked(false);
                checkbox5.setChecked(false);
            }
        });
        relativeLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkbox5.isChecked()){
                    checkbox5.setChecked(false);
                }else{
                    checkbox5.setChecked(true);
                }
                checkbox2.setChecked(false);
                checkbox3.setChecked(false);
                checkbox1.setChecked(false);
            }
        });
        // Runs on every change to checkbox5, including when another row's handler unchecks it, so
        // the input row and tishiTextView hide as soon as a different option is picked. Their
        // visibility before the first change comes from the layout.
        checkbox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkbox5.isChecked()){
                    relativeLayout6.setVisibility(View.VISIBLE);
                    tishiTextView.setVisibility(View.VISIBLE);
                }else{
                    relativeLayout6.setVisibility(View.GONE);
                    tishiTextView.setVisibility(View.GONE);
                }

            }
        });
    }
    /**
     * Builds the title bar after initView so that the confirm action can read checkbox and
     * editText fields that are already bound.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without calling setResult leaves the default RESULT_CANCELED, so the
                // caller receives no "type".
                finish();
            }
        });
        titleBar.setTitle("设置加入群权限");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TextAction("确定") {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent();
                String type = "";
                // Later checks overwrite earlier ones, so if more than one box were checked, the
                // last in this order would win. The row handlers normally leave only one checked.
                if (checkbox1.isChecked())type="a";
                if (checkbox2.isChecked())type="b";
                if (checkbox3.isChecked())type="c";
                // The typed text is passed through unchanged. For example, "  " is not empty and
                // is returned as the type.
                if (checkbox5.isChecked())type=editText.getText().toString();
                // An empty type means either that no box is checked or that checkbox5 is checked
                // with blank text. Only the second case shows a toast, and in both cases the
                // activity stays open.
                if (type.isEmpty()){
                    if (checkbox5.isChecked()){
                        showMiddleToast("请输入费用");
                    }
                    return;
                }
                intent.putExtra("type",type);
                // setResult must come before finish so that the caller receives RESULT_OK together
                // with the extra.
                setResult(RESULT_OK,intent);
                finish();

            }
        });
    }
}
