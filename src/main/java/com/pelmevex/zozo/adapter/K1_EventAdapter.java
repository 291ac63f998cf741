/*
 * Shows a list of home events as rows of three layouts, picked by how many comma-separated cover
 * image URLs each event has: none, one, or three or more. getView asks getItemViewType for the
 * layout, and one of the three render methods fills a recycled or newly inflated row through its
 * ViewHolder. Every layout loads the poster's avatar, preferring a local file over a server URL,
 * and names the city; the no-cover and three-cover layouts also show fee and start date. A row
 * click reports aid or cid depending on mode, and binding the last row asks the listener to load
 * more.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.HomeEventListListener;
import com.pelmevex.zozo.manager.AddressMgr;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Home.HomeEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class K1_EventAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * Owned copy of the caller's list, so later changes to the caller's list don't alter the rows
	 * until resetData is called.
	 */
	private List<HomeEvent> eventList = new ArrayList<HomeEvent>();
	private HomeEventListListener listener;
	/**
	 * 0 makes a click report the event's aid, 1 its cid; any other value makes row clicks do
	 * nothing.
	 */
	private int mode = 0;
	/**
	 * Shared width of every cover image in pixels, fixed at construction and reused on each bind.
	 */
	private int mPxImageWidth;

	public K1_EventAdapter(Context ctx, List<HomeEvent> data,HomeEventListListener listener,int mode) {
		this.ctx = ctx;
		// data must be non-null here, unlike in resetData.
		this.eventList.addAll(data);
		mLayoutInflater = LayoutInflater.from(ctx);
		this.listener = listener;
		this.mode = mode;	
		// Screen width less 30 dp of margins, converted to pixels and split three ways; if dpToPx
		// yields 660 px, each cover is 220 px wide and, with the 0.6 ratio used below, 132 px
		// tall.
		this.mPxImageWidth = Global.dpToPx(ZozoApp.sWidthDp - 24 - 6) / 3 ;
	}
	
	/**
	 * Replaces the rows with a copy of data; null or empty leaves the list empty, and the view is
	 * refreshed either way.
	 */
	public void resetData(List<HomeEvent> data) {
		this.eventList.clear();
		if(data != null && data.size() > 0) {
			this.eventList.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return eventList.size();
	}

	@Override
	public Object getItem(int position) {
		return eventList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type comes only from the cover count, e.g. "a.jpg,b.jpg,c.jpg" gives 3 and type 2,
		// "a.jpg" gives type 1, and "" gives type 0; cover must not be null.
		int iType = 0;
		HomeEvent event = eventList.get(position);
		int ncover = 0;
		if(event.cover.length() > 0) {
			// split drops trailing empty strings, so "a.jpg," counts as one cover.
			String[] arrs = event.cover.split(",");
			ncover = arrs.length;
		}
		if(ncover >= 3) {
			iType = 2;
		}
		else if(ncover >= 1) {
			iType = 1;
		}		
		return iType;
	}
	/**
	 * Must match the three values getItemViewType returns, so a recycled view always comes from
	 * the same layout and its tag casts to the matching holder.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itype = getItemViewType(position);
		return (itype == 2) ? renderView3(position, convertView, parent) : ((itype==1) ? renderView2(position, convertView, parent) : renderView1(position, convertView, parent));
	}

	//沒有預覽圖片的事件
	class ViewHolder1 {
		/**
		 * Looked up once when the row is inflated, then reused each time the row is rebound.
		 */
		public TextView title, name, city, fee, time;
	    public ImageView avatar;
	}
	public View renderView1(int position, View convertView, final ViewGroup parent) {
		ViewHolder1 holder;
		final HomeEvent event = eventList.get(position);
		if (convertView == null) {
			holder = new ViewHolder1();
			convertView = mLayoutInflater.inflate(R.layout.k1_1_event_item_1, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.city = (TextView)convertView.findViewById(R.id.city);
			holder.fee = (TextView)convertView.findViewById(R.id.fee);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder1) convertView.getTag();
		}
		holder.title.setText(event.title);
					
		// A cached avatar file for the poster's key wins; without one, the URL built from the
		// event's display avatar is loaded instead.
		String uri =MsgMgr.instance(ctx).getLocalAvatarPath(event.globalkey);				
		File file = new File(uri);	
		String uriImage ;
		if(file.exists()&&file.isFile()) { //本地文件存在
			uriImage ="file://"+ uri;
		}else
		{
			WebMgr.instance();
			uriImage = WebMgr.composeAvatarPath(event.getDispAvatar());
		}			
		ImageLoader.getInstance().displayImage(uriImage, holder.avatar, ImageLoadTool.circleAvatar);
		holder.name.setText(event.getDispName());
		// Any fee that doesn't parse to a value above zero is shown as free.
		if(Helper.string2double(event.fee) > 0.0) {
			holder.fee.setText(event.fee+"元/人");
		}
		else {
			holder.fee.setText("免费");
		}
		AddressMgr.CityMapIndex cityinfo = AddressMgr.instance(ctx).queryCity(event.city);
		if(cityinfo != null) {
			holder.city.setText(cityinfo.prov + cityinfo.city);
		}
		else {
			holder.city.setText("");
		}
		// tstart is in seconds; multiplying by 1000L keeps the conversion to milliseconds in long
		// arithmetic.
		Date datesuppose = new Date(event.tstart * 1000L);
		holder.time.setText(Global.mDateMD.format(datesuppose));
		
		// Copied into finals so the click listener captures this row's ids; the listener is
		// replaced on every bind, so a recycled row never reports a stale event.
		final int aid = event.aid;
		final int cid = event.cid;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(listener != null) {
					if(mode == 0) {
						listener.onItemClick(aid, position, event.content);
					}
					else if(mode == 1) {
						listener.onItemClick(cid, position, event.content);
					}
				}							
			}
		});
		// Fires whenever the last row is bound, including when it is rebound after scrolling back,
		// so the listener must tolerate repeated calls.
		if(position == eventList.size() - 1 && listener != null) {
			listener.onPullloadMore();
		}
		return convertView;
	}
	
	//有1個預覽圖片的事件
	class ViewHolder2 {
		public TextView title, name, city;
	    public ImageView avatar, cover;	    
	}
	public View renderView2(int position, View convertView, final ViewGroup parent) {
		ViewHolder2 holder;
		final HomeEvent event = eventList.get(position);
		if (convertView == null) {
			holder = new ViewHolder2();
			convertView = mLayoutInflater.inflate(R.layout.k1_1_event_item_2, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.city = (TextView)convertView.findViewById(R.id.city);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder2) convertView.getTag();
		}
		holder.title.setText(event.title);	
		
		String uri =MsgMgr.instance(ctx).getLocalAvatarPath(event.globalkey);				
		File file = new File(uri);	
		String uriImage ;
		if(file.exists()&&file.isFile()) { //本地文件存在
			uriImage ="file://"+ uri;
		}else
		{
			WebMgr.instance();
			uriImage = WebMgr.composeAvatarPath(event.getDispAvatar());
		}			
		ImageLoader.getInstance().displayImage(uriImage, holder.avatar, ImageLoadTool.circleAvatar);
		holder.name.setText(event.getDispName());
		
		AddressMgr.CityMapIndex cityinfo = AddressMgr.instance(ctx).queryCity(event.city);
		if(cityinfo != null) {
			holder.city.setText(cityinfo.prov + cityinfo.city);
		}
		else {
			holder.city.setText("");
		}
		// Always true for rows routed here, since type 1 needs at least one cover; only the first
		// URL is shown.
		if(event.cover.length() > 0) {
			String[] arrs = event.cover.split(",");
			ImageLoader.getInstance().displayImage(arrs[0], holder.cover, ImageLoadTool.optionsImage);
			
			// Size is set on every bind so the cover matches the width computed in the
			// constructor, whatever the layout file declares.
			ViewGroup.LayoutParams param = holder.cover.getLayoutParams();
			param.width = mPxImageWidth;
			param.height = (int) (mPxImageWidth * 0.6f);
			holder.cover.setLayoutParams(param);
		}
		
		final int aid = event.aid;
		final int cid = event.cid;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(listener != null) {
					if(mode == 0) {
						listener.onItemClick(aid, position, event.content);
					}
					else if(mode == 1) {
						listener.onItemClick(cid, position, event.content);
					}
				}			
			}
		});
		if(position == eventList.size() - 1 && listener != null) {
			listener.onPullloadMore();
		}
		return convertView;
	}
	
	//有3个预览图片的事件
	class ViewHolder3 {
		public TextView title, name, city, fee, time;
	    public ImageView avatar, cover1, cover2, cover3;	    
	}
	public View renderView3(int position, View convertView, final ViewGroup parent) {
		ViewHolder3 holder;
		final HomeEvent event = eventList.get(position);
		if (convertView == null) {
			holder = new ViewHolder3();
			convertView = mLayoutInflater.inflate(R.layout.k1_1_event_item_3, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.cover1 = (ImageView) convertView.findViewById(R.id.cover1);
			holder.cover2 = (ImageView) convertView.findViewById(R.id.cover2);
			holder.cover3 = (ImageView) convertView.findViewById(R.id.cover3);
			holder.city = (TextView)convertView.findViewById(R.id.city);
			holder.fee = (TextView)convertView.findViewById(R.id.fee);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder3) convertView.getTag();
		}
		holder.title.setText(event.title);	
		
		String uri =MsgMgr.instance(ctx).getLocalAvatarPath(event.globalkey);				
		File file = new File(uri);	
		String uriImage ;
		if(file.exists()&&file.isFile()) { //本地文件存在
			uriImage ="file://"+ uri;
		}else
		{
			WebMgr.instance();
			uriImage = WebMgr.composeAvatarPath(event.getDispAvatar());
		}			
		ImageLoader.getInstance().displayImage(uriImage, holder.avatar, ImageLoadTool.circleAvatar);
		holder.name.setText(event.getDispName());
		if(Helper.string2double(event.fee) > 0.0) {
			holder.fee.setText(event.fee+"元/人");
		}
		else {
			holder.fee.setText("免费");
		}
		Date datesuppose = new Date(event.tstart * 1000L);
		holder.time.setText(Global.mDateMD.format(datesuppose));
		
		AddressMgr.CityMapIndex cityinfo = AddressMgr.instance(ctx).queryCity(event.city);
		if(cityinfo != null) {
			holder.city.setText(cityinfo.prov + cityinfo.city);
		}
		else {
			holder.city.setText("");
		}
		// Type 2 guarantees at least three parts, so indexes 0 to 2 exist; any covers past the
		// third are ignored.
		if(event.cover.length() > 0) {
			String[] arrs = event.cover.split(",");
			ImageLoader.getInstance().displayImage(arrs[0], holder.cover1, ImageLoadTool.optionsImage);
			ImageLoader.getInstance().displayImage(arrs[1], holder.cover2, ImageLoadTool.optionsImage);
			ImageLoader.getInstance().displayImage(arrs[2], holder.cover3, ImageLoadTool.optionsImage);
			
			// All three covers get the same width and 0.6 height ratio, keeping the row of three
			// evenly sized.
			ViewGroup.LayoutParams param = holder.cover1.getLayoutParams();
			param.width = mPxImageWidth;
			param.height = (int) (mPxImageWidth * 0.6f);
			holder.cover1.setLayoutParams(param);
			
			param = holder.cover2.getLayoutParams();
			param.width = mPxImageWidth;
			param.height = (int) (mPxImageWidth * 0.6f);
			holder.cover2.setLayoutParams(param);
			
			param = holder.cover3.getLayoutParams();
			param.width = mPxImageWidth;
			param.height = (int) (mPxImageWidth * 0.6f);
			holder.cover3.setLayoutParams(param);			
		}
		
		final int aid = event.aid;
		final int cid = event.cid;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(listener != null) {
					if(mode == 0) {
						listener.onItemClick(aid, position,  event.content);
					}
					else if(mode == 1) {
						listener.onItemClick(cid, position,  event.content);
					}
				}				
			}
		});
		// Same load-more trigger as the other two layouts, so paging works whichever layout the
		// last event uses.
		if(position == eventList.size() - 1 && listener != null) {
			listener.onPullloadMore();
		}
		return convertView;
	}
	

	
}
