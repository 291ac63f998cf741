/*
 * Lets the user choose who can see a new post and returns that choice to the caller as an integer
 * mode plus an optional key string. Four check boxes act as a single-choice group that sets mode
 * 1, 2, 5 or 6, while two rows open SendTweetlinkMenActivity to pick contacts and set mode 3 or 4
 * from its result. The shared mode and gks fields hold the current choice until the title bar's
 * confirm action puts them in the result Intent and finishes.
 */
package com.pelmevex.zozo.activity.room;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;

/*
发微博  谁可以看页面
 */
public class TweetWhoSeeActivity extends Activity{
    /**
     * Request codes for the two contact pickers; onActivityResult uses them to tell which row
     * started the pick.
     */
    public  static  final  int RESULT_ONLY=1000;
    public static final  int RESULT_NO=1001;
    private  CheckBox meRe,openCe,friendRe,strangerRe;

    /**
     * Visibility code sent back as the "mode" extra; it stays 0 if the user confirms before
     * choosing anything.
     */
    private  int mode=0;

    private  RelativeLayout onlyRe,noRe,bufenRe;
    private  TextView onlyTe,noTe;
    private ArrayList<CheckBox> checkBoxes;
    private  ImageView imageView;
    private  LinearLayout linearLayout;
    /**
     * Key string and display names from the last successful contact pick; gks is returned as
     * "globakey".
     */
    private  String gks,names;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tweet_who_see);
        initTitleBar();
        initView();
    }

    private  void  initView(){
             bufenRe=(RelativeLayout)findViewById(R.id.bufenRe);
             linearLayout=(LinearLayout)findViewById(R.id.li);
              imageView=(ImageView)findViewById(R.id.bufenIm);
             onlyRe=(RelativeLayout)findViewById(R.id.onlyfriendre);
             noRe=(RelativeLayout)findViewById(R.id.nore);
             onlyTe=(TextView)findViewById(R.id.zhidingTe);
             noTe=(TextView)findViewById(R.id.noTe);
        CheckBox openCe=(CheckBox)findViewById(R.id.departCheckBox1);//公开页面
        CheckBox frientCh=(CheckBox)findViewById(R.id.frientche);
        CheckBox bufenCh=(CheckBox)findViewById(R.id.bufenchec) ;
        CheckBox onlyC=(CheckBox)findViewById(R.id.moche); //仅自己
        imageView.setImageResource(R.drawable.user_home_arrow);
        // List order fixes each box's index, which the listener maps to a mode: 0→1, 1→2, 2→5,
        // 3→6.
        checkBoxes=new ArrayList<>();
        checkBoxes.add(openCe);
         checkBoxes.add(frientCh);
        checkBoxes.add(bufenCh);
        checkBoxes.add(onlyC);
        for(int i=0;i<checkBoxes.size();i++){
            final  int finalI=i;
            checkBoxes.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking fires this listener with isChecked false, so only the box being
                    // checked changes mode or the other boxes.
                    if(isChecked)
                    {
                        if(finalI==0){
                              mode=1;
                        }else if(finalI==1){
                             mode=2;
                        }else if(finalI==2){
                            mode=5;
                        }else{
                            mode=6;
                        }
                          // Choosing a check box replaces any contact-based choice, so both name
                          // labels are cleared.
                          onlyTe.setText("");
                          noTe.setText("");
                          checkBoxes.get(finalI).setChecked(true);
                         // Unchecking the other boxes keeps exactly one box checked; their own
                         // listeners return early because isChecked is false.
                         for(int j=0;j<checkBoxes.size();j++){
                               if(j!=finalI){
                                      checkBoxes.get(j).setChecked(false);

                             }
                         }
                }
            }
        });
        }
        // Expands or collapses the linearLayout section and swaps the arrow icon to match its new
        // state.
        bufenRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(linearLayout.getVisibility()==View.GONE)
                {
                    linearLayout.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.down);
                }else{
                    linearLayout.setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.user_home_arrow);
                }

            }
        });
        onlyRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every check box before picking contacts; until a RESULT_OK comes back,
                // mode keeps its earlier value.
                for(int j=0;j<checkBoxes.size();j++){
                    checkBoxes.get(j).setChecked(false);
                }
                Intent intent=new Intent(TweetWhoSeeActivity.this,SendTweetlinkMenActivity.class);
                startActivityForResult(intent,RESULT_ONLY);

            }
        });

        noRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int j=0;j<checkBoxes.size();j++){
                    checkBoxes.get(j).setChecked(false);
                }
                 Intent intent=new Intent(TweetWhoSeeActivity.this,SendTweetlinkMenActivity.class);
                 startActivityForResult(intent, RESULT_NO);

            }
        });
 }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         // Runs before gks is updated, so it logs the key from the previous pick.
         Log.e("[ZOZO]","onActivityResultGKS"+gks);
         if(requestCode==RESULT_ONLY){
             // Extras are read only on RESULT_OK; a cancelled picker leaves mode, gks and both
             // labels unchanged.
             if(resultCode==RESULT_OK){
                 gks=data.getStringExtra("globakey");
                 names=data.getStringExtra("name");
                 onlyTe.setText(names);
                 // Only one of the two labels shows names at a time; the other is cleared here,
                 // and the mirror branch below does the reverse.
                 noTe.setText("");
                 mode=3;
             }

        } else {
             if(requestCode==RESULT_NO){
                 if(resultCode==RESULT_OK){
                     gks=data.getStringExtra("globakey");
                     names=data.getStringExtra("name");
                     onlyTe.setText("");
                     noTe.setText(names);
                     mode=4;
                 }


             }
         }
    }

    private  void initTitleBar(){
        TitleBar tb=(TitleBar)findViewById(R.id.title_bar);
        //设置和添加内容的默认规则
        tb.setLeftImageResource(R.drawable.title_back);
        tb.setLeftText("返回");
        tb.setLeftTextColor(Color.WHITE);
        //设置标题栏各个按钮的监听器
        tb.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tb.setTitle("谁可以看");
        tb.setTitleColor(Color.WHITE);
        tb.setDividerColor(Color.GRAY);
        tb.setActionTextColor(Color.WHITE);

        //添加文本按钮
        tb.addAction(new TitleBar.TextAction("确定") {
            @Override
            public void performAction(View view) {
                         // Sends back mode and whatever gks currently holds, which is null if no
                         // contact pick has succeeded.
                         Intent intent = new Intent();
                         intent.putExtra("mode", mode);
                         intent.putExtra("globakey", gks);
                         setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
  }
