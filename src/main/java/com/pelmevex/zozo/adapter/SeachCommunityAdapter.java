/*
 * Feeds a list of Communityroom records to a list widget, one row per room built from layout
 * attenttionadapter2. Each row shows the room name, the member count, the present text and an
 * avatar. getView reuses a recycled row when the widget supplies one, then rewrites every field.
 * The avatar string picks the image source: more than five characters is a server picture path
 * from WebMgr.composeRoomPicPath, one to five characters is a number that chooses a bundled
 * drawable from Helper.headPicture, and an empty string uses the first bundled drawable.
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
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Communityroom;

import java.util.List;

public class SeachCommunityAdapter extends BaseAdapter {
	private List<Communityroom> dataSource;
	private Context context;
	private LayoutInflater inflator;
	public SeachCommunityAdapter(Context ctx,List<Communityroom> ds){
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
		// The position doubles as the id, so ids follow list order, not the rooms themselves.
		return arg0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (null == convertView) {
			convertView = (LinearLayout) inflator
					.inflate(R.layout.attenttionadapter2, null);
			view = convertView;
			// The row is stored as its own tag, so the else branch gets back the same view object
			// that was passed in.
			convertView.setTag(convertView);
		} else {
			view = (View) convertView.getTag();
		}
		Communityroom ch = dataSource.get(position);
        String description = ch.present;
        ImageView avatar;
        TextView title, industry, number;
        avatar = (ImageView) view.findViewById(R.id.avatar);
        title = (TextView) view.findViewById(R.id.title);
        industry = (TextView) view.findViewById(R.id.industry);
        number = (TextView) view.findViewById(R.id.number);
        title.setText(ch.name);
        // A count of 12 is shown as 12人.
        number.setText(ch.count+"人" );
        industry.setText(description);
        String url;
        if(ch.avatar.length() > 5){
        	url = WebMgr.composeRoomPicPath(ch.avatar);
        	ImageLoader.getInstance().displayImage(url,avatar,ImageLoadTool.optionsAvatarnodefault);
        }else if(ch.avatar.length() > 0){
        	// DataUtil.getInt parses the short avatar string, with 0 passed as its second
        	// argument.
        	int index = DataUtil.getInt(ch.avatar, 0);
        	if(index == 0){
        		url = "drawable://" + Helper.headPicture[index];
        		ImageLoader.getInstance().displayImage(url,avatar,ImageLoadTool.optionsAvatarnodefault);
        	}else if(index < 11 ){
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
