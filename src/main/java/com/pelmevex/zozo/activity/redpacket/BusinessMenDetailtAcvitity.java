/*
 * Shows a merchant's details that arrive as string Intent extras: a description text, a grid of
 * square photo thumbnails, a button that opens the merchant's website and a button that opens the
 * merchant's community screen. onCreate reads every extra, then runs initTitleBar, initData and
 * initView in that order. initData computes the thumbnail size that the adapter's getView needs.
 * initView fills mData from imgurl and notifies the adapter. Each grid entry loads its image
 * through WebMgr.composeRoomPicPath and ImageLoader, and tapping one opens ImagePagerActivity on
 * that single image.
 */
package com.pelmevex.zozo.activity.redpacket;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.ImagePagerActivity;
import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.photopick.ImageInfo;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.view.AutoHeightGridView;
import com.pelmevex.zozo.view.TitleBar;

import java.io.File;
import java.util.ArrayList;

public class BusinessMenDetailtAcvitity extends BaseActivity {

    /**
     * Raw extras copied in onCreate; the numeric ones (roomid, allread, jointype, creategk) stay
     * strings and are converted only when the room button is tapped.
     */
    private String imgurl, present, busweb, roomname, roomid, allread, jointype, creategk;
    private TextView joinRoom, joinWeb, detailTe;
    private AutoHeightGridView gridView;
    /**
     * The adapter reads this list directly, so any change to it needs notifyDataSetChanged before
     * the grid shows it.
     */
    private ArrayList<TweetPhotoData> mData = new ArrayList<>();
    /**
     * Side length in pixels of each square thumbnail, set by initData.
     */
    private int imageWidth;
    private ImageSize mSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_men_detailt_acvitity);
        // All extras are read here, before initView calls isEmpty on present, imgurl, busweb and
        // roomname.
        imgurl = getIntent().getStringExtra("imgurl");
        present = getIntent().getStringExtra("present");
        busweb = getIntent().getStringExtra("busweb");
        roomid = getIntent().getStringExtra("roomid");
        roomname = getIntent().getStringExtra("roomname");
        allread = getIntent().getStringExtra("allread");
        jointype = getIntent().getStringExtra("jointype");
        creategk = getIntent().getStringExtra("creategk");
        initTitleBar();
        // initData runs first so imageWidth is set before initView attaches the adapter.
        initData();
        initView();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusinessMenDetailtAcvitity.this.finish();
            }
        });
        titleBar.setTitle("商家详情");
        titleBar.setTitleColor(Color.WHITE);
    }

    private void initView() {
        joinRoom = (TextView) findViewById(R.id.fasong);
        joinWeb = (TextView) findViewById(R.id.fadiajingjuan);
        detailTe = (TextView) findViewById(R.id.righttext);
        // When present is empty, the text view keeps whatever the layout gives it.
        if (!present.isEmpty()) {
            detailTe.setText(present);
        }
        gridView = (AutoHeightGridView) findViewById(R.id.gridView);
        // The adapter is attached while mData is still empty; the notifyDataSetChanged after the
        // parsing below makes the grid show the photos.
        gridView.setAdapter(adapter);
        if (!imgurl.isEmpty()) {
            // imgurl holds either one photo path or a comma-separated list; e.g. "a.jpg,b.jpg"
            // gives two entries, and because split drops trailing empty pieces, "a.jpg," gives
            // only one.
            if (imgurl.contains(",")) {
                String[] s = imgurl.split(",");
                for (int i = 0; i < s.length; i++) {
                    TweetPhotoData data = new TweetPhotoData();
                    // Type 1 separates these server-path entries from those made by the File
                    // constructor, which uses type 0.
                    data.type = 1;
                    data.serviceUri = s[i];
                    mData.add(data);
                }
            } else {
                TweetPhotoData data = new TweetPhotoData();
                data.type = 1;
                data.serviceUri = imgurl;
                mData.add(data);
            }
        }
        adapter.notifyDataSetChanged();
        joinWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (busweb.isEmpty()) {
                    showMiddleToast("商家暂时无网站");
                } else {
                    Log.d("[ZOZO]", "BUSWEB" + busweb);
                    Intent intent = new Intent("android.intent.action.VIEW");
                    if (busweb.contains("http")) {
                        intent.setData(Uri.parse(busweb));
                        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    } else {
                        busweb = "http://" + busweb;
                        intent.setData(Uri.parse(busweb));
                        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    }
                    // If the stock browser activity named above cannot be found, the explicit
                    // component is cleared and the same VIEW intent is sent again, so the system
                    // can pick any app that handles the URI.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        intent.setComponent(null);
                        startActivity(intent);
                    }
                    Log.e("[ZOZO]", "BUSWEB" + busweb);
                }
            }
        });
        joinRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty room name means the merchant has no community, so only a toast is
                // shown.
                if(roomname.isEmpty()){
                    showMiddleToast("暂无社群");
                }else {
                    Intent intent = new Intent(BusinessMenDetailtAcvitity.this,L0_CommunityActivity.class);
                    int rid = DataUtil.getInt(roomid);
                    boolean joined = false;
                    // The user counts as joined when MsgMgr.queryAChatRoom returns a record for
                    // this room id; the community screen then gets type 0, otherwise type 1.
                    if (MsgMgr.instance(BusinessMenDetailtAcvitity.this).queryAChatRoom(rid) != null) {
                        joined = true;
                    }
                    if (joined) {
                        intent.putExtra("type", 0);
                    } else
                        intent.putExtra("type", 1);
                    // The room id is parsed a second time here, as a long for the extra, while the
                    // int parsed above is used only for the membership lookup.
                    long rid_l = DataUtil.getLong(roomid, 0L);
                    long creategk_l = DataUtil.getLong(creategk, 0L);
                    int jointype_i = DataUtil.getInt(jointype, 0);
                    int allread_i = DataUtil.getInt(allread, 0);
                    intent.putExtra("roomId", rid_l);
                    intent.putExtra("rname", roomname);
                    intent.putExtra("creategk", creategk_l);
                    intent.putExtra("allread", allread_i);
                    intent.putExtra("joinType", jointype_i);
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        // The screen width in dp, minus 24 dp on each side, goes through Global.dpToPx and is then
        // divided by four with integer division; e.g. a result of 625 gives imageWidth 156, and
        // the remainder is dropped.
        int i = Global.dpToPx(ZozoApp.sWidthDp - 24 - 24);
        imageWidth = i / 4;
        mSize = new ImageSize(imageWidth, imageWidth);
    }

    /**
     * One grid photo; the adapter reads only serviceUri from it.
     */
    private class TweetPhotoData {
        Uri uri = Uri.parse("");
        String serviceUri = "";
        ImageInfo mImageinfo;
        int type = 0;

        public TweetPhotoData() {
            uri = Uri.parse("");
            type = 0;
        }

        /**
         * Rebuilds an entry from menChartSponsorActivity's serializable form; type keeps its field
         * default of 0.
         */
        public TweetPhotoData(menChartSponsorActivity.TweetPhotoDataSerializable s) {
            this.uri = Uri.parse(s.uriString);
            this.serviceUri = s.serviceUri;
            this.mImageinfo = s.mImageInfo;
        }

        public TweetPhotoData(File file, ImageInfo info) {
            uri = Uri.fromFile(file);
            this.mImageinfo = info;
            type = 0;
        }
    }

    /**
     * Backs the grid directly with mData, and each position doubles as the item id.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View_Holder view_holder;
            // A new row is inflated and its views are cached in the tag only when the grid offers
            // no recycled view; otherwise the cached holder is reused.
            if (convertView == null) {
                view_holder = new View_Holder();
                convertView = LayoutInflater.from(BusinessMenDetailtAcvitity.this).inflate(R.layout.imagerone_gridviewadapter, null);
                view_holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                view_holder.linearLayout = (RelativeLayout) convertView.findViewById(R.id.linearLayout);
                Log.e("[ZOZO]", "linearlayout" + view_holder.linearLayout);
                convertView.setTag(view_holder);
            } else
                view_holder = (View_Holder) convertView.getTag();
            final TweetPhotoData data = mData.get(i);
            ViewGroup.LayoutParams lp = view_holder.linearLayout.getLayoutParams();
            // The image is forced to a square of imageWidth on every bind; lp is read only for
            // logging.
            ViewGroup.LayoutParams imageParams = view_holder.imageView.getLayoutParams();
            imageParams.width = imageWidth;
            imageParams.height = imageWidth;
            Log.e("[ZOZO]", "lp" + lp);
            Log.e("[ZOZO]", "imageWidth" + imageWidth);
            final String str = data.serviceUri;
            // serviceUri holds the path as it was sent; composeRoomPicPath turns it into the
            // address that is given to both ImageLoader and the pager.
            final String imgPath = WebMgr.composeRoomPicPath(str);
            ImageLoader.getInstance().displayImage(imgPath, view_holder.imageView);
            // A new listener is set on every bind, so a recycled view always opens the photo for
            // its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BusinessMenDetailtAcvitity.this, ImagePagerActivity.class);
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(imgPath);
                    // The pager gets a one-item list that starts at index 0, so it shows only the
                    // tapped photo and not the merchant's other photos.
                    intent.putExtra("mArrayUri", list);
                    intent.putExtra("mPagerPosition", 0);
                    intent.putExtra("needEdit", false);
                    startActivity(intent);
                    list.clear();
                }
            });
            return convertView;
        }

        class View_Holder {
            RelativeLayout linearLayout;
            ImageView imageView;
        }
    };
}
