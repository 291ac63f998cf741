/*
 * Collects a title, emoji-capable text, up to nine photos and an optional chosen place, then
 * publishes them as a room post. Photos come back from a picker screen, are rescaled into files,
 * and are shown in a grid whose adapter reads mData. Results from the picker, location search,
 * image pager, visibility and video preview screens all return through onActivityResult, which
 * then rechecks the send button. Sending resets every photo's server URI and calls uploadTweet,
 * which uploads the first photo still lacking one; each successful upload re-enters uploadTweet,
 * so photos go up one at a time in list order. When none are left, uploadText posts the request,
 * or uploadVideo runs first when mode is 2.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.external.videorecorder.activity.FFmpegPreviewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.ImagePagerActivity;
import com.pelmevex.zozo.activity.SearchQureyLocationActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.PhotoOperate;
import com.pelmevex.zozo.common.enter.SimpleTextWatcher;
import com.pelmevex.zozo.common.photopick.ImageInfo;
import com.pelmevex.zozo.common.photopick.PhotoPickActivity;
import com.pelmevex.zozo.fragment.EmojiFragment;
import com.pelmevex.zozo.interf.QueryLocationListener;
import com.pelmevex.zozo.interf.SendRooomTweetListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.AddressMgr;
import com.pelmevex.zozo.manager.LocationMgr;
import com.pelmevex.zozo.manager.StateMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.support.EmojiMapUtil;
import com.pelmevex.zozo.view.emoji.EmojiconEditText;
import com.pelmevex.zozo.view.layout.EnterEmojiLayout;
import com.pelmevex.zozo.view.layout.EnterLayout;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Serves as the emoji layout host through getEnterLayout and as the current-location listener;
 * sendTweetClicked has an empty body.
 */
public class E0_TweetSendActivity extends BaseActivity implements EmojiFragment.IntfEnterEmojiLayout, QueryLocationListener,SendRooomTweetListener {
    /**
     * When this is non-null at the time onCreate runs, its text is placed in the message box.
     */
    String mIntentExtraString = null;
    /**
     * Compared with the value StateMgr returns for the network type; a match blocks opening the
     * location search.
     */
    public static final int NONETWORK = 0;
    /**
     * Request codes for startActivityForResult; each one selects its own branch in
     * onActivityResult, and codes not handled there go to super.
     */
    public static final int RESULT_REQUEST_IMAGE = 1007;
    private Intent intent;
    private RelativeLayout cameraRe;
    private MenuItem mMenuAdd;
    /**
     * Lets the content box's focus listener pop the keyboard only the first time it gains focus.
     */
    private boolean mFirstFocus = true;
    EnterEmojiLayout mEnterLayout;
    /**
     * Set from the current-location callback once that callback reports finished, then overwritten
     * by the coordinates of a picked place; sent as latitude and longitude.
     */
    private double latitude2;
    private double longitude2;
    public static final int RESULT_REQUEST_QEURY_LOCATION = 1000;
    public static final int RESULT_REQUEST_PICK_PHOTO = 1003;
    public static final int RESULT_REQUEST_SEE = 1008;
    public static final int RESULT_REQUEST_VIEEADELETER = 1010;

    private RelativeLayout placelayout;
    private EditText titleEt;
    private TextView palacetextview;
    private ImageView titleDt;
    private LinearLayout comaravideoli;
    /**
     * Filled from the RESULT_REQUEST_SEE result; uploadText sends it as fgks only when it is
     * non-null, and readmode only when it is non-zero.
     */
    private String gks;
    private int readmode;

    private GridView gridView;
    private EmojiconEditText comment;
    private Uri fileUri;
    /**
     * Edge length in pixels of each square grid tile, computed in onCreate and also used as the
     * image load size.
     */
    private int imageWidth;
    private long roomId;
    private ImageView playIm;
    private RelativeLayout playRe;

    ImageSize mSize;
    EditText message;
    /**
     * Region text built in the location result: "province city", or "city district" for a
     * municipality, with the district appended for other cities when one is found.
     */
    private String disp = "";
    private String selCity = null;

    PhotoOperate photoOperate = new PhotoOperate(this);
    /**
     * Attached photos in grid order; this order is also the upload order and the order of the
     * server paths in picList.
     */
    ArrayList<TweetPhotoData> mData = new ArrayList<>();
    Handler handler = new Handler();
    private int type;
    private boolean unusedFlag;
    /**
     * Server paths of uploaded photos, appended as each upload succeeds, joined with commas in
     * uploadText and then cleared.
     */
    private ArrayList<String> picList = new ArrayList<>();
    /**
     * Sent as the post's mode. It becomes 1 when the user chooses the column-article option for
     * long text and is reset to 0 when the video is deleted; uploadTweet routes to the video
     * upload when it is 2.
     */
    private int mode = 0;
    /**
     * Sent as the visible parameter; no shown code assigns anything but its initial 0.
     */
    private int visible = 0;
    /**
     * Video state: videouri is the path handed to the preview screen and to uploadVideo, and all
     * three are emptied when the preview screen reports a deletion.
     */
    private String directory = "";
    private String videouri = "";
    private String videoscreenshot = "";

    /**
     * Backs the photo grid with one cell per photo plus a trailing add tile.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Adds one cell for the add tile; for example, 3 photos give 4 cells, and the cell at
            // position 3 is the add tile.
            return mData.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            // Returns no item; the click listener works from the position and reads mData itself.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        // Pairs a tile with the URI it should currently show, so an asynchronous load result can
        // be matched to the right tile.
        class ViewHolder {
            ImageView image;
            String uri = "";
        }

        // Every holder created so far; load callbacks search it by URI, since a tile may have been
        // recycled for another position before its load completes.
        ArrayList<ViewHolder> holderList = new ArrayList<>();

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // A new tile is inflated with attachToRoot false, and its layout params are then sized
            // to a square of imageWidth pixels.
            if (view == null) {
                holder = new ViewHolder();
                holder.image = (ImageView) mInflater.inflate(R.layout.image_make_tweet, viewGroup, false);
                holderList.add(holder);
                holder.image.setTag(holder);

                ViewGroup.LayoutParams para;
                para = holder.image.getLayoutParams();
                para.width = imageWidth;
                para.height = imageWidth;
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Only the last cell is the add tile; every earlier position indexes mData directly.
            if (i == getCount() - 1) {
                // A count of 10 means 9 photos. The add tile is then made invisible rather than
                // removed, so the cell count stays mData.size() + 1.
                if (getCount() == 10) {
                    holder.image.setVisibility(View.INVISIBLE);
                } else {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.image.setImageResource(R.drawable.make_tweet_add);
                    holder.uri = "";
                }
            } else {
                holder.image.setVisibility(View.VISIBLE);
                Uri uri = mData.get(i).uri;

                // The holder's URI is set before the load starts, so a recycled holder takes on
                // the new URI and no longer matches an earlier load of another image.
                holder.uri = uri.toString();
                ImageLoader.getInstance().loadImage(uri.toString(), mSize, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The loaded bitmap goes to each holder whose current URI equals the
                        // loaded one, not to the holder captured when the load began.
                        for (ViewHolder holder : holderList) {
                            if (holder.uri.equals(imageUri)) {
                                holder.image.setImageBitmap(loadedImage);
                            }
                        }
                    }
                });

            }

            return holder.image;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e1_1_activity_tweet_send);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        intent = getIntent();
         // A missing roomId reads as 0 and is still sent with uploads and the post.
         roomId = intent.getLongExtra("roomId",0);
        // Chooses the screen title: type 1 and type 5 each get their own title, and any other
        // value gets the group-post title.
        type = intent.getIntExtra("type", 0);

    // 开启定位
        LocationMgr.instance().startLocation(E0_TweetSendActivity.this);
        gridView = (GridView) findViewById(R.id.gridView);
        titleDt = (ImageView) findViewById(R.id.titledeleter);
        titleEt = (EditText) findViewById(R.id.edittitle);
        placelayout = (RelativeLayout) findViewById(R.id.b11_creatclockmen_relativelayout3);
        palacetextview = (TextView) findViewById(R.id.b11_creatclockmen_textview);
        comaravideoli = (LinearLayout) findViewById(R.id.comaravideoli);
        View photo = findViewById(R.id.popPhoto);

        cameraRe = (RelativeLayout) findViewById(R.id.cameraRe);
        playIm = (ImageView) findViewById(R.id.videoIm);
        playRe = (RelativeLayout) findViewById(R.id.playRe);
         if (type == 1){
            setTitle("发布社群动态");
        }else if (type  == 5){
            setTitle("发布日记");
        } else {
             setTitle("发布群动态");
         }

        // Subtracts 48 dp of margins from the screen width, converts it to pixels with
        // Global.dpToPx and splits it into four columns; with a 360 dp width, the converted value
        // of 312 dp is divided by 4.
        imageWidth = Global.dpToPx(ZozoApp.sWidthDp - 24 - 24) / 4;
        mSize = new ImageSize(imageWidth, imageWidth);

        // The emoji layout owns the text box used as the post body; message below refers to that
        // same view.
        mEnterLayout = new EnterEmojiLayout(this, null);

        message = (EditText) mEnterLayout.content;

        if (mIntentExtraString != null) {
            message.setText(mIntentExtraString);
        }

        gridView.setAdapter(adapter);


        cameraRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photo();
            }
        });
        playRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(E0_TweetSendActivity.this,FFmpegPreviewActivity.class);
                intent.putExtra("path",videouri);
                startActivityForResult(intent, RESULT_REQUEST_VIEEADELETER);
            }
        });
        // A position equal to mData.size() is the add tile and opens the picker; any other
        // position opens the pager at that photo.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == mData.size()) {
                    photo();
                } else {
                    // The pager gets every photo URI and the start position, and needEdit lets it
                    // return deleted URIs as mDelUrls under RESULT_REQUEST_IMAGE.
                    Intent intent = new Intent(E0_TweetSendActivity.this, ImagePagerActivity.class);
                    ArrayList<String> mArrayUri = new ArrayList<>();
                    for (TweetPhotoData data : mData) {
                        mArrayUri.add(data.uri.toString());
                    }

                    intent.putExtra("mArrayUri", mArrayUri);
                    intent.putExtra("mPagerPosition", position);
                    intent.putExtra("needEdit", true);
                    startActivityForResult(intent,RESULT_REQUEST_IMAGE);
                }
            }
        });

        // Touching the grid hides the keyboard; returning false leaves the touch for the grid's
        // own click handling.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Global.popSoftkeyboard(E0_TweetSendActivity.this, mEnterLayout.content, false);
                return false;
            }
        });
        // 定位
        placelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network type is checked before the location search opens; with no network,
                // only a notice dialog is shown.
                int networkType = StateMgr.instance(E0_TweetSendActivity.this).getNetWorkType(E0_TweetSendActivity.this);
                if (networkType == NONETWORK) {
                    E0_TweetSendActivity.this.showDialog("", "网络不可用", null, null, "知道了", "");
                } else {
                    Intent intent = new Intent(E0_TweetSendActivity.this, SearchQureyLocationActivity.class);

                    // The search screen is asked for a 500 search distance with its cannotmovable
                    // flag set; its PoiItem result comes back under RESULT_REQUEST_QEURY_LOCATION.
                    intent.putExtra("cannotmovable", true);
                    intent.putExtra("seachdistance", 500);
                    startActivityForResult(intent, RESULT_REQUEST_QEURY_LOCATION);
                }
            }
        });

        // Every edit of the body rechecks whether the send button should be enabled.
        message.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateAddButton();
            }
        });

        // Touching the title switches the emoji layout's input style to (8, 8); returning false
        // still lets the title take the touch and focus.
        titleEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mEnterLayout.setInputStyle(8, 8);
                return false;
            }
        });
        mEnterLayout.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEnterLayout.popKeyboard();
            }
        });
        // Only the first focus gain pops the keyboard; mFirstFocus is cleared on that first gain.
        mEnterLayout.content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mFirstFocus && hasFocus) {
                    mFirstFocus = false;
                    mEnterLayout.popKeyboard();
                }

            }
        });
        // 标题输入框输入文字监听器

        titleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon and its label are shown only while the title has text, and the
                // label copies the icon's visibility.
                if (s.toString().isEmpty()) {
                    titleDt.setVisibility(View.GONE);
                } else {
                    titleDt.setVisibility(View.VISIBLE);
                }
                findViewById(R.id.titledeleter_label).setVisibility(titleDt.getVisibility());
            }

            @Override
            public void afterTextChanged(Editable s) {

                // A title longer than 35 characters only triggers a toast; the text is kept as
                // typed.
                if (titleEt.getText().toString().length() > 35) {
                    showMiddleToast("只能输入35以内的字数");
                    return;
                }
            }

        });
        // 点击标题删除按钮
        titleDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleEt.setText("");
            }
        });

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photo();
            }
        });

        // The keyboard is popped 500 ms after creation, and the isFinishing check skips it if the
        // screen is already closing by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                mEnterLayout.popKeyboard();
            }
        }, 500);
        titleEt.requestFocus();
    }

    @Override
    protected void onStop() {
        new TweetDraft(mEnterLayout.getContent(), mData);
        mEnterLayout.closeEnterPanel();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == RESULT_REQUEST_PICK_PHOTO) {
            if (resultCode == RESULT_OK) {
                try {
                    // mData is cleared and rebuilt from the returned list, so the returned
                    // selection replaces the earlier one. If scaling fails partway, the photos
                    // added before the failure stay.
                    mData.clear();
                    ArrayList<ImageInfo> list = (ArrayList<ImageInfo>) intent.getSerializableExtra("data");
                    for (ImageInfo item : list) {
                        Uri uri = Uri.parse(item.path);
                        Log.e("[ZOZO]","ITEM.PATH"+item.path);
                        // Each picked path is rescaled by PhotoOperate into a file, and the grid
                        // then shows that file's URI rather than the original path.
                        File file = photoOperate.scal(uri);
                        TweetPhotoData data = new TweetPhotoData(file, item);

                        mData.add(data);
                    }

                } catch (Exception e) {
                    showMiddleToast("缩放图片失败");
                    Global.errorLog(e);
                }
                adapter.notifyDataSetChanged();
                // The grid and the camera/video row swap visibility: the grid is shown only while
                // at least one photo is attached.
                if (mData.size() > 0) {
                    comaravideoli.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                } else {
                    comaravideoli.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == RESULT_REQUEST_QEURY_LOCATION) {
            if (resultCode == RESULT_OK) {
                // The picked place's coordinates replace any coordinates set earlier by the
                // current-location callback.
                PoiItem poiItem = intent.getParcelableExtra("location");
                if (poiItem != null) {
                    LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                    longitude2 = latLonPoint.getLongitude();
                    latitude2 = latLonPoint.getLatitude();

                    String provinceName = poiItem.getProvinceName();
                    String prov = poiItem.getCityName();
                    String distr = poiItem.getAdName();

                    Log.d("[ZOZO]", "发布界面返回数据" + poiItem.getProvinceName() + " " + poiItem.getCityName() + " "
                            + poiItem.getAdName() + " " + poiItem.getTitle());

                    disp = provinceName + " " + prov;
                        AddressMgr addr = AddressMgr.instance(this);
                        // 直辖市按省级表查找区
                        if ("北京市".equals(poiItem.getCityName()) || "天津市".equals(poiItem.getCityName())
                                || "上海市".equals(poiItem.getCityName()) || "重庆市".equals(poiItem.getCityName())) {

                            Set<String> keys = addr.mapProv.keySet();
                            AddressMgr.CityMapIndex city1 = new AddressMgr.CityMapIndex();
                            for (String k : keys) {
                                List<AddressMgr.CityMapIndex> ccs = addr.mapProv.get(k);
                                for (AddressMgr.CityMapIndex cc : ccs) {
                                if (cc.prov.equals(prov) && cc.city.equals(distr)) {
                                    disp = prov + " " + distr;
                                        city1 = cc;
                                        break;
                                }
                            }
                            }

                            // lid is taken from the matched entry, or from a fresh CityMapIndex
                            // when nothing matched.
                            Integer lid = city1.lid;

                            List<AddressMgr.CityMapIndex> xxx1 = addr.mapDistrict.get(lid);
                            city1 = new AddressMgr.CityMapIndex();

                            if (xxx1 != null) {
                                xxx1.size();
                            }

                            selCity = prov;
                            palacetextview.setText(poiItem.getTitle());
                        } else {
                        // For other cities the district list comes from mapDistrict by the
                        // province/city lid; a district name match appends it, e.g. "P C" becomes
                        // "P C D".
                        Integer lid = addr.getLid(provinceName, prov);
                                List<AddressMgr.CityMapIndex> xxx1 = addr.mapDistrict.get(lid);
                                AddressMgr.CityMapIndex city = new AddressMgr.CityMapIndex();

                                     for (AddressMgr.CityMapIndex ca : xxx1) {
                                             if (ca.district.equals(distr)) {
                        city = ca;
                                                 break;
                                             }
                                 }

                                if (city.district != null && city.district.length() > 0) {
                                disp = disp + " " + city.district;
                                }
                            selCity = prov;
                        // The label shows the place's title, and uploadText sends this label text
                        // as locahost.
                        palacetextview.setText(poiItem.getTitle());
                        }
                    }
            }
        } else if (requestCode == RESULT_REQUEST_IMAGE){
            if (resultCode == RESULT_OK){
                // Removes every attached photo whose URI string equals one of the URLs the pager
                // reports as deleted, then refreshes the grid and the row visibility.
                ArrayList<String> mDelUrls = intent.getStringArrayListExtra("mDelUrls");
                for (String url : mDelUrls) {
                    for (int i = 0; i < mData.size(); i++) {
                        if (mData.get(i).uri.toString().equals(url)) {
                            mData.remove(i);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                if (mData.size() > 0) {
                    comaravideoli.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                } else {
                    comaravideoli.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == RESULT_REQUEST_SEE){
            if (resultCode == RESULT_OK){
                // Keeps the key string and read mode returned by the visibility screen for the
                // next post request.
                gks = intent.getStringExtra("globakey");
                readmode = intent.getIntExtra("mode",0);
                Log.e("[ZOZO]", "GKS"+gks);
                Log.e("[ZOZO]", "readmode"+readmode);
            }
        } else if (requestCode == RESULT_REQUEST_VIEEADELETER){
            if (resultCode == RESULT_OK){
                // The preview screen reported the video deleted: the video paths are emptied, the
                // camera/video row is shown again, mode goes back to 0 and photos are cleared.
                directory = "";
                videouri = "";
                videoscreenshot = "";
                comaravideoli.setVisibility(View.VISIBLE);
                playRe.setVisibility(View.GONE);
                mode = 0;
                Log.e("[ZOZO]", "MODE变为0了");
                mData.clear();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
        updateAddButton();
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation when the body has text or the grid has more than its add tile,
        // meaning at least one photo is attached.
        if (!message.getText().toString().isEmpty() || adapter.getCount() > 1) {
            showDialog("提示", "您有未发布的动态，确定退出",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelAlertDialog();
                            finish();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelAlertDialog();
                            cancelAlertDialog();
                        }
                    }
                    , "放弃发布", "继续编辑");
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tweet_add, menu);
        // Kept so updateAddButton can toggle the item later; enableSendButton does nothing until
        // the menu exists.
        mMenuAdd = menu.findItem(R.id.action_add);
        updateAddButton();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_add) {
            String title = titleEt.getText().toString();
            String content = message.getText().toString();
            // A title is required; the body length check and the send happen only when the title
            // is non-empty.
            if (title.isEmpty()) {
                showMiddleToast("请输入标题");
            } else {

                Log.e("[ZOZO]", "LENGTH" + content.length());
                // A body longer than 280 characters asks how to publish: the first choice sets
                // mode to 1 before sending, and the second sends with mode unchanged.
                if (content.length() > 280) {
                    showDialog("", "您的内容超过出280个字，是否发布为专栏文章？",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mode = 1;
                                    sendTweet();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendTweet();
                                }
                            }
                            , "发布为专栏", "发布为动态");
                } else {
                    sendTweet();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateAddButton() {
        // Sending is allowed when the body has text beyond spaces, as judged by
        // Global.isEmptyContainSpace, or when a photo is attached.
        enableSendButton(!Global.isEmptyContainSpace(message) || mData.size() > 0);
    }

    private void enableSendButton(boolean enable) {
        if (mMenuAdd == null) {
            return;
        }
        if (enable) {
            mMenuAdd.setEnabled(true);
        } else {
            mMenuAdd.setEnabled(false);
        }
    }

    @Override
    public EnterLayout getEnterLayout() {
        return mEnterLayout;
    }

    /**
     * On Android M and later, both storage and camera permissions must be granted before the
     * picker opens. When neither permission needs a rationale, both are requested at once;
     * otherwise an explanation dialog comes first, and its confirm button makes the same request
     * with code 100.
     */
    public void photo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(E0_TweetSendActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED
                    &&
                    ContextCompat.checkSelfPermission(E0_TweetSendActivity.this, android.Manifest.permission.CAMERA) ==
                            PackageManager.PERMISSION_GRANTED) {
                startPhotoPickActivity();
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(E0_TweetSendActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(E0_TweetSendActivity.this, android.Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(E0_TweetSendActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, 100);
                } else {
                    showDialog("权限提示", "使用相机需要获取访问权限，现在开启？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelAlertDialog();
                            ActivityCompat.requestPermissions(E0_TweetSendActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                            }, 100);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelAlertDialog();
                        }
                    }, "确定", "取消");
                }
            }
        } else {
            startPhotoPickActivity();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Both results, storage and camera, must be granted before photo() is called
                // again.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {//读存储权限
                    photo();
                } else {
                    showMiddleToast("添加照片需要开启读取文件、照相机的权限");
                }
                break;
            default:
                break;
        }
    }

    private void startPhotoPickActivity() {

        // The picker is capped at 9 photos; with 9 already attached, only a toast is shown. With 4
        // attached, the picker gets max 9 plus those 4 as already picked.
        final int maxPhoto = 9;

        if (maxPhoto - mData.size() <= 0) {
            showButtomToast(String.format("最多能添加%d张图片", maxPhoto));
            return;
        }

        Intent intent = new Intent(this, PhotoPickActivity.class);
        intent.putExtra("EXTRA_MAX", maxPhoto);

        ArrayList<ImageInfo> picked = new ArrayList<>();
        for (TweetPhotoData data : mData) {
            picked.add(data.mImageinfo);
        }
        intent.putExtra("EXTRA_PICKED", picked);
        startActivityForResult(intent, RESULT_REQUEST_PICK_PHOTO);
    }

    /**
     * Clears the body and the photos before finishing.
     */
    private void finishWithoutSave() {
        mEnterLayout.clearContent();
        mData.clear();
        finish();
    }

    /**
     * Every photo's serviceUri is emptied and picList is cleared, so each send attempt uploads all
     * photos again and collects fresh paths.
     */
    private void sendTweet() {
        showProgressBar(true, getString(R.string.tweet_sending));
        picList.clear();
        for (TweetPhotoData data : mData) {
            data.serviceUri = "";
        }
        uploadTweet();
    }

    /**
     * Finds the first photo with no serviceUri, starts its upload and returns; the upload callback
     * calls this again. With 3 photos it runs four times, and only the fourth reaches the video or
     * text step.
     */
    private void uploadTweet() {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).serviceUri.isEmpty()) {
                uploadImage(mData.get(i), i);
                return;
            }
        }

        if (mode == 2){
            uploadVideo(videouri);
        } else {
            uploadText("");
        }
    }

    private void uploadImage(final TweetPhotoData photoData, final int index) {

        showProgressBar(true);

        File file;
        try {
            // The photo is rescaled again, with 400 * 1024 as scal's second argument, before
            // upload; a scaling failure shows a toast and stops the chain.
            file = photoOperate.scal(photoData.uri, 400 * 1024);
        } catch (Exception e) {
            showMiddleToast("缩放图片失败");
            Global.errorLog(e);
            return;
        }

        if (file != null && file.exists()) {
            showProgressBar(true);

            String path = file.getAbsolutePath();
            Log.e("[ZOZO]", "图片path" + path);
            HashMap<String, Object> param = new HashMap<>();
            // The upload carries the photo's index, the room id and the login key and session from
            // Login.instance().
            param.put("file", "upfile");
            param.put("index", index);
            param.put("roomid", roomId);
            param.put("globalkey", Login.instance().globalkey);
            param.put("session", Login.instance().websession);

            Log.e("[ZOZO]", "PARAM:" + param.keySet());

            WebMgr.instance().request_Uproompic(param, path, new WebMgrCompletion() {
                @Override
                public void parseJson(JSONObject jObj, int code) {
                    if (code == 0) {
                        int status = jObj.optInt("status");
                        if (status == 1) {
                            // On status 1 the returned path is added to picList, and a non-empty
                            // path also becomes this photo's markdown image text.
                            String imagePath = jObj.optString("data");
                            Log.e("[ZOZO]", "imagePath" + imagePath);
                            picList.add(imagePath);

                            if (imagePath != null && imagePath.length() > 0) {
                                String localPath = String.format("%s%s%s", "http://www.imagehost.example/", "data/attachment/forum/", imagePath);
                                // A non-empty serviceUri marks this photo as uploaded, so the next
                                // uploadTweet call moves on to the following photo.
                                photoData.serviceUri = String.format(" ![图片](%s) ", localPath);

                                Log.e("[ZOZO]", " photoData.serviceUri" + photoData.serviceUri);
                                // The next step is posted to the handler rather than called inside
                                // this callback, so it starts after the callback returns.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadTweet();
                                    }
                                });
                                return;
                            }

                        }
                    }
                    // Reached on any failed code or status, or on an empty path: the progress bar
                    // is hidden, a failure toast is shown and the chain stops here.
                    showProgressBar(false);
                    showMiddleToast(R.string.tweet_send_failed);
                }

                @Override
                public void done() {

                }
            });


        }
    }

    /**
     * Uploads the file at the given path if it exists; on status 1 the returned video path is
     * passed to uploadText.
     */
    private void uploadVideo(String uri){
        Log.e("[ZOZO]", "上传视屏");
        Log.e("[ZOZO]", "FILEPATH"+uri);

        File outputFile = new File(uri);
        Log.e("[ZOZO]", "outputFile" + outputFile);
        if (outputFile != null && outputFile.exists()) {
            showProgressBar(true);

            String path = outputFile.getAbsolutePath();
            Log.e("[ZOZO]", "path" + path);
            HashMap<String, Object> param = new HashMap<>();
            param.put("file", "upfile");
            param.put("globalkey", Login.instance().globalkey);
            param.put("session", Login.instance().websession);

            Log.e("[ZOZO]", "PARAM:" + param.keySet());


            WebMgr.instance().request_Videoup(param, path, new WebMgrCompletion() {
                @Override
                public void parseJson(JSONObject jObj, int code) {
                    if (code == 0) {
                        int status = jObj.optInt("status");
                        if (status == 1) {

                            String imagePath = jObj.optString("data");
                            Log.e("[ZOZO]", " 视屏photoData.serviceUri"  + imagePath);
                            uploadText(imagePath);
                        }
                    }
                    showProgressBar(false);
                    showMiddleToast(R.string.tweet_send_failed);
                }

                @Override
                public void done() {

                }
            });

        }
    }
    /**
     * Builds and sends the post: emoji in the body are converted by EmojiMapUtil.unicode2emoji,
     * then links by Helper.url2md.
     */
    void uploadText(String imagePath) {
        final String content = Helper.url2md(EmojiMapUtil.unicode2emoji(message.getText().toString()));

        StringBuffer urls = new StringBuffer();
        // With a video path, url holds that path followed by the first photo path; otherwise it is
        // the photo paths joined by commas, e.g. a, b, c gives "a,b,c".
        if (!imagePath.isEmpty()){
            urls.append(imagePath);
            urls.append("," + picList.get(0));
        }else {
            for (int i = 0; i < picList.size(); i++) {
                if (i == 0) {
                    urls.append(picList.get(i));
                } else {
                    urls.append("," + picList.get(i));
                }
            }
        }
        String title = titleEt.getText().toString();

        // picList is emptied once joined, so a later send starts with no stale paths.
        picList.clear();
        String model = Build.MODEL;

        String type = "crediscuz";
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", type);
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("content", content);
        param.put("url", urls.toString());
        param.put("latitude", latitude2);
        param.put("longitude", longitude2);
        param.put("phone", model);
        param.put("roomid", roomId);
        param.put("mode", mode);
        // readmode and fgks are added only when the visibility screen set them.
        if (readmode != 0){
            param.put("readmode",readmode);
        }
        if (gks != null){
            param.put("fgks",gks);
        }
        param.put("visible",visible);
        param.put("title" , title);
        String palace = palacetextview.getText().toString();
        // locahost carries the chosen place's title, or an empty string when no place was chosen.
        if (palace.isEmpty()){
            param.put("locahost","");
        }else {
            param.put("locahost",palace);
        }

        Log.e("[ZOZO]", "发布动态params:" + param.keySet());
        WebMgr.instance().request_RoomDiscu(param, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jObj, int code) {
                // The progress bar is hidden as soon as any response arrives, whatever its result.
                showProgressBar(false);

                if (code == 0) {
                    Log.e("[ZOZO]", "发布动态:" + jObj);
                    int status = jObj.optInt("status");
                    if (status == 1) {
                        // On success the returned post is parsed and put into the launching intent
                        // as DATA with ACTION 1, and that intent is returned with RESULT_OK.
                        JSONObject data = jObj.optJSONObject("data");
                        if (data != null) {
                            Post post = new Post();
                            post.fromJson(data);

                        intent.putExtra("ACTION", 1);
                        intent.putExtra("DATA", post);
                        setResult(RESULT_OK, intent);

                        showMiddleToast(R.string.tweet_send_ok);
                        finishWithoutSave();
                        finish();

                            return;
                        }
                    }
                }

                showMiddleToast(R.string.tweet_send_failed);

            }

            @Override
            public void done() {

            }
        });

    }


    @Override
    public void QueryCurrentLocationCompletion(LatLng location, String prov, String distribution, boolean finished) {
        // Coordinates are taken only from a finished location fix; picking a place later replaces
        // them.
        if (finished) {
            latitude2 = location.latitude;
            longitude2 = location.longitude;
        }
    }

    @Override
    public void sendTweetClicked(Post post) {

    }

    /**
     * One attached photo: uri is the local scaled file, serviceUri stays empty until its upload
     * succeeds, and mImageinfo is handed back to the picker as already picked.
     */
    private static class TweetPhotoData {
        Uri uri = Uri.parse("");
        String serviceUri = "";
        ImageInfo mImageinfo;

        /**
         * Rebuilds a photo from its serializable form by parsing the stored URI string again.
         */
        public TweetPhotoData(TweetPhotoDataSerializable data) {
            uri = Uri.parse(data.uriString);
            serviceUri = data.serviceUri;
            mImageinfo = data.mImageInfo;
        }

        public TweetPhotoData(File file, ImageInfo imageinfo) {
            uri = Uri.fromFile(file);
            mImageinfo = imageinfo;
        }
    }

    /**
     * Serializable snapshot of the body text and photos; each photo is converted to
     * TweetPhotoDataSerializable, which stores the URI as a string because Uri is not
     * Serializable.
     */
    public static class TweetDraft implements Serializable {
        private String input = "";
        private ArrayList<TweetPhotoDataSerializable> photos = new ArrayList<>();

        public TweetDraft() {
        }

        /**
         * A fresh list is built, so later changes to the given photo list do not alter the
         * snapshot.
         */
        public TweetDraft(String text, ArrayList<TweetPhotoData> photo) {
            input = text;
            photos = new ArrayList<>();
            for (TweetPhotoData data : photo) {
                photos.add(new TweetPhotoDataSerializable(data));
            }
        }

        /**
         * A draft counts as empty only when both the text and the photo list are empty.
         */
        public boolean isEmpty() {
            return input.isEmpty() && photos.isEmpty();
        }

        public String getInput() {
            return input;
        }

        /**
         * Returns new TweetPhotoData objects each time, rebuilt from the stored strings.
         */
        public ArrayList<TweetPhotoData> getPhotos() {
            ArrayList<TweetPhotoData> data = new ArrayList<>();
            for (TweetPhotoDataSerializable s : photos) {
                data.add(new TweetPhotoData(s));
            }

            return data;
        }
    }

    /**
     * Holds a photo's URI as a string plus its server URI and picker info, so the draft can be
     * serialized.
     */
    public static class TweetPhotoDataSerializable implements Serializable {
        String uriString = "";
        String serviceUri = "";
        ImageInfo mImageInfo;

        public TweetPhotoDataSerializable(TweetPhotoData data) {
            uriString = data.uri.toString();
            serviceUri = data.serviceUri;
            mImageInfo = data.mImageinfo;
        }

    }
}
