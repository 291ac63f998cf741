/*
 * Binds the user's own Shifu orders to rows with cover, title, place, status, content text and
 * taken-versus-maximum slots, and sends row taps to the ShifuListListener. It follows the same
 * cover, location and expiry rules as the public order list but has no grab or chat controls and
 * asks for no further pages. The content text can be long-pressed for the copy handler.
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
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.dialog.DialogCopy;
import com.pelmevex.zozo.interf.ShifuListListener;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Shifu;

import java.util.ArrayList;
import java.util.List;

public class H2_MyShifuAdapter extends BaseAdapter {

	private Context						ctx;
	private LayoutInflater				mLayoutInflater = null;
	private ShifuListListener			delegate;
	private ArrayList<Shifu>			dataSource = new ArrayList<Shifu>();

	public H2_MyShifuAdapter(Context ctx, ShifuListListener dlg, List<Shifu> srcitem) {
		this.ctx = ctx;
		mLayoutInflater = LayoutInflater.from(this.ctx);
		this.delegate = dlg;

		// A null or empty source leaves the list empty.
		if (srcitem != null && srcitem.size() > 0) {
			dataSource.clear();
			dataSource.addAll(srcitem);
		}
	}

	public void resetData(List<Shifu> srcitem) {
		dataSource.clear();

		if (srcitem != null && srcitem.size() > 0) {
			dataSource.addAll(srcitem);
		}
	}

	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder cell;

		View v = view;
		if (v == null) {
			cell = new ViewHolder();

			v = mLayoutInflater.inflate(R.layout.h2_myshifu_item, parent, false);
			cell.cover = (ImageView)v.findViewById(R.id.cover);
			cell.title = (TextView)v.findViewById(R.id.title);
			cell.location = (TextView)v.findViewById(R.id.location);
			cell.time = (TextView)v.findViewById(R.id.time);
			cell.content = (TextView)v.findViewById(R.id.content);
			cell.info = (TextView)v.findViewById(R.id.info);

			// Set once at inflation because the copy handler does not depend on the item, so
			// recycled rows keep it.
			cell.content.setOnLongClickListener(DialogCopy.getInstance());

			v.setTag(cell);
		}
		else {
			cell = (ViewHolder)v.getTag();
		}

		final Shifu shifu = dataSource.get(position);
		
		// With no cover name the image is hidden instead of loaded from an empty path.
		if (shifu.getCover().length() > 0) {
			WebMgr.instance();
			String url = WebMgr.composeShifuPath(shifu.getCover());
			
			ImageLoader.getInstance().displayImage(url, cell.cover, ImageLoadTool.options);
			cell.cover.setVisibility(View.VISIBLE);
		}
		else {
			cell.cover.setVisibility(View.GONE);
		}
		
		cell.title.setText(shifu.title);
		// A missing or empty city shows the address alone; otherwise city and address are joined
		// with a space.
		if (shifu.citystring != null && shifu.citystring.length() > 0) {
			cell.location.setText(shifu.citystring + " " + shifu.addr);
		}
		else {
			cell.location.setText(shifu.addr);
		}

		long now = System.currentTimeMillis() / 1000;
		// an open order whose apply deadline has passed is shown as ended
		if (shifu.applyendtime <= now && shifu.status == Shifu.STATUS_QIANG) {
			// The status change is written into the list's own Shifu object, so the order stays
			// ended on later binds.
			shifu.status = Shifu.STATUS_QIANG_END;
		}
		cell.time.setText(shifu.getStatusString(ctx));
		// Positive status codes are drawn in the secondary color; all others in red.
		if(shifu.status>0){
			cell.time.setTextColor(ctx.getResources().getColor(R.color.menu_sub_color));
		}else {
			cell.time.setTextColor(ctx.getResources().getColor(R.color.red));
		}
		cell.content.setText(shifu.content);
		// E.g. 3 taken of 5 shows both numbers, each followed by the person unit.
		String info = shifu.qiangdan + "人 / " + shifu.maxqiangdan + "人";
		cell.info.setText(info);

		// Reattached on each bind so that a recycled row reports the order it now shows.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.onItemClicked(shifu);
				}
			}
		});
		return v;
	}

	static class ViewHolder {
		ImageView		cover;
		TextView		title;
		TextView		location;
		TextView		time;
		TextView		content;
		TextView		info;
	}
}
