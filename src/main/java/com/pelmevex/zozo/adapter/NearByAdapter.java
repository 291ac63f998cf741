/*
 * Builds the rows of an Android list that shows a mixed feed of HomePost items: section titles,
 * "more" links, nearby people, nearby enterprises and goods posts. getView switches on each item's
 * hptype (0 to 4) and calls a render method. That method inflates a layout, or reuses the recycled
 * one through a holder kept in the view's tag, and fills it from the item's pdata cast to the
 * matching model class. Clicks, avatar taps and long presses are passed to the
 * AvatarListCellListener delegate. The id list given at construction decides which person rows
 * show the hongImage marker. resetData only swaps the adapter's own copy of the items and does not
 * notify the list itself.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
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

public class NearByAdapter extends BaseAdapter{
	
	/**
	 * The adapter's own list; the constructor and resetData copy elements into it, so later
	 * changes to the caller's list do not show up here.
	 */
	public List<HomePost> dataSource = new ArrayList<HomePost>();
	private LayoutInflater mLayoutInflater = null;
	private AvatarListCellListener delegate;
	private Context ctx;
	/**
	 * Ids tested with contains against each person's globalkey; it must be non-null whenever a
	 * person row with data is bound.
	 */
	private List<Long> list;
	
	public NearByAdapter(Context _ctx, AvatarListCellListener _delegate, List<HomePost> data, List<Long> clist, boolean elp) {
		this.ctx = _ctx;
		this.delegate = _delegate;
		this.list = clist;
		mLayoutInflater = LayoutInflater.from(ctx);
		enableLongPress = elp;
		
		if(data!=null){
			dataSource.addAll(data);
		}
		
		// Thumbnail side in pixels, so that three images fit across the screen width less 26 dp of
		// margins. For example, a 360 dp screen leaves 334 dp, which is converted to pixels and
		// divided by 3 with integer division.
		mPxImageWidth = Global.dpToPx(ZozoApp.sWidthDp - 20 - 6) / 3;
	}
	
	/**
	 * A null argument keeps the current items, while an empty list clears them.
	 */
	public void resetData(List<HomePost> data){
		if(data!=null){
			dataSource.clear();
			dataSource.addAll(data);
		}
	}
	
	@Override
	public int getCount() {
		if(dataSource==null){
			return 0;
		}else{
			return dataSource.size();
		}
	}

	@Override
	public Object getItem(int i) {
		// Out-of-range positions give null instead of throwing.
		if(i >=getCount() || i<0){
			return null;
		}
		return dataSource.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids are not stable across resetData.
		return i;
	}

	@Override
	public int getItemViewType(int i) {
		// The framework requires each returned type to be below getViewTypeCount, so every hptype
		// must lie in 0 to 4; a null item falls back to the title type.
		HomePost item = dataSource.get(i);
		if(item!=null)
			return item.hptype;
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public View getView(int i, View view, ViewGroup vp) {
		HomePost item = dataSource.get(i);
		// Any other hptype returns the recycled view exactly as given, unfilled.
		switch(item.hptype){
			case 0:{
				view = renderTitle(i,view,vp);
				break;
			}
			case 1:{
				view = renderMore(i,view,vp);
				break;
			}
			case 2:{
				view = renderPerson(i,view,vp);
				break;
			}
			case 3:{
				view = renderEnt(i,view,vp);
				break;
			}
			case 4:{
				view = renderGoods(i,view,vp);
				break;
			}
			default:
				break;
		}
		return view;
	}
	
	private View renderTitle(int i, View v, ViewGroup vp) {
		HomePost item = dataSource.get(i);
		TitleHolder holder = null;
        // The tag cast holds because the list only passes back a view that was built for the same
        // view type.
        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.b0_1textleft, vp, false);
            
            holder = new TitleHolder();
            holder.title = (TextView) v.findViewById(R.id.title);
            v.setTag(holder);
        } else {
        	holder = (TitleHolder) v.getTag();
        }
        // For title rows pdata is expected to be a String.
        String title = (String)item.pdata;
        holder.title.setText(title);
        
		return v;
	}
	
	private View renderMore(int i, View v, ViewGroup vp) {
		final HomePost item = dataSource.get(i);
		TitleHolder holder = null;
        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.b0_1textmore, vp, false);
            
            holder = new TitleHolder();
            holder.title = (TextView) v.findViewById(R.id.title);
            v.setTag(holder);
        } else {
        	holder = (TitleHolder) v.getTag();
        }
        // If pdata is null the title keeps whatever text the recycled row had.
        HomeMore morecont = (HomeMore)item.pdata;
        if(morecont!=null){
	        holder.title.setText(morecont.title);
        }
        
        // The listener is set again on every bind so that the closure captures this row's item and
        // not the one the recycled view last showed.
        v.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(delegate!=null){
					delegate.onCellClick(item, null);
				}		
			}
		});
        
		return v;
	}
	
	/**
	 * Caches the child views of a person row so that a recycled row skips findViewById.
	 */
	static class NearbyPersonHolder {
		ImageView avatar;
        EmojiconTextView name;
        EmojiconTextView content;
        TextView age;
        TextView time;
        ImageView renzhen;
        View sepline;
        ImageView hongImage;
    }
	
	private View renderPerson(int i, View v, ViewGroup vp) {
		final HomePost item = dataSource.get(i);
		NearbyPersonHolder holder = null;
        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.b0_nearbyperson, vp, false);
            
            holder = new NearbyPersonHolder();
            holder.avatar = (ImageView) v.findViewById(R.id.avatar);
            holder.name = (EmojiconTextView) v.findViewById(R.id.name);
            holder.content = (EmojiconTextView) v.findViewById(R.id.content);
            holder.age = (TextView) v.findViewById(R.id.age);
            holder.time = (TextView) v.findViewById(R.id.time);
            holder.sepline = (View) v.findViewById(R.id.sepline);
            holder.renzhen = (ImageView)v.findViewById(R.id.renzhen);
            holder.hongImage = (ImageView) v.findViewById(R.id.hongImage);
            v.setTag(holder);
        } else {
        	holder = (NearbyPersonHolder) v.getTag();
        }
        final NearbyPerson np = (NearbyPerson)item.pdata;
        
        // The red marker appears only for people whose globalkey is in the id list passed at
        // construction.
        if(np!=null && list.contains(np.globalkey)){
        	holder.hongImage.setVisibility(View.VISIBLE);
        }else{
        	holder.hongImage.setVisibility(View.GONE);
        }
        
        // The three membership levels are checked in order, and each later match overwrites the
        // badge image. For example, if l1end and l3end are both still in the future, member_v3 is
        // shown. The end values are compared in seconds.
        long nowt = System.currentTimeMillis() / 1000;
        if (np != null && (np.l1end != 0) && (nowt <= np.l1end)) {
			holder.renzhen.setVisibility(View.VISIBLE);
			holder.renzhen.setImageResource(R.drawable.member_v1);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
		}
		if (np != null && (np.l2end != 0) && (nowt <= np.l2end)) {
			holder.renzhen.setVisibility(View.VISIBLE);
			holder.renzhen.setImageResource(R.drawable.member_v2);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
		}
		if (np != null && (np.l3end != 0) && (nowt <= np.l3end)) {
			holder.renzhen.setVisibility(View.VISIBLE);
			holder.renzhen.setImageResource(R.drawable.member_v3);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
		}
		// When every level has expired, or there is no data, the badge is hidden and the name
		// colour is reset; a zero end time counts as expired here. This also undoes a badge left
		// on a recycled row.
		if (np == null || ((np.l1end < nowt) && (np.l2end < nowt) && (np.l3end < nowt))) {
			holder.renzhen.setVisibility(View.GONE);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
		}
		
        if(np!=null){
        	Log.d("[ZOZO]", "avatar: " + np.avatar);
        	ImageLoader.getInstance().displayImage(np.avatar, holder.avatar, ImageLoadTool.optionsAvatar);
        	holder.name.setText(np.name);
        	holder.content.setText(np.tag);
        	
        	//日期
        	long curSec = System.currentTimeMillis() / 1000;
			
			// A missing birth time (below 1) shows 20. Otherwise the age is whole 365-day years,
			// ignoring leap days; for example, a birth 30 × 365 × 86400 seconds ago gives 30.
			int age = 20;
			if (np.birth < 1) {
				age = 20;
			} else {
				long dt = curSec - np.birth;//时间差,秒number of seconds
				age = (int) (dt / (3600 * 24) / 365);//时间差换算年龄
			}
			// Only SEX_GIRL gets the female label and colour; every other value shows as male.
			if (np.sex == DBConst.SEX_GIRL) {// sex=1, 女
				holder.age.setText("♀ "+age);
				holder.age.setBackgroundResource(R.color.sex_girl_bg);
			} else {
				holder.age.setText("♂ "+age);
				holder.age.setBackgroundResource(R.color.sex_boy_bg);
			}
			
			String dtxt = "";
			
			// The signed-in user's own row always shows zero distance and "just now", with no
			// location math.
			if(np.globalkey==Login.instance().globalkey){
				dtxt = "0米 | 刚刚";
			}
			else {	
				// The distance is shown only if the person has a positive appeartime and the
				// current location is not exactly (0,0); otherwise the text is empty.
				// calculateLineDistance gives metres. For example, 80 m gives "100米以内", 250.7 m
				// gives "250米" and 1534 m gives "1.5公里".
				if(np.appeartime>0 && (SettingMgr.instance(ctx).currentLocation.latitude!=0 || SettingMgr.instance(ctx).currentLocation.longitude!=0) ){
					   float d = AMapUtils.calculateLineDistance(new LatLng(np.latitude,np.longitude), SettingMgr.instance(ctx).currentLocation);
					   if(d<1000){
						   if(d<=100){
							   dtxt = "100米以内";
						   }else{
						       dtxt = (int)d + "米";
						   }
					   }else{
						   dtxt = String.format("%.1f公里", d/1000);
					   }
			    	
			    	// The time since last appearance is bucketed and appended after " | ". For
			    	// example, 150 s gives 2 minutes, 7200 s gives 2 hours and 100000 s gives 1
			    	// day; 72 hours or more gives "3天以上". The cast applies to dt before the
			    	// division.
			    	long dt = curSec - np.appeartime;//时间差,秒number of seconds
					if(dt<=60){
						dtxt += " | 刚刚";
					}
					else if(dt<60*60){
						dtxt += " | " + (int)dt/60 + "分钟前";
					}
					else if(dt<24*3600){
						dtxt += " | " + (int)dt/3600 + "小时前";
					}
					else if(dt<72*3600){
						dtxt += " | " + (int)dt/(24*3600) + "天前";
					}
					else			
					    dtxt += " | 3天以上";
				}
				else
					dtxt = "";
			}
			holder.time.setText(dtxt);
			
			// The separator is hidden on the last row. Because this runs only when np is non-null,
			// a row without data keeps the recycled separator state.
			if(i == dataSource.size()-1){
				holder.sepline.setVisibility(View.GONE);
			}else{
				holder.sepline.setVisibility(View.VISIBLE);
			}
        }
        
        v.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(delegate!=null){
					delegate.onCellClick(item, null);
				}		
			}
		});
        
        // An avatar tap goes to onAvatarClick instead of onCellClick.
        holder.avatar.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				if(delegate!=null){
					delegate.onAvatarClick(item, null);
				}	
			}
		});   
        
        // The flag is fixed at construction, so recycled rows never carry a listener from a
        // different setting. Returning true consumes the press, so no click follows it.
        if(enableLongPress){
            v.setOnLongClickListener(new OnLongClickListener() {
                
                public boolean onLongClick(View v) {
                    if(delegate!=null){
                        delegate.onCellLongPressed(item, null);
                    }
                    
                    return true;
                }
            });
        }
        
		return v;
	}
	
	/**
	 * Holder for enterprise rows, which have no avatar and so get no avatar callback.
	 */
	static class NearbyEntHolder {
		TextView name;
        TextView supply;
        TextView needs;
        View sepline;
    }
	
	private View renderEnt(int i, View v, ViewGroup vp) {
		final HomePost item = dataSource.get(i);
		NearbyEntHolder holder = null;
        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.b0_nearbyent, vp, false);
            
            holder = new NearbyEntHolder();
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.supply = (TextView) v.findViewById(R.id.supply);
            holder.needs = (TextView) v.findViewById(R.id.needs);
            holder.sepline = v.findViewById(R.id.sepline);
            v.setTag(holder);
        } else {
        	holder = (NearbyEntHolder) v.getTag();
        }
        // If pdata is null the text and separator keep the recycled row's values, but the click
        // listeners are still rebound.
        NearbyEnt ne = (NearbyEnt)item.pdata;
        if(ne!=null){
	        holder.name.setText(ne.company);
	        holder.supply.setText(ne.supplys);
	        holder.needs.setText(ne.needs);
	        
	        if(i == dataSource.size()-1){
				holder.sepline.setVisibility(View.GONE);
			}else{
				holder.sepline.setVisibility(View.VISIBLE);
			}
        }
        
        v.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(delegate!=null){
					delegate.onCellClick(item, null);
				}		
			}
		}); 
        
        if(enableLongPress){
            v.setOnLongClickListener(new OnLongClickListener() {
                
                public boolean onLongClick(View v) {
                    if(delegate!=null){
                        delegate.onCellLongPressed(item, null);
                    }
                    
                    return true;
                }
            });
        }
        
		return v;
	}
	
	/**
	 * The three image slots sit inside imagesLayout so that the whole strip can be hidden in one
	 * step.
	 */
	static class GoodsHolder {
		ImageView avatar;
        EmojiconTextView name;
        TextView time;
        
        //company
        TextView company;
        
        //title
        EmojiconTextView content;
        
        //images
        View imagesLayout;
        ImageView image0;
        ImageView image1;
        ImageView image2;
        
        View sepline;
    }
	
	/**
	 * Computed once in the constructor from the screen width and applied to every thumbnail.
	 */
	private int mPxImageWidth;
	private boolean enableLongPress;

	private View renderGoods(int i, View v, ViewGroup vp) {
		final HomePost item = dataSource.get(i);
		GoodsHolder holder = null;
        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.b0_homegoods, vp, false);
            
            holder = new GoodsHolder();
            holder.avatar = (ImageView)v.findViewById(R.id.avatar);
            holder.name = (EmojiconTextView)v.findViewById(R.id.name);
            holder.time = (TextView)v.findViewById(R.id.time);
            
            holder.company = (TextView)v.findViewById(R.id.company);
            holder.content = (EmojiconTextView)v.findViewById(R.id.content);
            
            holder.imagesLayout = (View)v.findViewById(R.id.imagesLayout);
            holder.image0 = (ImageView)v.findViewById(R.id.image0);
            holder.image1 = (ImageView)v.findViewById(R.id.image1);
            holder.image2 = (ImageView)v.findViewById(R.id.image2);
            
            holder.sepline = v.findViewById(R.id.sepline);
            v.setTag(holder);
        } else {
        	holder = (GoodsHolder) v.getTag();
        }
        GoodsPost g = (GoodsPost)item.pdata;
        if(g!=null){
        	ImageLoader.getInstance().displayImage(g.avatar, holder.avatar, ImageLoadTool.optionsAvatar);
        	holder.name.setText(g.name);
	        // pubDate is in seconds; the 1000L factor makes the product a long millisecond value
	        // before it is passed to dayToNow.
	        holder.time.setText(Global.dayToNow(g.pubDate * 1000L));
	        
	        holder.company.setText(g.company);
	        
	        holder.content.setText(g.title);
	        // Reset on every bind so that links in the title react to long presses through the
	        // shared movement method.
	        holder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));
	        
	        // Up to three images are shown, and any image beyond the third is ignored. Unused
	        // slots become INVISIBLE rather than GONE so that the filled ones keep their
	        // positions; for example, two images leave image2 invisible but still taking space.
	        // The first check is always true inside this branch.
	        if(g.imageItems!=null && g.imageItems.size()>0){
	        	int itemNum = g.imageItems.size();
	        	
	        	if(itemNum>=1){
                    ImageLoader.getInstance().displayImage(g.imageItems.get(0), holder.image0, ImageLoadTool.optionsImage);
        			holder.image0.setVisibility(View.VISIBLE);
                }else{
                	holder.image0.setVisibility(View.INVISIBLE);
                }
	            
	            if(itemNum>=2){
	            	ImageLoader.getInstance().displayImage(g.imageItems.get(1), holder.image1, ImageLoadTool.optionsImage);
	            	holder.image1.setVisibility(View.VISIBLE);
	            }else{
	            	holder.image1.setVisibility(View.INVISIBLE);
	            }
	            
	            if(itemNum>=3){
	            	ImageLoader.getInstance().displayImage(g.imageItems.get(2), holder.image2, ImageLoadTool.optionsImage);
	            	holder.image2.setVisibility(View.VISIBLE);
	            }else{
	            	holder.image2.setVisibility(View.INVISIBLE);
	            }
	            
	            // All three slots are sized to the same square, even the invisible ones, so the
	            // strip keeps an even width.
	            ViewGroup.LayoutParams para = holder.image0.getLayoutParams();
	            para.width = mPxImageWidth;
	            para.height = mPxImageWidth;
	            
	            ViewGroup.LayoutParams para1 = holder.image1.getLayoutParams();
	            para1.width = mPxImageWidth;
	            para1.height = mPxImageWidth;
	            
	            ViewGroup.LayoutParams para2 = holder.image2.getLayoutParams();
	            para2.width = mPxImageWidth;
	            para2.height = mPxImageWidth;
	        	
	            holder.imagesLayout.setVisibility(View.VISIBLE);
	        }else{
	        	// A goods post with no images collapses the whole strip.
	        	holder.imagesLayout.setVisibility(View.GONE);
	        }
	        
        	if(i == dataSource.size()-1){
				holder.sepline.setVisibility(View.GONE);
			}else{
				holder.sepline.setVisibility(View.VISIBLE);
			}
        }
        
        v.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(delegate!=null){
					delegate.onCellClick(item, null);
				}		
			}
		});
        
        holder.avatar.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				if(delegate!=null){
					delegate.onAvatarClick(item, null);
				}
			}
		});
        
        if(enableLongPress){
            v.setOnLongClickListener(new OnLongClickListener() {
                
                public boolean onLongClick(View v) {
                    if(delegate!=null){
                        delegate.onCellLongPressed(item, null);
                    }
                    
                    return true;
                }
            });
        }
        
		return v;
	}

	/**
	 * Shared by title rows and "more" rows, which each expose only a single title view.
	 */
	static class TitleHolder {
		TextView title;
	}

}
