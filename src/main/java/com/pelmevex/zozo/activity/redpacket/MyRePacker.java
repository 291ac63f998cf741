/*
 * Menu activity with three entries. Each one starts another screen with a plain Intent and no
 * extras: the list of sent packets, the send screen and the merchant information screen. The title
 * bar's back entry finishes the activity.
 */
package com.pelmevex.zozo.activity.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.view.TitleBar;

/**
 * Red-packet menu screen: one entry lists the packets already sent, one opens the send screen,
 * one the merchant's information (RedPayActivity sends nothing without it).
 */
public class MyRePacker extends Activity {
    TextView fatextView;
    View fa;




    TextView fadaitextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_re_packer);
        // setContentView must come first, because both init methods look views up by id in this
        // layout.
        initTitleBar();
        initView();
    }
    private void initView(){
        fatextView = (TextView)findViewById(R.id.fasong);
        fadaitextView = (TextView)findViewById(R.id.fadiajingjuan);
        fa = findViewById(R.id.fahongbao);
        //查看发出的红包
        fa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyRePacker.this, SendRedListActivity.class);
                startActivity(intent);
            }
        });
        //发送店仓红包
        fatextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyRePacker.this, SendRedpacketActivity.class);
                startActivity(intent);
            }
        });
        // This entry is looked up inline rather than kept in a field, because nothing else in the
        // class uses it.
        findViewById(R.id.businessinfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyRePacker.this, menChartSponsorActivity.class));
            }
        });
    }
    /**
     * Unlike the merchant detail screen, this one leaves the title bar's visibility as the layout
     * sets it.
     */
    private void initTitleBar(){
        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyRePacker.this.finish();
            }
        });
        titleBar.setTitle("商家红包");
        titleBar.setTitleColor(Color.WHITE);
    }
}
