/*
 * Turns a list of HomePost entries into list rows. Each entry's hptype picks the row kind and its
 * pdata is cast to the matching model: 0 a title String, 1 a HomeMore, 2 a NearbyPerson, 3 a
 * NearbyEnt, 4 a GoodsPost. getView dispatches to one render method per kind. Each render method
 * inflates only when no view is recycled, caches child views in a holder through setTag, refills
 * them, and forwards taps, avatar taps and long presses to the AvatarListCellListener with the
 * row's HomePost.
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

public class ConditionUserAdapter extends BaseAdapter {
    /**
     * Holds the adapter's own copy of the rows; the constructor and resetData copy into it, so
     * later changes to the caller's list are not seen here.
     */
    public  List<HomePost> dataSource = new ArrayList<HomePost>();
    /**
     * The redList is kept by reference rather than copied; renderPerson looks up each person's
     * globalkey in it, so it must be non-null whenever person rows are drawn.
     */
    private List<Long> list;
    private LayoutInflater mLayoutInflater = null;
    private Context ctx;
    private AvatarListCellListener delegate = null;
	/**
	 * When false, no long-press listener is attached to person, enterprise or goods rows.
	 */
	private boolean enableLongPress = true;
	
	/**
	 * Side length in pixels of each square thumbnail on goods rows, fixed once in the constructor.
	 */
	private int mPxImageWidth = 0;
	
	public ConditionUserAdapter(
			Context ctx,
			AvatarListCellListener delegate,
			List<HomePost> data,
			List<Long> redList,
			boolean enableLongPress) {
		this.ctx = ctx;
		this.delegate = delegate;
		list = redList;
        this.mLayoutInflater = LayoutInflater.from(ctx);
        this.enableLongPress = enableLongPress;
        if(data != null) {
        	this.dataSource.addAll(data);
        }
        
		// Takes the screen width in dp, removes 20 dp of margins and 6 dp of gaps, converts to
		// pixels and splits three ways; for a 360 dp screen the remaining 334 dp are converted and
		// the pixel result divided by 3, dropping any remainder.
		mPxImageWidth = Global.dpToPx(ZozoApp.sWidthDp - 20 - 6) / 3;  // 20边距,6间距
	}

	/**
	 * A null list is ignored and the old rows stay. This does not call notifyDataSetChanged, so
	 * the caller must do that for the list to redraw.
	 */
	public void resetData(List<HomePost> data) {
		if(data != null) {
			this.dataSource.clear();
			this.dataSource.addAll(data);
		}
	}
	@Override
	public int getCount() {
		if(dataSource == null) {
			return 0;
		}else {
			return dataSource.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (position < getCount() && position >= 0) {
            return dataSource.get(position);
        }
        return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it identifies a slot, not a post, once rows are
		// replaced.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
    	// The view type is hptype itself, so hptype must lie between 0 and 4 to fit the 5 types
    	// declared below; this is what makes a recycled convertView carry the holder class its
    	// render method casts to.
    	HomePost hp = dataSource.get(position);
    	if(hp != null) {
    		return hp.hptype;
    	} else {
    		return 0;
    	}
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int itype = dataSource.get(position).hptype;
		
		// Each hptype must match the pdata class its render method casts to, or that cast throws
		// ClassCastException.
		switch (itype) {
		case 0: 
			view = renderTitle(position, convertView, parent);
		break;
		case 1: 
			view = renderMore(position, convertView, parent);
		break;
		case 2: 
			view = renderPerson(position, convertView, parent);
		break;
		case 3:
			view = renderEnt(position, convertView, parent);
		break;
		case 4:
			view = renderGoods(position, convertView, parent);
		break;
		}
		
		return view;
	}
	
	private View renderTitle(int position, View convertView, ViewGroup parent) {
		final HomePost hp = dataSource.get(position);
		View cell;
		
		if (convertView == null) {
			cell = mLayoutInflater.inflate(R.layout.b0_1textleft, parent, false);
			
			TitleHolder holder = new TitleHolder();
			
			holder.title = (TextView) cell.findViewById(R.id.title);
			cell.setTag(holder);
		} else {
			cell = convertView;
		}
		// 填充cell内容
		TitleHolder holder = (TitleHolder) cell.getTag();
		String title = (String) hp.pdata;
		holder.title.setText(title);
		
		return cell;
	}
	
	/**
	 * If pdata is null the recycled row keeps its previous title text, but the row still forwards
	 * a tap with its HomePost.
	 */
	private View renderMore(int position, View convertView, ViewGroup parent) {
		final HomePost hp = dataSource.get(position);
		View cell;
		
		if (convertView == null) {
			cell = mLayoutInflater.inflate(R.layout.b0_1textmore, parent, false);
			
			TitleHolder holder = new TitleHolder();
			
			holder.title = (TextView) cell.findViewById(R.id.title);
			cell.setTag(holder);
		} else {
			cell = convertView;
		}
		// 填充cell内容
		TitleHolder holder = (TitleHolder) cell.getTag();
		HomeMore more = (HomeMore) hp.pdata;
		if(more != null) {
			holder.title.setText(more.title);
		}
		
		// A new listener is set on every bind so the captured hp matches this position rather than
		// the one the recycled view showed before.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(delegate != null) {
					delegate.onCellClick(hp, null);
				}
			}
		});
		
		return cell;
	}
	
	private View renderPerson(int position, View convertView, ViewGroup parent) {
		final HomePost hp = dataSource.get(position);
		View cell;
		
		if (convertView == null) {
			cell = mLayoutInflater.inflate(R.layout.possibleperson, parent, false);
			
			NearbyPersonHolder holder = new NearbyPersonHolder();
			
			holder.avatar = (ImageView) cell.findViewById(R.id.avatar);
			holder.name = (EmojiconTextView) cell.findViewById(R.id.name);
			holder.content = (EmojiconTextView) cell.findViewById(R.id.content);
			holder.age = (TextView) cell.findViewById(R.id.age);
			holder.time = (TextView) cell.findViewById(R.id.time);
			holder.sepline = cell.findViewById(R.id.sepline);
			holder.renzhen = (ImageView) cell.findViewById(R.id.renzhen);
			holder.hongImage = (ImageView) cell.findViewById(R.id.hongImage);
			holder.addFriend = (ImageView) cell.findViewById(R.id.addfriend);
			
			cell.setTag(holder);
		} else {
			cell = convertView;
		}
		// 填充cell内容
		NearbyPersonHolder holder = (NearbyPersonHolder) cell.getTag();
		NearbyPerson np = (NearbyPerson) hp.pdata;
		
		if (null != np) {
		// The red marker shows only when this person's globalkey is in the redList.
		if (!list.contains(np.globalkey)) {
			holder.hongImage.setVisibility(View.GONE);
		} else {
			holder.hongImage.setVisibility(View.VISIBLE);
		}
		
		// l1end, l2end and l3end are end times in seconds compared with the current second, and
		// zero skips a level. The checks run 1, 2, 3, so when several are still running the last
		// match wins: l1end and l3end both in the future show member_v3.
		long now = System.currentTimeMillis() / 1000;
		if(np.l1end != 0 && now <= np.l1end) {
			holder.renzhen.setVisibility(View.VISIBLE);
			holder.renzhen.setImageResource(R.drawable.member_v1);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
		}
		if(np.l2end != 0 && now <= np.l2end) {
			holder.renzhen.setVisibility(View.VISIBLE);
			holder.renzhen.setImageResource(R.drawable.member_v2);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
		}
		if(np.l3end != 0 && now <= np.l3end) {
			holder.renzhen.setVisibility(View.VISIBLE);
			holder.renzhen.setImageResource(R.drawable.member_v3);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
		}
		// Only when all three end times are before now is the badge hidden and the name color
		// reset; a zero end time counts as expired here, while an end equal to now keeps the badge
		// set above.
		if((np.l1end < now) && (np.l2end < now) && (np.l3end < now)) {
			holder.renzhen.setVisibility(View.GONE);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
		}
		}
		
		// 填充cell内容
		if (null != np) {
			Log.d("[ZOZO]", "avatar: " + np.avatar);
			//显示头像
			ImageLoader.getInstance().displayImage(np.avatar, holder.avatar, ImageLoadTool.optionsAvatar);
			
			//用户名
			holder.name.setText(np.name);
			
			holder.content.setText(np.tag);
			
			// Age in whole years from birth, a time in seconds: elapsed seconds are divided down
			// to 365-day years and truncated, so 946,080,000 seconds gives 30. A birth below 1
			// shows the default 20.
			int age = 20;
			long now_dt = System.currentTimeMillis()/1000;
			
			if (np.birth < 1) {
				age = 20;
			} else {
				age = (int)((now_dt - np.birth)/60/60/24/365);
			}
			
			// Any sex value other than DBConst.SEX_GIRL gets the male symbol and background.
			if (np.sex == DBConst.SEX_GIRL) { //sex : F  美女
				holder.age.setText("♀ " + age);
				holder.age.setBackgroundResource(R.color.sex_girl_bg);
			} else {
				holder.age.setText("♂ " + age);
				holder.age.setBackgroundResource(R.color.sex_boy_bg);
			}
			
			// 距离 | 在线时间
			String posText = "";
			// The viewer's own row shows fixed zero-distance and just-now text instead of computed
			// values.
			if(np.globalkey == Login.instance().globalkey) {
				posText = "0米 | 刚刚";
			} else if(np.appeartime > 0 && 
					(0.0 != SettingMgr.instance(ctx).currentLocation.latitude || 0.0 != SettingMgr.instance(ctx).currentLocation.longitude)) {
				// This branch runs only when the person has an appear time above zero and the
				// current location is not exactly (0, 0); otherwise the time view gets an empty
				// string.
				LatLng pos = new LatLng(np.latitude, np.longitude);
				// np.distance is scaled by 111111 to get meters: up to 100 shows a fixed
				// within-100-meters text, under 1000 shows whole meters (0.005 gives 555米), and
				// above that kilometers to one decimal (0.02 gives 2222.2, shown as 2.2公里).
				double dm = np.distance * 111111;
				
				if (dm < 1000) {
					if(dm <= 100) {
						posText = "100米以内";
					} else {
						posText = (int)dm +"米";
					}
				} else {
					double xd = dm/1000;
					posText = String.format("%.1f公里", xd);
				}
				
				// Seconds since the person last appeared are bucketed: up to 60 is just now, under
				// an hour whole minutes (150 gives 2分钟前), under a day whole hours, under three
				// days whole days, and longer a fixed over-three-days text.
				long dvalue = now_dt - np.appeartime;
				String lastTime = "刚刚";
				
				if(dvalue <= 60) {
					lastTime = "刚刚";
				} else if(dvalue < 60*60){
					lastTime = (int)dvalue/60 + "分钟前";
				} else if(dvalue < 60*60*24) {
					lastTime = (int)dvalue/3600 + "小时前";
				} else if (dvalue <60*60*24*3) {
					lastTime = (int)dvalue/(3600*24) + "天前";
				} else {
					lastTime = "3天以上";
				}
				
				posText = posText + " | " + lastTime;
			}
			holder.time.setText(posText);
			
			// The separator is set both ways because the view may be recycled from another
			// position; only the last row hides it.
			if(position == dataSource.size() - 1) {
				holder.sepline.setVisibility(View.GONE);
			} else {
				holder.sepline.setVisibility(View.VISIBLE);
			}
		}
		
		
		// These listeners are attached even when pdata is null. The add-friend icon reports
		// onCellClick, the call the other row kinds make for a tap on the whole row.
		holder.addFriend.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(delegate != null) {
					delegate.onCellClick(hp, null);
				}
			}
		});
		
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(delegate != null) {
					delegate.onAvatarClick(hp, null);
				}
			}
		});
		
		if(enableLongPress) {
			cell.setOnLongClickListener(new View.OnLongClickListener() {			
				@Override
				public boolean onLongClick(View v) {
					if(delegate != null) {
						delegate.onCellLongPressed(hp, null);
					}
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});
		}
		
		return cell;
	}
	
	private View renderEnt(int position, View convertView, ViewGroup parent) {
		final HomePost hp = dataSource.get(position);
		View cell;
		
		if (convertView == null) {
			cell = mLayoutInflater.inflate(R.layout.b0_nearbyent, parent, false);
			
			NearbyEntHolder holder = new NearbyEntHolder();
			holder.name = (TextView) cell.findViewById(R.id.name);
			holder.supply = (TextView) cell.findViewById(R.id.supply);
			holder.needs = (TextView) cell.findViewById(R.id.needs);
			holder.sepline = cell.findViewById(R.id.sepline);
			cell.setTag(holder);
		} else {
			cell = convertView;
		}
		// 填充cell内容
		NearbyEntHolder holder = (NearbyEntHolder) cell.getTag();
		NearbyEnt ne = (NearbyEnt) hp.pdata;
		if (null != ne) {
			holder.name.setText(ne.company);
			holder.supply.setText(ne.supplys);
			holder.needs.setText(ne.needs);
			
			if(position == dataSource.size() - 1) {
				holder.sepline.setVisibility(View.GONE);
			} else {
				holder.sepline.setVisibility(View.VISIBLE);
			}
		}
		
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(delegate != null) {
					delegate.onCellClick(hp, null);
				}
			}
		});
		
		if(enableLongPress) {
			cell.setOnLongClickListener(new View.OnLongClickListener() {			
				@Override
				public boolean onLongClick(View v) {
					if(delegate != null) {
						delegate.onCellLongPressed(hp, null);
					}
					return true;
				}
			});
		}
		
		return cell;
	}
	
	private View renderGoods(int position, View convertView, ViewGroup parent) {
		final HomePost hp = dataSource.get(position);
		View cell;
		
		if (convertView == null) {
			cell = mLayoutInflater.inflate(R.layout.b0_homegoods, parent, false);
			
			GoodsHolder holder = new GoodsHolder();
			holder.avatar = (ImageView) cell.findViewById(R.id.avatar);
			holder.name = (EmojiconTextView) cell.findViewById(R.id.name);
			holder.time = (TextView) cell.findViewById(R.id.time);
			holder.company = (TextView) cell.findViewById(R.id.company);
			holder.content = (EmojiconTextView) cell.findViewById(R.id.content);
			
			holder.imagesLayout = cell.findViewById(R.id.imagesLayout);
			holder.image0 = (ImageView) cell.findViewById(R.id.image0);
			holder.image1 = (ImageView) cell.findViewById(R.id.image1);
			holder.image2 = (ImageView) cell.findViewById(R.id.image2);
			
			holder.sepline = cell.findViewById(R.id.sepline);
			cell.setTag(holder);
		} else {
			cell = convertView;
		}
		// 填充cell内容
		GoodsHolder holder = (GoodsHolder) cell.getTag();
		GoodsPost gp = (GoodsPost) hp.pdata;
		if (null != gp) {
			ImageLoader.getInstance().displayImage(gp.avatar, holder.avatar, ImageLoadTool.optionsAvatar);
			holder.name.setText(gp.name);
			// pubDate is in seconds; multiplying by the long 1000L gives milliseconds without int
			// overflow.
			holder.time.setText(Global.dayToNow(gp.pubDate*1000L));
			holder.company.setText(gp.company);
			holder.content.setText(gp.title);
			holder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));
			
			// With no images the whole strip is GONE. Otherwise only the first three URLs are
			// shown and missing slots are INVISIBLE so they keep their space: two images fill
			// image0 and image1 and leave image2's square empty.
			if(gp.imageItems != null && gp.imageItems.size() > 0) {
				int isize = gp.imageItems.size();
				
				if(isize >= 1) {
					ImageLoader.getInstance().displayImage(gp.imageItems.get(0), holder.image0, ImageLoadTool.optionsImage);
					holder.image0.setVisibility(View.VISIBLE);
				} else {
					holder.image0.setVisibility(View.INVISIBLE);
				}

				if(isize >= 2) {
					ImageLoader.getInstance().displayImage(gp.imageItems.get(1), holder.image1, ImageLoadTool.optionsImage);
					holder.image1.setVisibility(View.VISIBLE);
				} else {
					holder.image1.setVisibility(View.INVISIBLE);
				}
				
				if(isize >= 3) {
					ImageLoader.getInstance().displayImage(gp.imageItems.get(2), holder.image2, ImageLoadTool.optionsImage);
					holder.image2.setVisibility(View.VISIBLE);
				} else {
					holder.image2.setVisibility(View.INVISIBLE);
				}
				
				// Each bind forces all three thumbnails to mPxImageWidth squares by editing their
				// existing layout params.
				ViewGroup.LayoutParams layoutParams0 = holder.image0.getLayoutParams();
				layoutParams0.width = mPxImageWidth;
				layoutParams0.height = mPxImageWidth;
				
				ViewGroup.LayoutParams layoutParams1 = holder.image1.getLayoutParams();
				layoutParams1.width = mPxImageWidth;
				layoutParams1.height = mPxImageWidth;
				
				ViewGroup.LayoutParams layoutParams2 = holder.image2.getLayoutParams();
				layoutParams2.width = mPxImageWidth;
				layoutParams2.height = mPxImageWidth;
				
				holder.imagesLayout.setVisibility(View.VISIBLE);
			} else {
				holder.imagesLayout.setVisibility(View.GONE);
			}
			
			if(position == dataSource.size() - 1) {
				holder.sepline.setVisibility(View.GONE);
			} else {
				holder.sepline.setVisibility(View.VISIBLE);
			}
		}
		
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(delegate != null) {
					delegate.onCellClick(hp, null);
				}
			}
		});
		
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(delegate != null) {
					delegate.onAvatarClick(hp, null);
				}
			}
		});
		
		if(enableLongPress) {
			cell.setOnLongClickListener(new View.OnLongClickListener() {			
				@Override
				public boolean onLongClick(View v) {
					if(delegate != null) {
						delegate.onCellLongPressed(hp, null);
					}
					return true;
				}
			});
		}
		
		return cell;
	}
	
	/**
	 * Holders cache child views found once at inflation and stored on the row with setTag, so
	 * rebinding a recycled row skips findViewById.
	 */
	static class TitleHolder {
		TextView title;
	}
	
    static class NearbyPersonHolder {
        ImageView avatar;
        EmojiconTextView name;
        EmojiconTextView content;
        TextView age;
        TextView time;
        View sepline;
        ImageView renzhen;
        ImageView hongImage;
        ImageView addFriend;
    }
    
    static class NearbyEntHolder {
        TextView name;
        TextView supply;
        TextView needs;
        View sepline;
    }
    
    static class GoodsHolder {
    	ImageView avatar;
    	EmojiconTextView name;
    	TextView time;
    	TextView company;
    	EmojiconTextView content;
    	
    	View sepline;
    	
    	View imagesLayout;
    	ImageView image0;
    	ImageView image1;
    	ImageView image2;
    }
}
