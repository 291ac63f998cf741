/*
 * Shows one built-in background chosen by a token ("one", "two" or "three") received as an extra.
 * Confirming returns that same token to the caller with RESULT_OK; going back finishes without
 * setting a result.
 */
package com.pelmevex.zozo.activity.room;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.view.TitleBar;

public class BackgroudPhotoDetailActivity extends Activity {


    ImageView imageView;
    String image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backgroud_photo_detail);
        Intent localIntent5 = getIntent();
        // The token must be present: initView calls equals on it.
        image = localIntent5.getStringExtra("index");
        initView();
        initTitleBar();
    }


    private void initView() {


        imageView = (ImageView) findViewById(R.id.imageview);

        // Only the three known tokens load an image; any other token leaves the view empty.
        if (image.equals("one")) {
            ImageLoader.getInstance().displayImage("drawable://2131230837", imageView);
        } else if (image.equals("two")) {
            ImageLoader.getInstance().displayImage("drawable://2131230838", imageView);
        } else if (image.equals("three")) {
            ImageLoader.getInstance().displayImage("drawable://2131230839", imageView);
        }

    }


    private void initTitleBar() {
        final TitleBar actionBar = (TitleBar) findViewById(R.id.title_bar);
        actionBar.setLeftImageResource(R.drawable.title_back);
        actionBar.setLeftText("返回");
        actionBar.setLeftTextColor(Color.WHITE);
        actionBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setTitle("背景");
        actionBar.setTitleColor(Color.WHITE);
        actionBar.setDividerColor(Color.GRAY);
        actionBar.setActionTextColor(Color.WHITE);
        actionBar.addAction(new TitleBar.TextAction("确定") {
            @Override
            public void performAction(View view) {

                // The token is echoed unchanged so the caller can check the matching checkbox.
                Intent intent = new Intent();
                intent.putExtra("index", image);
                setResult(RESULT_OK, intent);
                finish();

            }

        });
    }


}
