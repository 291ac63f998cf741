/*
 * Feeds a ListView with a mixed list of HomePost rows, each drawn by one of five layouts chosen by
 * its hptype: 0 a plain title, 1 a tappable more row, 2 a person, 3 a company and 4 a goods post
 * with up to three thumbnails. getView dispatches to a render method. That method inflates or
 * reuses the row view, caches its child views in a holder stored as the view tag, and fills it
 * from the post's pdata, cast to the class that matches hptype. Taps, avatar taps and, when
 * enabled at construction, long presses are forwarded with the row's HomePost to the
 * AvatarListCellListener. A separate list of keys decides which persons get an extra marker.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.LongClickLinkMovementMethod;
import com.pelmevex.zozo.interf.AvatarListCellListener;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.model.Home.GoodsPost;
import com.pelmevex.zozo.model.Home.HomeMore;
import com.pelmevex.zozo.model.Home.HomePost;
import com.pelmevex.zozo.model.Home.NearbyEnt;
import com.pelmevex.zozo.model.Home.NearbyPerson;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.emoji.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class PossibleUserAdapter extends BaseAdapter {
	private Context ctx;
	/**
	 * The constructor and resetData copy elements into this list, so later structural changes to
	 * the caller's list are not seen here. It is public, so outside code can also edit it
	 * directly.
	 */
	public List<HomePost> dataSource = new ArrayList<HomePost>();
	private LayoutInflater mLayoutInflater = null;
	private AvatarListCellListener delegate;
	/**
	 * Side length in pixels of each goods thumbnail, chosen so three fit across the screen width
	 * less 26 dp.
	 */
	private int mPxImageWidth;
	/**
	 * Global keys whose persons get the hongImage marker in renderPerson. It is held by reference,
	 * so the caller's changes show up on the next bind. It must be non-null whenever a person row
	 * is drawn.
	 */
	private List<Long> list;
	/**
	 * When true, person, company and goods rows forward long presses to the delegate and consume
	 * them.
	 */
	private boolean enableLongPress;
	
	public PossibleUserAdapter(Context context, AvatarListCellListener delegate,
							   List<HomePost> dataSource , List<Long> globalkeys , boolean enableLongPress) {
		this.ctx = context;
		this.delegate = delegate;
		list=globalkeys;
		mLayoutInflater = LayoutInflater.from(ctx);
		this.enableLongPress = enableLongPress;
		if(dataSource != null)
			this.dataSource.addAll(dataSource);
		// Example: with ZozoApp.sWidthDp at 360, 334 dp is converted to pixels and split three
		// ways, and integer division drops any remainder pixel.
		mPxImageWidth =  Global.dpToPx(ZozoApp.sWidthDp - 20 - 6) / 3;
	}
	
	/**
	 * Replaces all rows with the given ones; a null list leaves the current rows untouched. It
	 * does not call notifyDataSetChanged, so the caller must do that for the list to redraw.
	 */
	public void resetData(List<HomePost> mlist){
		if(mlist==null)return;
		dataSource.clear();
		dataSource.addAll(mlist);
	}
	
	@Override
	public int getCount() {
		if(dataSource == null) return 0;
		return dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null rather than throwing.
		if(position >= this.getCount() || position < 0) return null;
		return dataSource.get(position);
	}
	
	@Override
	public int getItemViewType(int position){
		HomePost hp = dataSource.get(position);
		if(hp != null)
			return hp.hptype;
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HomePost hp = dataSource.get(position);
		// Each case must match the class its render method casts pdata to: 0 String, 1 HomeMore, 2
		// NearbyPerson, 3 NearbyEnt, 4 GoodsPost. Any other hptype returns convertView unchanged.
		switch(hp.hptype){
			case 0:
				convertView = this.renderTitle(position, convertView, parent);
				break;
			case 1:
				convertView = this.renderMore(position, convertView, parent);
				break;
			case 2:
				convertView = this.renderPerson(position, convertView, parent);
				break;
			case 3:
				convertView = this.renderEnt(position, convertView, parent);
				break;
			case 4:
				convertView = this.renderGoods(position, convertView, parent);
				break;
		}
		return convertView;
	}
	
	//标题
	private View renderTitle(int position, View convertView, ViewGroup parent){
		HomePost hp = dataSource.get(position);
		TitleHolder holder;
		
		// The layout is inflated and the child lookups are cached only for a new view; a reused
		// view already carries its holder as tag. Every render method follows the same pattern.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.b0_1textleft, parent, false);
			holder = new TitleHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (TitleHolder) convertView.getTag();
		}
		
		// For title rows, pdata holds the text itself.
		String str = (String) hp.pdata;
		holder.title.setText(str);
		return convertView;
	}
	
	//更多
	private View renderMore(int position, View convertView, ViewGroup parent){
		final HomePost hp = dataSource.get(position);
		TitleHolder holder;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.b0_1textmore, parent, false);
			holder = new TitleHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (TitleHolder) convertView.getTag();
		}

		HomeMore pdata = (HomeMore) hp.pdata;
		// With null pdata, the reused view keeps whatever title it showed before.
		if(pdata != null)
			holder.title.setText(pdata.title);
		// The listener is set on every bind because the view may be recycled, and the captured hp
		// makes a tap report the row now shown. With a null delegate, taps do nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(delegate != null)
					delegate.onCellClick(hp, null);
			}
		});
		
		return convertView;
	}
	
	static class TitleHolder{
		  TextView title;
	}
	
	//缘分人物
	static class NearbyPersonHolder{
		ImageView avatar;
		EmojiconTextView name;
		EmojiconTextView content;
		TextView age;
		TextView time;
		View sepline;
		ImageView renzhen;
		ImageView hongImage;
		ImageView addfriend;
		View addfriendWord;
	}
	
	private View renderPerson(int position, View convertView, ViewGroup parent){
		final HomePost hp = dataSource.get(position);
		NearbyPersonHolder holder;
		
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.possibleperson, parent, false);
			holder = new NearbyPersonHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (EmojiconTextView) convertView.findViewById(R.id.name);
			holder.content = (EmojiconTextView) convertView.findViewById(R.id.content);
			holder.age = (TextView) convertView.findViewById(R.id.age);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.sepline = convertView.findViewById(R.id.sepline);
			holder.renzhen = (ImageView) convertView.findViewById(R.id.renzhen);
			holder.hongImage=(ImageView) convertView.findViewById(R.id.hongImage);
			holder.addfriend=(ImageView)convertView.findViewById(R.id.addfriend);
			holder.addfriendWord=convertView.findViewById(R.id.addfriend_word);
			convertView.setTag(holder);
		} else {
			holder = (NearbyPersonHolder) convertView.getTag();
		}

		NearbyPerson pdata = (NearbyPerson) hp.pdata;
		if(pdata != null){
			// The marker shows only for persons whose globalkey is in the key list passed to the
			// constructor.
			if(list.contains(pdata.globalkey)){
				holder.hongImage.setVisibility(View.VISIBLE);
			}else{
				holder.hongImage.setVisibility(View.GONE);
			}
			// Times are compared in seconds. Levels 1, 2 and 3 are checked in that order, so when
			// more than one is still running the last matching icon wins. For example, if l1end
			// and l3end are both in the future, member_v3 is shown.
			long timem1=System.currentTimeMillis()/1000;
			if(pdata.l1end!=0&&timem1<=pdata.l1end){
				holder.renzhen.setVisibility(View.VISIBLE);
				holder.renzhen.setImageResource(R.drawable.member_v1);
				holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
			}
			if(pdata.l2end!=0&&timem1<=pdata.l2end){
				holder.renzhen.setVisibility(View.VISIBLE);
				holder.renzhen.setImageResource(R.drawable.member_v2);
				holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
			}
			if(pdata.l3end!=0&&timem1<=pdata.l3end){
				holder.renzhen.setVisibility(View.VISIBLE);
				holder.renzhen.setImageResource(R.drawable.member_v3);
				holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
			}
			// The badge is hidden and the normal name colour restored only when all three end
			// times are before now; a zero end time counts as ended here.
			if(pdata.l1end<timem1&&pdata.l2end<timem1&&pdata.l3end<timem1){
				holder.renzhen.setVisibility(View.GONE);
				holder.name.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
			}
			Log.d("[ZOZO]", "avatar: " + pdata.avatar);
			ImageLoader.getInstance().displayImage(pdata.avatar, holder.avatar, ImageLoadTool.optionsAvatar);
			
			holder.name.setText(pdata.name);
			
			holder.content.setText(pdata.tag);
			
			// Age is counted in whole years from birth in epoch seconds, using 365-day years: a
			// gap of 946,080,000 s is 10,950 days, giving 30. A birth below 1 shows 20.
			long curTime = System.currentTimeMillis() / 1000;
			int age = 20;
			if(pdata.birth < 1){
				age = 20;
			}else{
				age = (int) ((curTime - pdata.birth) / 86400 / 365);
			}
			
			// Any sex value other than DBConst.SEX_GIRL is drawn with the male sign and colour.
			if(pdata.sex == DBConst.SEX_GIRL){
				holder.age.setText("\u2640 " + age);
				holder.age.setBackgroundResource(R.color.sex_girl_bg);
			}else{
				holder.age.setText("\u2642 " + age);
				holder.age.setBackgroundResource(R.color.sex_boy_bg);
			}

			// Distance and last-seen text are worked out only for other users who have an
			// appeartime, and only when the stored device location is not 0,0.
			if(pdata.globalkey != Login.instance().globalkey && pdata.appeartime > 0){
				if(SettingMgr.instance(ctx).currentLocation.latitude != 0 
						|| SettingMgr.instance(ctx).currentLocation.longitude != 0){
					LatLng otherLatLng = new LatLng(pdata.latitude, pdata.longitude);
					// distance is given in degrees; convert to metres
					double distance = pdata.distance * 111111.0;
					// Example: a distance of 0.005 becomes about 555.6 m and reads 555米 after
					// truncation. Anything up to 100 m reads as one fixed phrase, and 0.02 becomes
					// 2222.2 m and reads 2.2公里.
					String distancesStr;
					if(distance < 1000)
						distancesStr = distance <= 100 ? "100米以内" : (int) distance + "米";
					else
						distancesStr = String.format("%.1f公里", distance / 1000);
					
					String appeartimeStr;
					// Elapsed seconds since appeartime are bucketed. Up to 60 gives one phrase,
					// under an hour gives whole minutes, under a day whole hours, under three days
					// whole days, and anything older a fixed phrase. For example, 7,500 s gives 2
					// hours.
					long times = curTime - pdata.appeartime;
					if(times <= 60)
						appeartimeStr = "刚刚";
					else if(times < 60 * 60)
						appeartimeStr = (int) times / 60 + "分钟前";
					else if(times < 60 * 60 * 24)
						appeartimeStr = (int) times / 60 / 60 + "小时前";
					else if(times < 60 * 60 * 24 * 3)
						appeartimeStr = (int) times / 60 / 60 / 24 + "天前";
					else
						appeartimeStr = "3天以上";
					
				}
			}

			// A canaddfriend of 1 shows the add-friend button and hides the time text. A value of
			// 2, or anything other than 0, 1 or 3, shows a status text instead, and 0 or 3 shows
			// an empty time text. Each branch sets all three views, so a recycled row carries
			// nothing over.
			if(pdata.canaddfriend==1){
				holder.time.setVisibility(View.GONE);
				holder.addfriend.setVisibility(View.VISIBLE);
				holder.addfriendWord.setVisibility(View.VISIBLE);
			}else if(pdata.canaddfriend==2){
				holder.time.setText("已申请");
				holder.time.setVisibility(View.VISIBLE);
				holder.addfriend.setVisibility(View.GONE);
				holder.addfriendWord.setVisibility(View.GONE);
			}else if(pdata.canaddfriend==3||pdata.canaddfriend==0){
				holder.time.setText("");
				holder.time.setVisibility(View.VISIBLE);
				holder.addfriend.setVisibility(View.GONE);
				holder.addfriendWord.setVisibility(View.GONE);
			}else {
				holder.time.setText("已添加");
				holder.time.setVisibility(View.VISIBLE);
				holder.addfriend.setVisibility(View.GONE);
				holder.addfriendWord.setVisibility(View.GONE);
			}

			// The last row drops its separator line; the company and goods rows do the same.
			if(position == dataSource.size() - 1){
				holder.sepline.setVisibility(View.GONE);
			}else{
				holder.sepline.setVisibility(View.VISIBLE);
			}
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(delegate != null)
					delegate.onCellClick(hp, null);
			}
		});
		
		// Avatar taps go to onAvatarClick rather than onCellClick.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(delegate != null)
					delegate.onAvatarClick(hp, null);
			}
		});
		
		// Returning true consumes the long press, so no ordinary click follows it. With
		// enableLongPress false, no long-press listener is set.
		if(enableLongPress){
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(delegate != null)
						delegate.onCellLongPressed(hp, null);
					return true;
				}
			});
		}
		
		return convertView; 
	}
	
	//企业
	static class NearbyEntHolder{
		TextView name;
		TextView supply;
		TextView needs;
		View sepline;
	}
	
	private View renderEnt(int position, View convertView, ViewGroup parent){
		final HomePost hp = dataSource.get(position);
		NearbyEntHolder holder;
		
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.b0_nearbyent, parent, false);
			holder = new NearbyEntHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.supply = (TextView) convertView.findViewById(R.id.supply);
			holder.needs = (TextView) convertView.findViewById(R.id.needs);
			holder.sepline = convertView.findViewById(R.id.sepline);
			convertView.setTag(holder);
		} else {
			holder = (NearbyEntHolder) convertView.getTag();
		}

		// With a null pdata, the reused view keeps its old text.
		NearbyEnt pdata = (NearbyEnt) hp.pdata;
		if(pdata != null){
			holder.name.setText(pdata.company);
			holder.supply.setText(pdata.supplys);
			holder.needs.setText(pdata.needs);
			if(position == dataSource.size() - 1){
				holder.sepline.setVisibility(View.GONE);
			}else{
				holder.sepline.setVisibility(View.VISIBLE);
			}
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(delegate != null)
					delegate.onCellClick(hp, null);
			}
		});
		
		if(enableLongPress){
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(delegate != null)
						delegate.onCellLongPressed(hp, null);
					return true;
				}
			});
		}
		
		return convertView; 
	}
	
	//供求
	static class GoodsHolder{
		ImageView avatar;
		EmojiconTextView name;
		TextView time;
		TextView company;
		EmojiconTextView content;
		View imagesLayout;
		ImageView image0;
		ImageView image1;
		ImageView image2;
		View sepline;
	}
	
	private View renderGoods(int position, View convertView, ViewGroup parent){
		final HomePost hp = dataSource.get(position);
		GoodsHolder holder;
		
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.b0_homegoods, parent, false);
			holder = new GoodsHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (EmojiconTextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.company = (TextView) convertView.findViewById(R.id.company);
			holder.content = (EmojiconTextView) convertView.findViewById(R.id.content);
			holder.imagesLayout = convertView.findViewById(R.id.imagesLayout);
			holder.image0 = (ImageView) convertView.findViewById(R.id.image0);
			holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.sepline = convertView.findViewById(R.id.sepline);
			convertView.setTag(holder);
		} else {
			holder = (GoodsHolder) convertView.getTag();
		}

		GoodsPost pdata = (GoodsPost) hp.pdata;
		if(pdata != null){
			ImageLoader.getInstance().displayImage(pdata.avatar, holder.avatar, ImageLoadTool.optionsAvatar);
			holder.name.setText(pdata.name);
			// pubDate is in seconds and is widened to milliseconds before Global.dayToNow formats
			// it.
			holder.time.setText(Global.dayToNow(pdata.pubDate * 1000L));
			holder.company.setText(pdata.company);
			holder.content.setText(pdata.title);
			holder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));
			
			// At most the first three image URLs are shown. Unused slots are set INVISIBLE rather
			// than GONE so the filled thumbnails keep their positions, and with no images the
			// whole strip is GONE.
			if(pdata.imageItems != null && pdata.imageItems.size() > 0){
				int l = pdata.imageItems.size();
				
				if(l >= 1){
					ImageLoader.getInstance().displayImage(pdata.imageItems.get(0), holder.image0, ImageLoadTool.optionsImage);
					holder.image0.setVisibility(View.VISIBLE);
				}else
					holder.image0.setVisibility(View.INVISIBLE);
				
				if(l >= 2){
					ImageLoader.getInstance().displayImage(pdata.imageItems.get(1), holder.image1, ImageLoadTool.optionsImage);
					holder.image1.setVisibility(View.VISIBLE);
				}else
					holder.image1.setVisibility(View.INVISIBLE);
				
				if(l >= 3){
					ImageLoader.getInstance().displayImage(pdata.imageItems.get(2), holder.image2, ImageLoadTool.optionsImage);
					holder.image2.setVisibility(View.VISIBLE);
				}else
					holder.image2.setVisibility(View.INVISIBLE);
				
				// Each slot is forced to a square of mPxImageWidth, so with one image the two
				// empty slots still take their width.
				ViewGroup.LayoutParams lp0 = holder.image0.getLayoutParams();
				lp0.width = mPxImageWidth;
				lp0.height = mPxImageWidth;
				
				ViewGroup.LayoutParams lp1 = holder.image1.getLayoutParams();
				lp1.width = mPxImageWidth;
				lp1.height = mPxImageWidth;
				
				ViewGroup.LayoutParams lp2 = holder.image2.getLayoutParams();
				lp2.width = mPxImageWidth;
				lp2.height = mPxImageWidth;
				
				holder.imagesLayout.setVisibility(View.VISIBLE);
			}else
				holder.imagesLayout.setVisibility(View.GONE);
			
			if(position == dataSource.size() - 1){
				holder.sepline.setVisibility(View.GONE);
			}else{
				holder.sepline.setVisibility(View.VISIBLE);
			}
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(delegate != null)
					delegate.onCellClick(hp, null);
			}
		});
		
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(delegate != null)
					delegate.onAvatarClick(hp, null);
			}
		});
		
		if(enableLongPress){
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(delegate != null)
						delegate.onCellLongPressed(hp, null);
					return true;
				}
			});
		}
		
		return convertView; 
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when rows are inserted or removed.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must equal the number of hptype values handled in getView, 0 through 4.
		return 5;
	}
}
