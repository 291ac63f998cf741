/*
 * Shows TChatRoom records in rows built from layout attenttionadapter2: room name, total member
 * count, maximum member number and an avatar. getView reuses a recycled row and rewrites every
 * field each time. The avatar string chooses the image source as in the community search adapter:
 * more than five characters is a server picture path from WebMgr.composeRoomPicPath, one to five
 * characters is a number picking a bundled drawable from Helper.headPicture, and an empty string
 * falls back to the first bundled drawable.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.manager.WebMgr;

import java.util.List;

public class SeachRoomAdapter extends BaseAdapter {
	private List<TChatRoom> dataSource;
	private Context context;
	private LayoutInflater inflator;
	public SeachRoomAdapter(Context ctx,List<TChatRoom> ds){
		dataSource = ds;
		context = ctx;
		inflator = LayoutInflater.from(ctx);
	}
	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public Object getItem(int arg0) {
		return dataSource.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (null == convertView) {
			convertView = (LinearLayout) inflator
					.inflate(R.layout.attenttionadapter2, null);
			view = convertView;
			convertView.setTag(convertView);
		} else {
			view = (View) convertView.getTag();
		}
		TChatRoom ch = dataSource.get(position);
        String description = ch.getDescr();
        ImageView avatar;
        TextView title, industry, number;
        avatar = (ImageView) view.findViewById(R.id.avatar);
        title = (TextView) view.findViewById(R.id.title);
        industry = (TextView) view.findViewById(R.id.industry);
        number = (TextView) view.findViewById(R.id.number);
        title.setText(ch.getRoomname());
        // A total of 8 is shown as 8人.
        number.setText(ch.getTotalnum()+"人" );
        // The third text view shows the room's maximum number, turned into text by concatenation;
        // the getDescr value is not displayed.
        industry.setText(""+ch.getMaxnum());
        String url;
        if(ch.getAvatar().length() > 5){
        	url = WebMgr.composeRoomPicPath(ch.getAvatar());
        	ImageLoader.getInstance().displayImage(url,avatar,ImageLoadTool.optionsAvatarnodefault);
        }else if(ch.getAvatar().length() > 0){
        	int index = DataUtil.getInt(ch.getAvatar(), 0);
        	// A parsed 0 and anything above 10 both end up on headPicture[0].
        	if(index == 0){
        		url = "drawable://" + Helper.headPicture[index];
        		ImageLoader.getInstance().displayImage(url,avatar,ImageLoadTool.optionsAvatarnodefault);
        	}else if(index < 11 ){
        		// Values 1 to 10 are one-based, so avatar "10" shows headPicture[9].
        		url = "drawable://" + Helper.headPicture[index-1];
        		ImageLoader.getInstance().displayImage(url,avatar,ImageLoadTool.optionsAvatarnodefault);
        	}else if(index > 10){
        		url = "drawable://" + Helper.headPicture[0];
        		ImageLoader.getInstance().displayImage(url,avatar,ImageLoadTool.optionsAvatarnodefault);
        	}
        }else{
    		url = "drawable://" + Helper.headPicture[0];
    		ImageLoader.getInstance().displayImage(url,avatar,ImageLoadTool.optionsAvatarnodefault);
        }
        return view;
	}

}
