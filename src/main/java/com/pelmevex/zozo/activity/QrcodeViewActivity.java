package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.manager.AddressMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.TitleBar;
import com.pelmevex.zozo.view.emoji.EmojiconTextView;

/**
 * Shows a QR code for the logged-in user (type 1), a group (type 2) or a circle (type 3).
 */
public class QrcodeViewActivity extends BaseActivity {
	
	private static String TAG = "QrcodeViewActivity";

    public static final String EXTRA_TITLEVALUE = "title";
    public static final String EXTRA_URLVALUE = "url";
    public static final String EXTRA_NAMEVALUE = "name";
    public static final String EXTRA_ROOMVALUE = "room";
    private EmojiconTextView nameTV;
    private TextView sexTV;
    private ImageView qrImage;
    private TextView region;
    private TitleBar titleBar;
    AvatarCacheView avatar;
    private ImageView mAvatar;
    private TextView addDesc;
    private String title = "";
    private String name;
    private String url;
    private int type = 0;
    private User user;
    private TChatRoom room;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_view);

        Intent intent = getIntent();
        if(intent==null){
            finish();
        }
        url=intent.getStringExtra(EXTRA_URLVALUE);
        Log.e(TAG, " title:"+"  "+title+"  "+"name:"+" "+name+"  "+"url:"+"  "+url);
        // The "title" extra carries the type number, not title text. A missing extra gives 0,
        // which matches no case in setQRTitle.
        type = intent.getIntExtra(EXTRA_TITLEVALUE, 0);
        if(type == 1){
        	// With type 1, name and room are never read, so room stays null.
        	user = new User(Login.instance().curLoginUser);
        }else{
        	name = intent.getStringExtra(EXTRA_NAMEVALUE);
        	// Case 2 calls room.getAvatar() and room.getAddr(), so type 2 needs this extra.
        	room = (TChatRoom) intent.getExtras().getSerializable(EXTRA_ROOMVALUE);
        }

        // initView must come before setQRTitle, which writes to the views it looks up.
        initView();
        setQRTitle(type);
        initData();
        initEvent();
        Log.e(TAG, " which_type:  " + type);
        
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mAvatar = (ImageView)findViewById(R.id.avatar_show_qr);
        nameTV = (EmojiconTextView) findViewById(R.id.name);
        sexTV = (TextView) findViewById(R.id.sex_show_qr);
        region = (TextView) findViewById(R.id.region_show_qr);
        qrImage = (ImageView)findViewById(R.id.qrimg_qu_net);
        addDesc = (TextView) findViewById(R.id.add_info_descript);
        
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar. setLeftTextColor(Color.WHITE);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                finish();
            }	
        });

    }
    private void setQRTitle(int a)
    {
    	 Log.e(TAG, "kind: "+a);
			switch (a) {
			case 1:		//我
				titleBar.setTitle("我的二维码");
				Log.e(TAG, "userAvatar: "+user.avatar);
				String avatarPath = WebMgr.composeAvatarPath(user.avatar);
				ImageLoader.getInstance().displayImage(avatarPath, mAvatar);
			    nameTV.setText(user.name);
            
       
			     // sex 1 shows the ♀ badge. Every other value, including 0, shows ♂.
			     if (user.sex == 1) {
			            sexTV.setText(" ♀");
			            sexTV.setBackgroundResource(R.drawable.bt_round_girl);
			        } else {
			            sexTV.setText(" ♂");
			            sexTV.setBackgroundResource(R.drawable.bt_round_boy);
			        }
			     Log.e(TAG, " qrImage: "+ url);
			     // The QR image loads only for a non-empty url. Otherwise qrImage keeps its layout
			     // content.
			     if(url!=null&&url.length()>0)
			     {
			    ImageLoader.getInstance().displayImage(url, qrImage,ImageLoadTool.optionsImage);
			     }

			        // When queryCity finds no match, the "no value" string is shown instead of
			        // province and city.
			        AddressMgr.CityMapIndex cityMap = AddressMgr.instance(QrcodeViewActivity.this).queryCity(user.location);
			        String cT = null;
			        if (cityMap != null)
			            cT = cityMap.prov + " " + cityMap.city;
			        else
			            cT = getString(R.string.setting_novalue);
			        region.setText(cT);
			  	
				
				break;
			case 2:
				titleBar.setTitle("群二维码");
				nameTV.setText(name);
				
				// Room avatar rule: more than 5 characters is a server picture path, 1 to 5
				// characters is a number choosing a built-in head picture, and empty uses the
				// first built-in.
				if(room.getAvatar().length()>5)
				{
			        String 	picUrl = WebMgr.composeRoomPicPath(room.getAvatar());
			        ImageLoader.getInstance().displayImage(picUrl, mAvatar, ImageLoadTool.optionsAvatarnodefault);
				}
				else if(room.getAvatar().length() > 0) {
                    // The value is 1-based, so "3" picks headPicture[2]. Values outside 1 to 10,
                    // such as "0" or "11", fall back to headPicture[0].
                    int idx = DataUtil.getInt(room.getAvatar(), 0);
                    idx -= 1;
                    if (idx < 0 || idx > 9)
                        idx = 0;

                    String 	picUrl = "drawable://" + Helper.headPicture[idx];
                    ImageLoader.getInstance().displayImage(picUrl, mAvatar, ImageLoadTool.optionsAvatarnodefault);
                }
	            else{
                    String  picUrl = "drawable://" + Helper.headPicture[0];
                    ImageLoader.getInstance().displayImage(picUrl, mAvatar, ImageLoadTool.optionsAvatarnodefault);
                }
	        	region.setText(room.getAddr());
				
		        if(url!=null&&url.length()>0)
			     {
			    ImageLoader.getInstance().displayImage(url, qrImage,ImageLoadTool.optionsImage);
			     }
			    addDesc.setText("用掌信云扫描二维码，加群。");			       
			    
				
				break;
			// Type 3 sets only the title. No avatar, name, region or QR image is loaded.
			case 3:
				titleBar.setTitle("圈子二维码");
				
				
				break;
			}
    }
    private void initData() {

    }


    private void initEvent() {

    }


  
}
