/*
 * Shows one goods post passed in as a Serializable extra under EXTRA_GOODSPOST. The screen fills
 * the poster's avatar, name, relative time, company, title and content, plus two rows of three
 * square thumbnail slots. Each thumbnail opens an image viewer over the full list of image URLs,
 * starting at its own index, and tapping the avatar opens the poster's user page. With no post in
 * the intent, the views stay as the layout defines them.
 */
package com.pelmevex.zozo.activity.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.common.ClickSmallImage;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.model.Home.GoodsPost;
import com.pelmevex.zozo.view.emoji.EmojiconTextView;

import java.util.ArrayList;

public class B4_2_GoodsDetailActivity extends BackActivity{
	public final static String EXTRA_GOODSPOST = "goodspost";
	
	/**
	 * Side length in pixels of each square thumbnail; onCreate sets it before initView uses it.
	 */
	private int mPxImageWidth;//图片要显示的像素宽度
	
	GoodsPost goodspost;
	
	ImageView avatar;
	EmojiconTextView name;
	TextView time;
	TextView company;
	EmojiconTextView title;//标题
	EmojiconTextView content;//内容
	//多图
	View imagesLayout0;
	ImageView image0,image1,image2;
	View imagesLayout1;
	ImageView image3,image4,image5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.b4_2_activity_goods_detail);
        
        goodspost = (GoodsPost)getIntent().getSerializableExtra(EXTRA_GOODSPOST);
        
        // Screen width in dp minus 10*2 and 3*2 dp, that is 26 dp, converted to pixels and split
        // in three; a 360 dp screen gives the pixel value of 334 dp divided by 3.
        mPxImageWidth = Global.dpToPx(ZozoApp.sWidthDp - 10 * 2 - 3 * 2) / 3;
        
        initView();
	}
	public void initView(){
		avatar = (ImageView)findViewById(R.id.avatar);
		name = (EmojiconTextView)findViewById(R.id.name);
		time = (TextView)findViewById(R.id.time);
		company = (TextView)findViewById(R.id.company);
		title = (EmojiconTextView)findViewById(R.id.title);
		content = (EmojiconTextView)findViewById(R.id.content);
		
		imagesLayout0 = findViewById(R.id.imagesLayout0);
		imagesLayout1 = findViewById(R.id.imagesLayout1);
		image0 = (ImageView)findViewById(R.id.image0);
		image1 = (ImageView)findViewById(R.id.image1);
		image2 = (ImageView)findViewById(R.id.image2);
		image3 = (ImageView)findViewById(R.id.image3);
		image4 = (ImageView)findViewById(R.id.image4);
		image5 = (ImageView)findViewById(R.id.image5);
		
		if(goodspost != null){
			ImageLoader.getInstance().displayImage(goodspost.avatar, avatar,ImageLoadTool.optionsAvatar);
			name.setText(goodspost.name);
			// The 1000L factor makes the product a long, so a large pubDate cannot overflow int
			// before the call.
			time.setText(Global.dayToNow(goodspost.pubDate * 1000L));
			company.setText(goodspost.company);
			title.setText(goodspost.title);
			content.setText(goodspost.content);
			
			// One shared copy of the URLs goes into every click parameter so the viewer can page
			// through all images; it stays null when there are none.
			ArrayList<String> imageUrls = null;
			if(goodspost.imageItems != null && goodspost.imageItems.size() > 0){
				imageUrls = new ArrayList<String>(goodspost.imageItems.size());
				imageUrls.addAll(goodspost.imageItems);
			}
			ImageView views[] = new ImageView[]{image0,image1,image2,image3,image4,image5};
			if(goodspost.imageItems != null && goodspost.imageItems.size() > 0){
				for (int i = 0; i < goodspost.imageItems.size(); i++){
					ImageLoader.getInstance().displayImage(goodspost.imageItems.get(i), views[i], ImageLoadTool.optionsImage);
					//cell方式
					ClickSmallImage.ClickImageParam clickCellParam = new ClickSmallImage.ClickImageParam(imageUrls, i, false);
					views[i].setTag(clickCellParam);
					ClickSmallImage clickCell = new ClickSmallImage(this);
					views[i].setOnClickListener(clickCell);
					
					ViewGroup.LayoutParams clp = views[i].getLayoutParams();
					// Width and height are set on the existing layout params object to make each
					// thumbnail square.
					clp.width = mPxImageWidth;
					clp.height = mPxImageWidth;
				}
			}
			
			if(goodspost.imageItems != null && goodspost.imageItems.size() > 0){
				imagesLayout0.setVisibility(View.VISIBLE);
			}else{
				imagesLayout0.setVisibility(View.GONE);
			}
			// The second row holds images 3 to 5, so it appears only with four or more images.
			if(goodspost.imageItems != null && goodspost.imageItems.size() > 3){
				imagesLayout1.setVisibility(View.VISIBLE);
			}else{
				imagesLayout1.setVisibility(View.GONE);
			}
			
			avatar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(goodspost != null){
						//点击头像进入用户主页
						Helper.gotoUserInfo(goodspost.globalkey, B4_2_GoodsDetailActivity.this,false);
					}
				}
			});
		}
	}


}
