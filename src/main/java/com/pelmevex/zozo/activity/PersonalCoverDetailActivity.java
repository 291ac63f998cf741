package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.view.TitleBar;

/**
 * Previews one of nine built-in cover backgrounds and, on confirm, returns the chosen index to the
 * caller.
 */
public class PersonalCoverDetailActivity extends BaseActivity{

    ImageView imageView;
    int image;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backgroud_photo_detail);
        // 0 when "index" is missing. Only 1 to 9 select an image.
        image=getIntent().getIntExtra("index",0);
        initView();
        initTitleBar();
    }

    private void initView(){
        imageView= (ImageView) findViewById(R.id.imageview);
        // An index outside 1 to 9 matches no case, so nothing is loaded and the view keeps its
        // layout content.
        switch (image){
            case 1:
                showImage("drawable://" + R.drawable.bg1);
                break;
            case 2:
                showImage("drawable://" + R.drawable.bg2);
                break;
            case 3:
                showImage("drawable://" + R.drawable.bg3);
                break;
            case 4:
                showImage("drawable://" + R.drawable.bg4);
                break;
            case 5:
                showImage("drawable://" + R.drawable.bg5);
                break;
            case 6:
                showImage("drawable://" + R.drawable.bg6);
                break;
            case 7:
                showImage("drawable://" + R.drawable.bg7);
                break;
            case 8:
                showImage("drawable://" + R.drawable.bg8);
                break;
            case 9:
                showImage("drawable://" + R.drawable.bg9);
                break;
        }
    }

    private void showImage(String url){
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    private void initTitleBar() {
        TitleBar titleBar= (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setTitle("背景");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);

        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TextAction("确定") {
            @Override
            public void performAction(View view) {
                showButtomToast("封面设置成功...");
                // Only the index is returned, under "index" with RESULT_OK. It is the same value
                // this screen received.
                Intent ii=new Intent();
                ii.putExtra("index",image);
                setResult(RESULT_OK, ii);
                finish();
            }
        });

    }
}
