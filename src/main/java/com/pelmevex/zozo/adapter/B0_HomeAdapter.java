/*
 * Feeds a home-screen ListView from a flat list of HomePost rows, each drawn in one of five
 * layouts chosen by its hptype: a plain title, a "more" row, a nearby person, a company and a
 * goods post. getView dispatches on hptype to one render method. That method inflates its layout
 * once, caches the child views in a static holder stored as the view's tag, and refills them from
 * the post's pdata, cast to the type that hptype implies. Row clicks, avatar clicks and, when
 * enabled, long presses are forwarded to the AvatarListCellListener with the bound HomePost.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xinlan.imageeditlibrary.editimage.fragment.MainMenuFragment;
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

public class B0_HomeAdapter extends BaseAdapter{
	private Context ctx;
	/**
	 * Filled by copying elements from the constructor argument and from resetData.
	 * getItemViewType, getView and the render methods index it directly, so positions must stay
	 * within its size.
	 */
	public List<HomePost> dataSource = new ArrayList<HomePost>();
	private AvatarListCellListener delegate;
	private boolean enableLongPress;
	/**
	 * Side length in pixels of each of the three square goods thumbnails, computed once from the
	 * screen width in the constructor.
	 */
	private int mPxImageWidth;
	/**
	 * Ids checked by renderPerson with contains; a person whose globalkey is present gets
	 * hongImage shown, so this must be non-null whenever person rows are drawn.
	 */
	private List<Long> list;
	private LayoutInflater mLayoutInflater = null;
	
	public B0_HomeAdapter(Context context,AvatarListCellListener delegate,List<HomePost> hpList,List<Long> Llist,boolean enableLongPress)
	{
		ctx = context;
		this.delegate = delegate;
		this.list = Llist;
		mLayoutInflater = LayoutInflater.from(context);
		this.enableLongPress = enableLongPress;
		if (hpList != null) {
			dataSource.addAll(hpList);
		}
		
		// 初始化动态变量，屏幕的宽度
		mPxImageWidth = Global.dpToPx(ZozoApp.sWidthDp
				- 20// 两边各10位置的空隙
				- 6) / 3;// 三张图片之间空2个位置
	}
	
	
	/**
	 * Replaces the rows only when hpList is non-null; a null argument keeps the old rows. Nothing
	 * here notifies the ListView, so callers need notifyDataSetChanged afterwards.
	 */
	public void resetData(List<HomePost> hpList) {
		if (hpList!=null) {
			dataSource.clear();
			dataSource.addAll(hpList);
			
		}
	}




	//获得数据源的大小
	@Override
	public int getCount() {
		if (dataSource == null) {
			return 0;
		}
		Log.e(MainMenuFragment.TAG, "附近的人的数量 "+dataSource.size());
		return dataSource.size();
	}

	//获得某一位置的数据
	@Override
	public Object getItem(int position) {
		if (position>=getCount()||position<0) {//如果超过数组的大小或者比0还小，就返回null
			return null;
		}
		return dataSource.get(position);
	}

	
	@Override
	public int getItemViewType(int position) {
	    // Reads dataSource directly, unlike getItem, so an out-of-range position throws instead of
	    // returning null. The value must lie between 0 and getViewTypeCount() - 1, because
	    // ListView uses it to hand back a convertView inflated for the same type.
	    HomePost lp = dataSource.get(position);
		if (lp!=null) {
			return lp.hptype;	
		}
		return 0;
	}
	
	
	/**
	 * Five types match hptype cases 0 to 4 in getView; each render method casts a recycled view's
	 * tag to its own holder class, which depends on views only being reused within one type.
	 */
	public int getViewTypeCount() {
	    return 5;
	}

	//获得某一位置的ID
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomePost lp = dataSource.get(position);
		Log.e(MainMenuFragment.TAG, "hptype"+lp.hptype);
		// An hptype outside 0 to 4 matches no case and returns convertView as passed in, which may
		// be null.
		switch (lp.hptype) {
		case 0:
			convertView = renderTitle(position, convertView, parent);
			break;
		case 1:
			convertView = renderMore(position, convertView, parent);
			break;
		case 2:
			convertView = renderPerson(position,convertView,parent);
			break;
		case 3:
			convertView = renderEnt(position,convertView,parent);
			break;
		case 4:
			convertView = renderGoods(position,convertView,parent);
			break;
		}
		return convertView;
	}
	
	
	
	/**
	 * Used by both the title and the "more" rows; each inflated view gets its own instance.
	 */
	static class TitleHolder//title的item
	{
		TextView title;
	}
	
	private View renderTitle(int position, View convertView, ViewGroup parent)
	{
		HomePost lp = dataSource.get(position);
		TitleHolder holder ;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.b0_1textleft,parent,false);
			holder = new TitleHolder();
			holder.title = (TextView)convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		}else {
			holder = (TitleHolder)convertView.getTag();
		}
		
		// For type 0, pdata must be a String.
		String title = (String)lp.pdata;
		holder.title.setText(title);
		
		return convertView;
	}
	
	

	
	
	private View renderMore(int position, View convertView, ViewGroup parent)//查看更多
	{
		final HomePost lp = dataSource.get(position);
		TitleHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.b0_1textmore, parent, false);
			
			holder = new TitleHolder();
			holder.title = (TextView)convertView.findViewById(R.id.title);
			
			convertView.setTag(holder);
		}else {
			holder = (TitleHolder)convertView.getTag();
		}
		// For type 1, pdata is a HomeMore; when it is null, the text set on an earlier bind of
		// this view stays.
		HomeMore more = (HomeMore)lp.pdata;
		if (more!=null) {
			holder.title.setText(more.title);
		}
		
		
		
		// The listener is set on every bind because the view may be recycled from another
		// position; the closure captures this row's HomePost.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (delegate !=null) {
					delegate.onCellClick(lp, null);
				}
				
			}
		});
		
		return convertView;
	}
	
	
	static class NearbyPersonHolder//附近人item
	{
		EmojiconTextView name;
		TextView age;
		TextView time;
		ImageView avatar;
		ImageView renzhen;
		EmojiconTextView content;
		View sepline;
		ImageView hongImage;
	}
	
	private View renderPerson(int position, View convertView, ViewGroup parent)
	{
		final HomePost lp = dataSource.get(position);
		NearbyPersonHolder holder;
		if (convertView == null) {
			holder = new NearbyPersonHolder();
			convertView = mLayoutInflater.inflate(R.layout.b0_nearbyperson, parent,false);
			holder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
			holder.name = (EmojiconTextView)convertView.findViewById(R.id.name);//姓名
			holder.content = (EmojiconTextView)convertView.findViewById(R.id.content);//内容
			holder.age = (TextView)convertView.findViewById(R.id.age);//性别和年龄
			holder.time = (TextView)convertView.findViewById(R.id.time);//时间和距离
			holder.sepline = convertView.findViewById(R.id.sepline);//分隔线
			holder.renzhen = (ImageView)convertView.findViewById(R.id.renzhen);//认证
			holder.hongImage = (ImageView)convertView.findViewById(R.id.hongImage);
			
			convertView.setTag(holder);
		}else {
			holder = (NearbyPersonHolder)convertView.getTag();
		}
	   
		NearbyPerson nearbyperson = (NearbyPerson)lp.pdata;
		// The else branch is needed because a recycled view keeps the visibility set for its
		// previous row.
		if (list.contains(nearbyperson.globalkey)) {
			holder.hongImage.setVisibility(View.VISIBLE);
		}else {
			holder.hongImage.setVisibility(View.GONE);
		}
		
	     
		// Levels are checked in order 1, 2, 3, so when several are still active the last one wins:
		// a person with both l1end and l3end in the future gets member_v3. An end time of 0 skips
		// that level.
		long curTime = System.currentTimeMillis() / 1000;
		if (nearbyperson.l1end != 0) {
			if (curTime <= nearbyperson.l1end) {
				holder.renzhen.setVisibility(View.VISIBLE);
				holder.renzhen.setImageResource(R.drawable.member_v1);
				holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
			}
		}
		
		if (nearbyperson.l2end != 0) {
			if (curTime <= nearbyperson.l2end) {
				holder.renzhen.setVisibility(View.VISIBLE);
				holder.renzhen.setImageResource(R.drawable.member_v2);
				holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
			}
		}
		
		if (nearbyperson.l3end != 0) {
			if (curTime <= nearbyperson.l3end) {
				holder.renzhen.setVisibility(View.VISIBLE);
				holder.renzhen.setImageResource(R.drawable.member_v3);
				holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
			}
		}
		
		
		// Reached only when every end time is in the past, an unset 0 counting as past. It hides
		// the badge and restores the plain name color; the branches above only ever show the
		// badge, so this is what clears one left by a recycled row.
		if (nearbyperson.l1end < curTime && nearbyperson.l2end <curTime && nearbyperson.l3end <curTime) {
			holder.renzhen.setVisibility(View.GONE);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
		}
		
		
		if (nearbyperson!=null) {
			Log.d("[ZOZO]", "avatar: "+nearbyperson.avatar);
			ImageLoader.getInstance().displayImage(nearbyperson.avatar, holder.avatar,
					ImageLoadTool.optionsAvatar);
			holder.name.setText(nearbyperson.name);//姓名
			holder.content.setText(nearbyperson.tag);//内容
			// Age defaults to 20 when birth is below 1. Otherwise birth is compared in seconds
			// with the current time, and age is whole 365-day years: a birth 30*365*86400 seconds
			// ago gives 30.
			int age = 20;
			String aged;
			long curAge = System.currentTimeMillis() / 1000;
			if (nearbyperson.birth >= 1) {
				long diff = curAge - nearbyperson.birth;
				age = (int)(diff / 86400 / 365);
			}
			if (nearbyperson.sex == DBConst.SEX_GIRL) {
				holder.age.setText("♀ " + age);//年龄
				holder.age.setBackgroundResource(R.color.sex_girl_bg);
			} else {
				holder.age.setText("♂ " + age);//年龄
				holder.age.setBackgroundResource(R.color.sex_boy_bg);
			}
			
			// The viewer's own entry always shows zero distance and the "just now" text. Without
			// an appearance time, or with the stored location at exactly 0,0, the line is left
			// empty.
			if (nearbyperson.globalkey == Login.instance().globalkey) {
				aged = "0米" + " | " +"刚刚";
			}
			else if (nearbyperson.appeartime <= 0||(SettingMgr.instance(ctx).currentLocation.latitude==0&&SettingMgr.instance(ctx).currentLocation.longitude==0)) {
				aged = "";
			}else {
				// Example: distance 0.005 becomes 555.5 and shows as 555米; 0.0005 becomes 55.5 and
				// shows the within-100 text; 0.02 becomes 2222.2 and shows as 2.2公里 through %.1f.
				double distance = nearbyperson.distance*111111;
				String offsetingDis;
				if(distance < 1000) {
					if(distance<=100) {
						offsetingDis = "100米以内";
					}else {
						offsetingDis = (int)distance + "米";
					}
					
				} else {
					//转为公里
					offsetingDis = String.format("%.1f", distance / 1000) + "公里";
				}
				
				
				// Seconds since appeartime are bucketed: up to 60 is "just now", 90 gives 1
				// minute, 7200 gives 2 hours, 100000 gives 1 day, and 259200 or more gives the
				// over-3-days text.
				long diff =  curAge - nearbyperson.appeartime;
				String timeDiff;
				if (diff <= 60) {
					timeDiff = "刚刚";
				}else if (diff<3600) {
					timeDiff = (int)diff/60+"分钟前";
				}else {
					if (diff < 24*3600) {
						timeDiff = (int)diff/3600+"小时"+"前";
					}else {
						if (diff < 24*3600*3) {
							timeDiff = (int)diff/(24*3600)+"天前";
						}else {
							timeDiff ="3天以上";
						}
					}
				}
				aged = offsetingDis + " | " + timeDiff;
			}
			
			
			holder.time.setText(aged);
			
			// The separator is hidden only under the last row of the whole list, whatever its
			// type.
			if (position == dataSource.size()-1) {
				holder.sepline.setVisibility(View.GONE);
			}else {
				holder.sepline.setVisibility(View.VISIBLE);
			}
		}
		
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(delegate!= null){
					delegate.onCellClick(lp, null);
				}
			}
		});
		
		
		// Avatar taps go to onAvatarClick rather than onCellClick, again carrying this row's post.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.onAvatarClick(lp, null);
				}
			}
		});
		
		// Returning true consumes the long press so that no click is delivered as well.
		if (enableLongPress) {
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (delegate != null) {
						delegate.onCellLongPressed(lp, null);
					}
					return true;
				}
			});
		}
		
		return convertView;
	}
	
	
	
	
	
	static class NearbyEntHolder
	{
		TextView name;
		TextView supply;
		TextView needs;
		View sepline;
		
	}
	private View renderEnt(int position ,View convertView,ViewGroup parent)//企业推荐item
	{
		final HomePost lp = dataSource.get(position);
		NearbyEntHolder holder;
		if (convertView == null) {
			holder =  new NearbyEntHolder();
			convertView = mLayoutInflater.inflate(R.layout.b0_nearbyent, parent, false);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.supply = (TextView)convertView.findViewById(R.id.supply);
			holder.needs = (TextView)convertView.findViewById(R.id.needs);
			holder.sepline = convertView.findViewById(R.id.sepline);
			
			convertView.setTag(holder);
		}else {
			holder = (NearbyEntHolder)convertView.getTag();
		}
		
		// For type 3, pdata is a NearbyEnt; the separator follows the same last-row rule as person
		// rows.
		NearbyEnt item = (NearbyEnt)lp.pdata;
		if (item!=null) {
			holder.name.setText(item.company);//企业名称
			holder.supply.setText(item.supplys);//供应
			holder.needs.setText(item.needs);//寻购
			
			if (position == dataSource.size()-1) {
				holder.sepline.setVisibility(View.GONE);
			}else {
				holder.sepline.setVisibility(View.VISIBLE);
			}
			
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (delegate !=null) {
					delegate.onCellClick(lp, null);
				}
				
			}
		});
		
		if (enableLongPress) {
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (delegate != null) {
						delegate.onCellLongPressed(lp, null);
					}
					return true;
				}
			});
		}
		
		return convertView;
	}
	
	
	
	
	static class GoodsHolder
	{
		ImageView avatar;//头像
		View imagesLayout;//三张图片的布局
		ImageView image0,image1,image2;//三张图片
		EmojiconTextView name;//姓名
		TextView time;
		TextView company;
		EmojiconTextView content;
		View sepline;
		
	}
	
	private View renderGoods(int position,View convertView,ViewGroup parent)//商品推荐
	{
		final HomePost lp = dataSource.get(position);
		GoodsHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.b0_homegoods, parent, false);
			holder = new GoodsHolder();
			
			holder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
			holder.name = (EmojiconTextView)convertView.findViewById(R.id.name);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.company = (TextView)convertView.findViewById(R.id.company);
			holder.content = (EmojiconTextView)convertView.findViewById(R.id.content);
			holder.imagesLayout = convertView.findViewById(R.id.imagesLayout);
			holder.image0 = (ImageView)convertView.findViewById(R.id.image0);
			holder.image1 = (ImageView)convertView.findViewById(R.id.image1);
			holder.image2 = (ImageView)convertView.findViewById(R.id.image2);
			holder.sepline = convertView.findViewById(R.id.sepline);
			
			convertView.setTag(holder);
		}else {
			holder = (GoodsHolder)convertView.getTag();
		}
		
		// For type 4, pdata is a GoodsPost, and pubDate is in seconds, hence the multiplication by
		// 1000 before dayToNow.
		GoodsPost item = (GoodsPost)lp.pdata;
		if(item!=null){
			//头像
			ImageLoader.getInstance().displayImage(item.avatar, holder.avatar, ImageLoadTool.optionsAvatar);
			//姓名
			holder.name.setText(item.name);
			//时间	
			holder.time.setText(Global.dayToNow(item.pubDate*1000L));
			//所在企业
			holder.company.setText(item.company);
			//商品标题
			holder.content.setText(item.title);
			holder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));
			//三张图片
			if (item.imageItems != null && item.imageItems.size() > 0) {
				// Each of the three slots shows the image at the same index or turns INVISIBLE
				// rather than GONE, so the slots keep their places. For example, two images fill
				// image0 and image1 and leave image2's space blank.
				int imageNum = item.imageItems.size();
				if (imageNum >= 1) {
					ImageLoader.getInstance().displayImage(item.imageItems.get(0),
							holder.image0, ImageLoadTool.optionsImage);
					holder.image0.setVisibility(View.VISIBLE);
				} else {
					holder.image0.setVisibility(View.INVISIBLE);
				}
				if (imageNum >= 2) {
					ImageLoader.getInstance().displayImage(item.imageItems.get(1),
							holder.image1, ImageLoadTool.optionsImage);
					holder.image1.setVisibility(View.VISIBLE);
				} else {
					holder.image1.setVisibility(View.INVISIBLE);
				}
				if (imageNum >= 3) {
					ImageLoader.getInstance().displayImage(item.imageItems.get(2),
							holder.image2, ImageLoadTool.optionsImage);
					holder.image2.setVisibility(View.VISIBLE);
				} else {
					holder.image2.setVisibility(View.INVISIBLE);
				}
				//调整ImageView的宽度和高度为等宽
				ViewGroup.LayoutParams params = holder.image0.getLayoutParams();
				// All three thumbnails are sized square at mPxImageWidth, whether or not they show
				// an image.
				params.width = mPxImageWidth;
				params.height = mPxImageWidth;
				params = holder.image1.getLayoutParams();
				params.width = mPxImageWidth;
				params.height = mPxImageWidth;
				params = holder.image2.getLayoutParams();
				params.width = mPxImageWidth;
				params.height = mPxImageWidth;

				holder.imagesLayout.setVisibility(View.VISIBLE);
			} else {
				// With no images, the whole thumbnail row is removed with GONE.
				holder.imagesLayout.setVisibility(View.GONE);
			}
			
			if (position == dataSource.size()-1) {
				holder.sepline.setVisibility(View.GONE);
			}else {
				holder.sepline.setVisibility(View.VISIBLE);
			}
	
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (delegate !=null) {
					delegate.onCellClick(lp, null);
				}
				
			}
		});
		
		
		// Avatar taps report the goods post to onAvatarClick.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.onAvatarClick(lp, null);
				}
			}
		});
		
		
		if (enableLongPress) {
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (delegate != null) {
						delegate.onCellLongPressed(lp, null);
					}
					return true;
				}
			});
		}
		
		
		return convertView;
	}
	
	
	
	
}
