/*
 * Asks for the question text of a question red packet and forwards it to DiliverQuestionRedBag
 * under the "hint" extra. onCreate sets the title, looks up the views and wires two click
 * handlers: back finishes the screen, and next-step runs checkQuestion. checkQuestion lets the
 * user go on only when the trimmed text is non-empty and otherwise shows a toast. Going on starts
 * the next screen and finishes this one.
 */
package com.pelmevex.zozo.activity.room;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.zozo.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class QuestionRedPocketActivity extends Activity {

    TextView title;
    TextView question_back;
    LinearLayout next_Step;
    TextView next_Step_bt;
    EditText hint;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_redpocket);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.titleTv);
        title.setText("发动态红包");
        question_back = (TextView) findViewById(R.id.backTv);
        next_Step = (LinearLayout) findViewById(R.id.ll_question_redbag_next);
        next_Step_bt = (TextView) findViewById(R.id.tv_question_red_pocket_bt);
        hint = (EditText) findViewById(R.id.et_qusetion_redbag_tishi);

    }

    private void initEvent() {
        question_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        next_Step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkQuestion();
            }
        });

    }

    private void checkQuestion() {
        // Text of only whitespace, such as "   ", trims to length 0 and is rejected.
        String trim = hint.getText().toString().trim();
        if (trim.length() > 0) {
            goToDiliverQuestionBagActivity();
        } else {
            Toast.makeText(QuestionRedPocketActivity.this, "请输入你的问题...", Toast.LENGTH_SHORT).show();
        }
    }

    private void initData() {

    }

    private void goToDiliverQuestionBagActivity() {
        // The field is read and trimmed again; because checkQuestion calls this synchronously
        // within the same tap, it yields the same non-empty text that passed the check.
        String ss = hint.getText().toString().trim();
        Intent intent = new Intent(QuestionRedPocketActivity.this, DiliverQuestionRedBag.class);
        intent.putExtra("hint", ss);
        startActivity(intent);
        finish();
    }
}
