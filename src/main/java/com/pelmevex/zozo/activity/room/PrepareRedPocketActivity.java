/*
 * Presents a menu of red-packet kinds. Each tile opens the matching screen and then finishes this
 * menu, so pressing back on the chosen screen does not return here. The business tile only shows a
 * toast.
 */
package com.pelmevex.zozo.activity.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelmevex.zozo.R;

public class PrepareRedPocketActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_backTo_send;
    ImageView pwd_redPocket,question_redPocket,business_redPocket;
    LinearLayout common_redPocket;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_redpocket);
        initView();
        initData();
        initEvent();
    }



    private void initView() {
        rl_backTo_send = (RelativeLayout)findViewById(R.id.rl_redpocket_back);
        pwd_redPocket = ((ImageView)findViewById(R.id.pwd_red_pocket));
        question_redPocket = (ImageView)findViewById(R.id.qusetion_red_pocket);
        business_redPocket = ((ImageView)findViewById(R.id.business_red_pocket));
        common_redPocket = ((LinearLayout)findViewById(R.id.common_red_pocket));
    }

    private void initData() {
    }

    private void initEvent() {
        rl_backTo_send.setOnClickListener(this);
        pwd_redPocket.setOnClickListener(this);
        question_redPocket.setOnClickListener(this);
        business_redPocket.setOnClickListener(this);
        common_redPocket.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
            // Clicks are routed by view id, and any id not listed here is ignored.
            switch (view.getId()){
                case R.id.rl_redpocket_back:
                    finish();
                    break;
                case R.id.qusetion_red_pocket:
                    goToQuestionRedPocket();

                    break;
                case R.id.pwd_red_pocket:
                    goToPwdRedPocket();
                    break;
                case R.id.common_red_pocket:
                    goToCommonRedPocket();
                    break;
                case R.id.business_red_pocket:
                    // No screen is opened for the business tile, so the menu stays open.
                    Toast.makeText(this,"商家正在进驻中,敬请期待...",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
    }

    private void goToPwdRedPocket() {
        // finish() after startActivity removes the chooser from the back stack.
        startActivity(new Intent(PrepareRedPocketActivity.this,PwdRedPocketActivity.class));
        finish();
    }

    private void goToQuestionRedPocket() {
        // The question tile opens QuestionRedPocketActivity and closes the menu the same way as
        // the other tiles.
        startActivity(new Intent(PrepareRedPocketActivity.this,QuestionRedPocketActivity.class));
        finish();
    }

    private void goToBusinessRedPocket() {
        startActivity(new Intent(PrepareRedPocketActivity.this,BusinessRedPocketActivity.class));
        finish();
    }
    private void goToCommonRedPocket() {
        // The common tile opens CommonRedPocketActivity, whose result is posted as an event rather
        // than returned to this menu.
        startActivity(new Intent(PrepareRedPocketActivity.this,CommonRedPocketActivity.class));
        finish();
    }
}
