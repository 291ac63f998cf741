/*
 * Shows a list of Dream posts, each with avatar, name, sex icon, area, straight-line distance from
 * the current location and content text. The list is held by reference, and the public field
 * shares the caller's list, so edits to it show after notifyDataSetChanged. Mode 1 shows the
 * logged-in user's avatar and name on every row and hides place and distance; any other mode shows
 * each post's own poster. Binding the last row asks the PostListListener to load more.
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

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.PostListListener;
import com.pelmevex.zozo.manager.AddressMgr;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Dream;
import com.pelmevex.zozo.model.Login;

import java.util.ArrayList;
import java.util.List;

public class DreadReadAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Replaced by the constructor argument, so the initial empty list is discarded and the
     * caller's list is shared.
     */
    public List<Dream> list = new ArrayList<Dream>();
    private PostListListener delegate;
    /**
     * Only the value 1 is treated specially by getView; every other value takes the per-post
     * branch.
     */
    private int mode;

    public DreadReadAdapter(Context mContext, List<Dream> list, int mode, PostListListener delegate) {
        this.mContext = mContext;
        this.list = list;
        this.mode = mode;
        this.delegate = delegate;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // No range check, so an invalid position throws.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        final Dream dream = list.get(position);
        final ViewHolder viewHolder;

        if (convertView == null) {
            // Inflated with a null parent, so the root's layout_ attributes from the XML are not
            // applied against the list.
            view = LayoutInflater.from(mContext).inflate(R.layout.dream_item, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
            viewHolder.sex = (ImageView) view.findViewById(R.id.sex);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.plance = (TextView) view.findViewById(R.id.place);
            viewHolder.distance = (TextView) view.findViewById(R.id.distance);
            viewHolder.content = (TextView) view.findViewById(R.id.content);
            viewHolder.planceim = (ImageView) view.findViewById(R.id.plance);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        String placeString;
        // In mode 1 every row shows the current login user, not the post's author.
        if (mode == 1) {
            viewHolder.planceim.setVisibility(View.GONE);
            viewHolder.plance.setVisibility(View.GONE);
            viewHolder.distance.setVisibility(View.GONE);
            // The login user's avatar is turned into a full path by WebMgr.composeAvatarPath,
            // while the other branch passes dream.avatar to the loader as-is.
            String avatarUrl = WebMgr.composeAvatarPath(Login.instance().curLoginUser.avatar);
            Log.e("[ZOZO]", "AVATAR" + avatarUrl + "     " + Login.instance().curLoginUser.name);
            ImageLoader.getInstance().displayImage(avatarUrl, viewHolder.avatar, ImageLoadTool.optionsAvatar);
            viewHolder.name.setText(Login.instance().curLoginUser.name);
        } else {
            viewHolder.planceim.setVisibility(View.VISIBLE);
            viewHolder.plance.setVisibility(View.VISIBLE);
            viewHolder.distance.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(dream.avatar, viewHolder.avatar, ImageLoadTool.optionsAvatar);
            viewHolder.name.setText(dream.name);
        }

        String disString = "";
        // Area 0 leaves the place text blank. Other values are looked up through AddressMgr and
        // shown as province and city joined by a space.
        if (dream.area != 0) {
            AddressMgr.CityMapIndex place = AddressMgr.instance(mContext).queryCity(dream.area);
            disString = place.prov + " " + place.city;
        } else
            disString = "";

        viewHolder.plance.setText(disString);

        // Straight-line distance in metres between the post's coordinates and the location stored
        // in SettingMgr; it is computed in both modes.
        float distance = AMapUtils.calculateLineDistance(new LatLng(dream.latitude, dream.longitud), SettingMgr.instance(
                mContext).currentLocation);

        // Under 1000 m shows whole metres, for example 850.7 gives "850米". Otherwise it shows
        // kilometres with one decimal, for example 2345 gives "2.3公里".
        if (distance < 1000) {
            placeString = (int) distance + "米";
        } else {
            placeString = String.format("%.1f公里", distance / 1000.f);
        }
        viewHolder.distance.setText(placeString);

        viewHolder.content.setText(dream.content);

        // Any sex value other than SEX_BOY gets the girl icon.
        if (dream.sex == DBConst.SEX_BOY) {
            viewHolder.sex.setImageResource(R.drawable.ic_sex_boy);
        } else {
            viewHolder.sex.setImageResource(R.drawable.ic_sex_girl);
        }

        // True only for the last position. It fires on every bind of that row, including rebinds,
        // so the listener must tolerate repeated calls.
        if (list.size() - position <= 1) {
            if (delegate != null)
                delegate.onPullloadMore();
        }
        return view;
    }

    public class ViewHolder {
        ImageView avatar;
        ImageView sex;
        TextView plance;
        TextView distance;
        TextView name;
        TextView content;
        ImageView voice;
        ImageView picture;
        ImageView planceim;

    }

}
