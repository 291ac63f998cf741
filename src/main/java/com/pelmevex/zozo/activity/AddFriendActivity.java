/*
 * Offers three ways to find contacts, each a row that opens another screen. A click is routed by
 * view id to D1_AddUserActivity for search, PossibleMenActivity for suggested people or
 * ConditionActivity for condition-based search. The title bar's back action finishes the activity.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.view.TitleBar;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout searchRe,possibleRe,strangerRe;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        initView();
        initTitleBar();
    }

    private void initView(){
        // The row ids appear in onClick's switch, which maps each one to its screen.
        searchRe = (RelativeLayout) findViewById(R.id.seachRe);
        possibleRe = (RelativeLayout) findViewById(R.id.possible);
        strangerRe = (RelativeLayout) findViewById(R.id.person);
        searchRe.setOnClickListener(this);
        possibleRe.setOnClickListener(this);
        strangerRe.setOnClickListener(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.title_back);//返回按钮
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddFriendActivity.this.finish();
            }
        });
        titleBar.setTitle("查找联系人");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setActionTextColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids other than the three rows fall through without action.
        switch (id){
            case R.id.seachRe:
                startActivity(new Intent(this,D1_AddUserActivity.class));
                break;
            case R.id.possible:
                startActivity(new Intent(this,PossibleMenActivity.class));
                break;
            case R.id.person:
                startActivity(new Intent(this,ConditionActivity.class));
                break;
        }
    }
}
