/*
 * Composes a post for a room (text, up to nine photos, a video path, a location, an audience
 * choice, an optional red packet) and sends it. Pressing send runs a chain: sendTweet resets each
 * photo's upload state, then uploadTweet uploads the first photo that has no serviceUri. The
 * upload callback posts uploadTweet again until every photo is done, and then the final request is
 * picked by mode: 21 for the red packet, 2 for the video, anything else for a text post. Photos
 * (mData), uploaded names (picList), mode, coordinates and the location strings are fields that
 * these steps share. updateAddButton keeps the send menu item enabled only while there is text, a
 * photo or a red packet.
 */
package com.pelmevex.zozo.activity.room;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.external.videorecorder.activity.FFmpegPreviewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.ImagePagerActivity;
import com.pelmevex.zozo.activity.SearchQureyLocationSendTweetActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.PhotoOperate;
import com.pelmevex.zozo.common.enter.SimpleTextWatcher;
import com.pelmevex.zozo.common.photopick.ImageInfo;
import com.pelmevex.zozo.common.photopick.PhotoPickActivity;
import com.pelmevex.zozo.dialog.InputTitleDialog;
import com.pelmevex.zozo.event.MsgMgrEvent;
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
import com.pelmevex.zozo.model.Redbag;
import com.pelmevex.zozo.support.EmojiMapUtil;
import com.pelmevex.zozo.view.emoji.EmojiconEditText;
import com.pelmevex.zozo.view.layout.EnterEmojiLayout;
import com.pelmevex.zozo.view.layout.EnterLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The location listener interface feeds the device position into latitude2 and longitude2, and the
 * emoji interface hands the shared EnterEmojiLayout to EmojiFragment.
 */
public class C11_TweetSendActivity extends BaseActivity implements
		EmojiFragment.IntfEnterEmojiLayout, QueryLocationListener,
		SendRooomTweetListener {
	String TAG = C11_TweetSendActivity.class.getSimpleName();
	private long roomId;
	String mIntentExtraString = null;
	EnterEmojiLayout mEnterLayout;
	ImageSize mSize;
	private GridView gridView;
	private boolean mFirstFocus = true;
	private LinearLayout comaravideoli;
	private ImageView titleDt;
	private EditText titleEt;
	private RelativeLayout placelayout;
	 /**
	  * Sync flags, sent as gchang and pyquan (1 or 0) by uploadText; onCreate sets them from
	  * pubmode and the sync toggle can change them.
	  */
	 private boolean issyncgc;
	 private boolean issyncpyq;
	// 发布模式：0 发动态广场，2 发朋友圈
	private int pubmode;
	private MenuItem mMenuAdd;
	private TextView palacetextview;
	/**
	 * Start at 0.0, are set by the location callback, and are overwritten when a place is picked;
	 * both request builders send them as latitude and longitude.
	 */
	private double latitude2;
	/**
	 * Audience key from TweetWhoSeeActivity; uploadText sends it as fgks only when it is non-null.
	 */
	private String gks;
	private double longitude2;
	private String disp="";
	private String selCity = null;
	/**
	 * Pixel side of one square grid cell, computed once in onCreate.
	 */
	private int imageWidth;
	PhotoOperate photoOperate = new PhotoOperate(this);
	public static final int RESULT_REQUEST_QEURY_LOCATION = 1000;
	public static final int NONETWORK = 0;
	public static final int RESULT_REQUEST_PICK_PHOTO = 1003;
	public static final int RESULT_REQUEST_IMAGE = 1007;
	/**
	 * Photos in grid order; position i in the grid is mData.get(i), and startPhotoPickActivity
	 * refuses to open the picker once this holds nine entries.
	 */
	ArrayList<TweetPhotoData> mData = new ArrayList<TweetPhotoData>();
	Handler handler = new Handler();
	/**
	 * Server file names collected in upload order during one send; uploadText joins them with
	 * commas.
	 */
	private ArrayList<String> picList = new ArrayList<String>();
	private Uri fileUri;
	private EmojiconEditText comment;
	private RelativeLayout cameraRe;
	ImageView camera_pic;
	EditText message;
	TextView camera_pic_desc;
	private ImageView playIm;
	/**
	 * Post mode sent to the server: 0 by default, 1 after choosing the column option for long
	 * text, 21 for a red packet; uploadTweet sends the video when it is 2, and a deleted video
	 * resets it to 0.
	 */
	private int mode = 0;
	/**
	 * Visibility mode from the audience screen; uploadText omits it while it is 0.
	 */
	private int readmode = 0;
	private RelativeLayout playRe;
	private int visible = 0;
	private String directory = "";
	/**
	 * Local video path, used by the preview screen and by uploadVideo; cleared when the preview
	 * reports a delete.
	 */
	private String videouri = "";
	private boolean flag;
	private String videoscreenshot = "";
	/**
	 * City text from the place picker; a comma in it, or the ';' appended in onActivityResult,
	 * makes both request builders send it as locahost in place of the label text.
	 */
	private String cityname = "";
	/**
	 * Column title entered in the title dialog; uploadText always puts it in the request, even
	 * when it is still null.
	 */
	private String title;
	public static final int RESULT_REQUEST_SEE = 1008;
	public static final int RESULT_REQUEST_VIEEADELETER = 1010;
	private RelativeLayout add_RedPocket;
	/**
	 * Non-null after a new red packet event; from then on send uses the red packet path and the
	 * send item stays enabled.
	 */
	private Redbag redbag = null;
	ImageView redbad_Place;
	/**
	 * greenrobot EventBus calls methods named onEventMainThread on the main thread, so the views
	 * can be touched directly. Types 2 to 5 hide the camera tile, the red packet button and its
	 * hint, and show a placeholder drawable chosen by type; any other type keeps the layout but
	 * still stores the red packet.
	 */
	public void onEventMainThread(MsgMgrEvent event) {
		if(event.event==MsgMgrEvent.MMEvent.MME_NEWREDBAG){
			redbag=(Redbag) event.getParams().get(0);
			if(redbag==null)return;
			switch (redbag.type) {
			case 3:
				cameraRe.setVisibility(View.GONE);
				add_RedPocket.setVisibility(View.GONE);
				camera_pic_desc.setVisibility(View.GONE);
				redbad_Place.setVisibility(View.VISIBLE);
				redbad_Place.setImageResource(R.drawable.pwd_redpocket);
				Log.e("[ZOZO]", "event.bag_Type==3----------------------event.bag_Type==3");
				break;
			case 2:
				cameraRe.setVisibility(View.GONE);
				add_RedPocket.setVisibility(View.GONE);
				camera_pic_desc.setVisibility(View.GONE);
				redbad_Place.setVisibility(View.VISIBLE);
				redbad_Place.setImageResource(R.drawable.common_redbag_send);
				break;
			case 4:
				cameraRe.setVisibility(View.GONE);
				add_RedPocket.setVisibility(View.GONE);
				camera_pic_desc.setVisibility(View.GONE);
				redbad_Place.setVisibility(View.VISIBLE);
				redbad_Place.setImageResource(R.drawable.question_redbag_send);
				break;
			case 5:
				cameraRe.setVisibility(View.GONE);
				add_RedPocket.setVisibility(View.GONE);
				camera_pic_desc.setVisibility(View.GONE);
				redbad_Place.setVisibility(View.VISIBLE);
				redbad_Place.setImageResource(R.drawable.business_redpocket);
				break;

			default:
				break;
			}
			// Needed because the red packet alone is enough to enable send, even with no text or
			// photos.
			updateAddButton();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.e1_1_activity_tweet_send);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		// A missing extra gives room 0, which is still sent as roomid in every request.
		roomId = intent.getLongExtra("roomId", 0);
		pubmode = intent.getIntExtra("pubmode", 0);

		// The fix arrives later through QueryCurrentLocationCompletion; until then the coordinates
		// stay 0.0.
		LocationMgr.instance().startLocation(this);
		gridView = (GridView) findViewById(R.id.gridView);
		titleDt = (ImageView) findViewById(R.id.titledeleter);
		titleEt = (EditText) findViewById(R.id.edittitle);
		placelayout = (RelativeLayout) findViewById(R.id.b11_creatclockmen_relativelayout3);
		palacetextview = (TextView) findViewById(R.id.b11_creatclockmen_textview);
		comaravideoli = (LinearLayout) findViewById(R.id.comaravideoli);
		View pop_Photo=findViewById(R.id.popPhoto);
		cameraRe = (RelativeLayout) findViewById(R.id.cameraRe);
		camera_pic = (ImageView) findViewById(R.id.camera_pic);
		camera_pic_desc = (TextView) findViewById(R.id.want_to_hide_pwd_text);
		playIm = (ImageView) findViewById(R.id.videoIm);
		playRe = (RelativeLayout) findViewById(R.id.playRe);
		add_RedPocket = (RelativeLayout) findViewById(R.id.add_RedPocket);
		redbad_Place = (ImageView) findViewById(R.id.redpag_place);
		View sycpublayout = findViewById(R.id.syncpublayout);
		TextView sycnpubtext = (TextView) findViewById(R.id.syncpub);
		ToggleButton synbtn = (ToggleButton) findViewById(R.id.btn_switch_syncpub);
		// Unchecked at start, so the second target stays off unless the user turns it on.
		synbtn.setChecked(false);
		EventBus.getDefault().register(this);
		
		setTitle("发布动态");

		// Mode 0 always posts to the square and mode 2 always posts to the friend circle. Any
		// other mode clears both flags and hides the sync row, so gchang and pyquan are both sent
		// as 0.
		if (pubmode == 0) {
			issyncgc = true;
		} else {
			issyncgc = false;
		}
		if (pubmode == 2) {
			issyncpyq = true;
		} else {
			issyncpyq = false;
		}
		if (pubmode == 0) {
			sycnpubtext.setText("同步发布到朋友圈");
			// In mode 0 the toggle adds or removes the friend circle; in mode 2 it adds or removes
			// the square.
			synbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					issyncpyq = arg1;
				}
			});
		} else if (pubmode == 2) {
			sycnpubtext.setText("同步发布到动态广场");
			synbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					issyncgc = arg1;
				}
			});
		} else {
			sycpublayout.setVisibility(View.GONE);
		}
		// Screen width in dp minus two 24 dp margins, converted to pixels and split into four
		// columns. For example, a 360 dp screen gives 312 dp; if dpToPx maps that to 624 px, each
		// cell is 156 px.
		imageWidth = Global.dpToPx(ZozoApp.sWidthDp - 24 - 24) / 4;

		// Target decode size passed to ImageLoader, so thumbnails load near cell size and not at
		// full resolution.
		mSize = new ImageSize(imageWidth, imageWidth);

		mEnterLayout = new EnterEmojiLayout(this, null);
		// message is the layout's own content view, so later reads of message and
		// mEnterLayout.content refer to the same field.
		message = mEnterLayout.content;
		if (mIntentExtraString != null) {
			message.setText(mIntentExtraString);
		}

		// The adapter is a field initializer, so it already exists when onCreate reaches this
		// line.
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
				Intent intent = new Intent(C11_TweetSendActivity.this, FFmpegPreviewActivity.class);
				intent.putExtra("path", videouri);
				startActivityForResult(intent, RESULT_REQUEST_VIEEADELETER);
			}
		});
		add_RedPocket.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("[ZOZO]", "开始发红包了");
				Intent intent = new Intent(C11_TweetSendActivity.this, PrepareRedPocketActivity.class);
				startActivity(intent);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last cell (index mData.size()) is the add tile. Any other cell opens the
				// pager with every photo URI in grid order; the pager can delete photos and
				// reports them under RESULT_REQUEST_IMAGE.
				if (position == mData.size()) {
					photo();
				} else {
					Intent intent = new Intent(C11_TweetSendActivity.this, ImagePagerActivity.class);

					ArrayList<String> mArrayUri = new ArrayList<String>();
					for (TweetPhotoData item : mData) {
						mArrayUri.add(item.uri.toString());
					}
					intent.putExtra("mArrayUri", mArrayUri);
					intent.putExtra("mPagerPosition", position);
					intent.putExtra("needEdit", true);
					startActivityForResult(intent, RESULT_REQUEST_IMAGE);
				}
			}
		});
		// Hides the soft keyboard on any touch of the grid; returning false lets the grid still
		// handle the tap as an item click.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				Global.popSoftkeyboard(C11_TweetSendActivity.this, mEnterLayout.content, false);

				return false;
			}
		});
		// Who may see the post: TweetWhoSeeActivity answers RESULT_REQUEST_SEE with mode and globakey.
		findViewById(R.id.whoseeRe).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(C11_TweetSendActivity.this, TweetWhoSeeActivity.class);
				startActivityForResult(intent, RESULT_REQUEST_SEE);
			}
		});
		placelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StateMgr manageNetWorkState = StateMgr.instance(C11_TweetSendActivity.this);
				// A network type of NONETWORK (0) shows an info dialog in which both buttons just
				// dismiss it; otherwise the place search opens with a distance of 500 and a flag
				// telling it the map cannot move.
				if (manageNetWorkState.getNetWorkType(C11_TweetSendActivity.this) == NONETWORK) {
					showDialog("", "网络不可用", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelAlertDialog();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelAlertDialog();
						}
					}, "知道了", "");
				} else {
					Intent intent=new Intent(C11_TweetSendActivity.this,SearchQureyLocationSendTweetActivity.class);
					intent.putExtra("cannotmovable", true);
					intent.putExtra("seachdistance", 500);
					startActivityForResult(intent, RESULT_REQUEST_QEURY_LOCATION);
				}

			}
		});
		// Re-evaluates the send item on every edit, so clearing the text disables send when there
		// are no photos or red packet.
		message.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				updateAddButton();

			}
		});
		mEnterLayout.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEnterLayout.popKeyboard();
			}
		});

		// mFirstFocus limits the automatic keyboard popup to the first time the field gains focus.
		mEnterLayout.content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (mFirstFocus && hasFocus) {
					mFirstFocus = false;
					mEnterLayout.popKeyboard();
				}
			}
		});
		titleEt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEnterLayout.setInputStyle(8, 8);
				// Returns false so the title field still receives the touch and takes focus.
				return false;
			}
		});
		// 标题输入监听
		titleEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().isEmpty()) {
					titleDt.setVisibility(View.GONE);
				} else {
					titleDt.setVisibility(View.VISIBLE);
				}
				findViewById(R.id.titledeleter_label).setVisibility(titleDt.getVisibility());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only warns; the text is not cut, and the title field's value is not read by the
				// send code.
				if (titleEt.getText().toString().length() > 35) {
					showMiddleToast("只能输入35以内的字数");
				}
			}
		});
		titleDt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				titleEt.setText("");
			}
		});
		pop_Photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photo();

			}
		});

		// Pops the keyboard 500 ms after creation; the isFinishing check skips it if the activity
		// is already closing.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (isFinishing()) {
					return;
				}
				mEnterLayout.popKeyboard();
			}
		}, 500);
		titleEt.requestFocus();
		// The flag is written before the hint dialog is shown, so the first-use hint appears once
		// for as long as the tweetconfig preferences are kept.
		SharedPreferences sharedPreferences = getSharedPreferences("tweetconfig", MODE_PRIVATE);
		boolean showalert = sharedPreferences.getBoolean("showalert", false);
		if (!showalert) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("showalert", true);
			editor.commit();
			showDialog_AL(getString(R.string.dlg_title_hint), getString(R.string.tweet_first_hint), null, null, "知道了", "");
		}

	}

	/**
	 * Grid adapter with one cell per photo plus a trailing add tile; getItem is unused by the
	 * shown listeners and returns null.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		class ViewHolder {
			public ImageView image;
			public String uri = "";
		}

		// Every holder ever created. An image load finishes asynchronously, so its callback scans
		// all holders for the one whose uri still matches, and a recycled holder that now shows
		// another photo is skipped.
		ArrayList<ViewHolder> holderList = new ArrayList<ViewHolder>();

		@Override
		public int getCount() {

			return mData.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				holder.image = (ImageView) mInflater.inflate(R.layout.image_make_tweet, parent, false);
				holderList.add(holder);
				holder.image.setTag(holder);

				// Forces each cell to a square of imageWidth pixels whatever size the layout file
				// declares.
				android.view.ViewGroup.LayoutParams params = holder.image.getLayoutParams();
				params.width = imageWidth;
				params.height = imageWidth;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == getCount() - 1) {
				// A count of 10 means nine photos. The add tile is then made INVISIBLE, which keeps
				// its grid cell but hides and blanks it.
				if (getCount() == 10) {
					holder.image.setVisibility(View.INVISIBLE);
				} else {
					holder.image.setVisibility(View.VISIBLE);
					holder.image.setImageResource(R.drawable.make_tweet_add);

					// Clearing uri stops a pending load for a former photo from drawing into the
					// add tile.
					holder.uri = "";
				}
			} else {
				// Visibility is reset because a recycled add tile may have been made INVISIBLE
				// earlier.
				holder.image.setVisibility(View.VISIBLE);
				TweetPhotoData photoData = mData.get(position);
				Uri uri = photoData.uri;
				Log.e(TAG, "photoDataUri" + photoData.uri);
				// The holder's uri must be set before loadImage, since the completion callback
				// matches on it.
				holder.uri = uri.toString();
				Log.e(TAG, "holderUri" + uri.toString());
				ImageLoader.getInstance().loadImage(uri.toString(), mSize, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						for (ViewHolder h : holderList) {
							if (h.uri.equals(imageUri)) {
								h.image.setImageBitmap(loadedImage);
							}
						}
					}
				});
			}

			return holder.image;
		}
	};

	@Override
	protected void onStop() {
		new TweetDraft(mEnterLayout.getContent(), mData);
		mEnterLayout.closeEnterPanel();

		super.onStop();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Each branch handles one request code; whatever branch runs, updateAddButton re-checks
		// the send item at the end.
		if (requestCode == RESULT_REQUEST_PICK_PHOTO) {
			if (resultCode == RESULT_OK) {
				try {
					// The picker was given the current picks, and its result is the whole
					// selection, so mData is rebuilt from scratch. Each photo is scaled by
					// photoOperate.scal into a file. If scaling throws, the photos added before
					// the failure are kept and the rest are dropped.
					mData.clear();
					final ArrayList<ImageInfo> picked = (ArrayList<ImageInfo>) data.getSerializableExtra("data");
					for (ImageInfo item : picked) {
						Uri uri;
						uri = Uri.parse(item.path);
						Log.e("[ZOZO]", "ITEM.PATH" + item.path);
						File file = photoOperate.scal(uri);
						TweetPhotoData photoData = new TweetPhotoData(file, item);
						mData.add(photoData);
					}
				} catch (Exception e) {
					showMiddleToast("缩放图片失败");
					Global.errorLog(e);
				}
				adapter.notifyDataSetChanged();
				// With at least one photo the camera and video row gives way to the grid; with
				// none the row comes back.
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
				cityname=data.getStringExtra("city");
				// A picked place carries its own coordinates, which replace the device fix for the
				// upload.
				PoiItem item=data.getParcelableExtra("location");
				if(item!=null){
					LatLonPoint lonPoint=item.getLatLonPoint();
					longitude2=lonPoint.getLongitude();
					latitude2=lonPoint.getLatitude();
					String prov=item.getProvinceName();
					String city=item.getCityName();
					String district=item.getAdName();
					Log.d("[ZOZO]", "发布界面返回数据"+item.getProvinceName()+" "+item.getCityName()+" "+item.getAdName()+" "+item.getTitle());
					disp = prov + " " + city;
					AddressMgr mgr = AddressMgr.instance(this);
					// The four names are the municipalities. Any other city looks up its district
					// through AddressMgr, and the place title is turned into a label.
					if (!"北京市".equals(item.getCityName()) && !"天津市".equals(item.getCityName()) && !"上海市".equals(item.getCityName()) && !"重庆市".equals(item.getCityName())) {
						Integer lid = mgr.getLid(prov, city);
						List<AddressMgr.CityMapIndex> distsFind = mgr.mapDistrict.get(lid);
						AddressMgr.CityMapIndex district2 = new AddressMgr.CityMapIndex();
						for (AddressMgr.CityMapIndex distTmp : distsFind) {
							if (distTmp.district.equals(district)) {
								district2 = distTmp;
								break;
							}
						}
						if (district2.district != null && district2.district.length() > 0) {
							disp = disp + " " + district2.district;
						}
						selCity = city;
						String newValue="";
						String area=item.getTitle();
						// Label rules, using province P, city C and title T. If T contains
						// neither, the label is "P CT". If T contains C but not P, it is "P T". If
						// T contains P but not C, P is removed from T and the label is "P C" plus
						// the rest. If T contains both, newValue stays empty and the label is
						// blank.
						if(!area.contains(prov)&&!area.contains(city)){
							newValue=prov+" "+city+area;
						}
						if(area.contains(city)&&!area.contains(prov)){
							newValue=prov+" "+area;
						}
						
						if(area.contains(prov)&&!area.contains(city)){
							area = area.replace(prov, "");
							newValue=prov+" "+city+area;
						}
						palacetextview.setText(newValue);
					} else {
						// 直辖市：按省名与区名查找
						Set<String> mKeys = mgr.mapProv.keySet();
						AddressMgr.CityMapIndex cityMapIndex = new AddressMgr.CityMapIndex();

						for (String key : mKeys) {
							List<AddressMgr.CityMapIndex> provs;
							provs = mgr.mapProv.get(key);
							for (AddressMgr.CityMapIndex cty : provs) {

								if (cty.prov.equals(city) && cty.city.equals(district)) {
									disp = city + " " + district;
									cityMapIndex = cty;
									break;
								}
							}

						}


						Integer lid = cityMapIndex.lid;
						List<AddressMgr.CityMapIndex> distsFind = mgr.mapDistrict.get(lid);
						AddressMgr.CityMapIndex district2 = new AddressMgr.CityMapIndex();
						if (distsFind != null) {
							Integer index = distsFind.size();
						}

						selCity = city;

						String area=item.getTitle();
						// For example, city C and title "X Road" give "CX Road"; a title that
						// already contains C gives an empty label.
						String newValue = !area.contains(city) ? city + area : "";

						palacetextview.setText(newValue);
					}
				}else{
					// Without a place, only the city text is used. For "A,B" the label shows "A"
					// and locahost later sends "A,B". For "A" the label shows "A" and cityname
					// becomes "A;", which locahost then sends.
					if(cityname.isEmpty()){
						palacetextview.setText("");
					}else{
						if (cityname.contains(",")) {
							String name[] = cityname.split(",");
							palacetextview.setText(name[0]);
						} else {
							palacetextview.setText(cityname);
							cityname=cityname+";";
						}
					}
				}
			}

		} else if (requestCode == RESULT_REQUEST_IMAGE) {
			if (resultCode == RESULT_OK) {
				// The pager returns the URI strings the user deleted; each one is removed from
				// mData by string comparison.
				ArrayList<String> delUrls = data.getStringArrayListExtra("mDelUrls");
				for (String url : delUrls) {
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
		} else if (requestCode == RESULT_REQUEST_SEE) {
			if (resultCode == RESULT_OK) {
				// Stored as returned; readmode and gks are only used when uploadText builds its
				// request.
				gks = data.getStringExtra("globakey");
				readmode = data.getIntExtra("mode", 0);
			}
		} else if (requestCode == RESULT_REQUEST_VIEEADELETER) {
			// The preview reports a deleted video. All video fields are cleared, mode goes back to
			// 0, and the photos are dropped too.
			if (resultCode == RESULT_OK) {// 要删除视频需要处理
				directory = "";
				videouri = "";
				videoscreenshot = "";
				comaravideoli.setVisibility(View.VISIBLE);
				playRe.setVisibility(View.GONE);
				mode = 0;
				Log.e("[ZOZO]", "MODE变为0了");
				mData.clear();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
		updateAddButton();

	}

	@Override
	public void onBackPressed() {
		// getCount() <= 1 means only the add tile, so there are no photos. With no text and no
		// photos the activity closes without asking; otherwise the user must confirm.
		if (message.getText().toString().isEmpty() && adapter.getCount() <= 1) {
			finish();
		} else {
			showDialog("提示", "您有未发布的动态，确定退出", new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					C11_TweetSendActivity.super.cancelAlertDialog();
					finish();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					C11_TweetSendActivity.super.cancelAlertDialog();
					cancelAlertDialog();
				}
			}, "放弃发布", "继续编辑");

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tweet_add, menu);
		// Until this runs mMenuAdd is null and enableSendButton does nothing, so the state is
		// applied here once the item exists.
		mMenuAdd = menu.findItem(R.id.action_add);

		updateAddButton();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			onBackPressed();

			return true;
		case R.id.action_add:
			// The red packet path sets mode 21 and skips the account status and length checks that
			// ordinary posts go through.
			if(redbag!=null){//发红包命令
				Log.e("[ZOZO]", "走发红包上传网络方法");
				mode=21;
				sendTweet();
			}else{//普通动态
				int status=Login.instance().curLoginUser.status;
				Log.e("[ZOZO]", "STATUS"+status);
				// An account status of 2 blocks ordinary posts with a toast, and nothing is
				// uploaded.
				if(status==2){
					showMiddleToast("您暂时不能发布动态了");
					return true;
				}
				String length = message.getText().toString();
				Log.e("[ZOZO]", "LENGTH"+length.length());
				// Over 280 characters the user chooses. The column option sets mode 1 and opens
				// the title dialog, which calls sendTweet after a valid title; the other option
				// sends as a normal post with mode unchanged.
				if (length.length() > 280) {
					showDialog("", "您的内容超过出280个字，是否发布为专栏文章？", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mode = 1;
							showCustomizeDialog();
							cancelAlertDialog();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendTweet();
							cancelAlertDialog();
						}
					}, "发布为专栏", "发布为动态");
				} else {
					sendTweet();
				}
				
			}

			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void updateAddButton() {
		// Global.isEmptyContainSpace decides on the text; any photo or a stored red packet also
		// counts as content.
		boolean hasContent = !Global.isEmptyContainSpace(message) || mData.size() > 0||redbag!=null;
		enableSendButton(hasContent);
	}

	private void enableSendButton(boolean isEnable) {
		// Can be called before the options menu is created; the missing item is then left alone.
		if (mMenuAdd == null) {
			return;
		}
		if (isEnable) {
			mMenuAdd.setEnabled(true);
		} else {
			mMenuAdd.setEnabled(false);
		}
	}

	@Override
	public EnterLayout getEnterLayout() {
		return mEnterLayout;
	}

	/* 添加照片 */
	public void photo() {

		// From API 23 both storage read and camera must be granted at runtime. If either is
		// missing, a rationale dialog is shown when the platform asks for one; otherwise both are
		// requested directly with code 100. Older versions grant them at install, so the picker
		// opens at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(C11_TweetSendActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(C11_TweetSendActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				// 具备了权限
				startPhotoPickActivity();
			} else {
				// 第1次请求权限时，用户拒绝了，下一次：shouldShowRequestPermissionRationale()返回true
				// 弹窗需要解释为何需要该权限，再次请求授权
				if (ActivityCompat.shouldShowRequestPermissionRationale(C11_TweetSendActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
						|| ActivityCompat.shouldShowRequestPermissionRationale(C11_TweetSendActivity.this, Manifest.permission.CAMERA)) {// 用户曾拒绝过这个权限了，告知用户为何你要这个权限
					showDialog("权限提示", "使用相机需要获取访问权限，现在开启？", new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							C11_TweetSendActivity.super.cancelAlertDialog();

							// 再次请求权限
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								ActivityCompat.requestPermissions(C11_TweetSendActivity.this,
										new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA }, 100);
							}
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							C11_TweetSendActivity.super.cancelAlertDialog();
						}
					}, "确定", "取消");

				} else {
					// 第一次请求权限
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						ActivityCompat.requestPermissions(C11_TweetSendActivity.this,
								new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA }, 100);
					}
				}
			}
		} else {
			// 6.0版本以下
			startPhotoPickActivity();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Request code 100 matches both requestPermissions calls. Both results, storage and camera,
		// must be granted before photo() is called again.
		if (requestCode == 100) {
			if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {// 有权限
				photo();
			} else {
				showMiddleToast("添加照片需要开启读取文件、照相机的权限");
			}

		}
	}

	private void startPhotoPickActivity() {
		// With nine photos already the picker is not opened. EXTRA_MAX is the overall cap of 9,
		// not the remaining count. The current picks travel in EXTRA_PICKED, and the result
		// replaces mData.
		int maxcount = 9 - mData.size();
		if (maxcount <= 0) {
			showButtomToast(String.format("最多能添加%d张图片", 9));
			return;
		}
		Intent intent = new Intent(this, PhotoPickActivity.class);
		intent.putExtra("EXTRA_MAX", 9);

		ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
		for (TweetPhotoData p : mData) {
			images.add(p.mImageinfo);
		}
		intent.putExtra("EXTRA_PICKED", images);
		startActivityForResult(intent, RESULT_REQUEST_PICK_PHOTO);
	}

	/**
	 * Clears the text and photos before finishing; both success paths end here after setting the
	 * result.
	 */
	private void finishWithoutSave() {
		mEnterLayout.clearContent();
		mData.clear();
		finish();

	}

	/**
	 * Resetting every serviceUri and clearing picList makes each send start over, so a retry after
	 * a failure uploads every photo again and does not repeat names from the earlier attempt.
	 */
	private void sendTweet() {
		showProgressBar(true, this.getString(R.string.tweet_sending));
		picList.clear();
		for (TweetPhotoData p : mData) {
			p.serviceUri = "";
		}
		uploadTweet();
	}

	/**
	 * Each call uploads at most one photo and returns; the upload callback calls this again. With
	 * three photos the calls upload index 0, then 1, then 2, and the fourth call finds none
	 * pending and moves on to the final request.
	 */
	private void uploadTweet() {
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).serviceUri.isEmpty()) {
				uploadImage(mData.get(i), i);
				return;
			}
		}
		if (mode == 21) {// 开始发红包了
			upLoadRedBag();
		} else if (mode == 2) {
			Log.e(TAG, "videouri++++++++++++++++++++++++++++++++++++++++++++++++++++++++++" + videouri);
			uploadVideo(videouri);
		} else {
			uploadText("");
		}

	}

	// 上传红包
	private void upLoadRedBag() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "sendredbag");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("way", "0");
		params.put("mode", redbag.type);
		params.put("friendgk", "");
		// The red packet ends one day after sending: the current Unix seconds plus 86400.
		long endtime = System.currentTimeMillis() / 1000 + 1 * 24 * 60 * 60;
		params.put("endtime", String.valueOf(endtime));
		params.put("money", redbag.money);
		params.put("maxpeople",redbag.maxpeople);
		params.put("moneytype",redbag.moneytype);
		params.put("blessing", redbag.blessing);
		params.put("extext", redbag.extext);
		params.put("extext2", redbag.extext2);
		params.put("password", redbag.pwd_J);
		params.put("content", message.getText().toString());
		params.put("latitude", latitude2);
		params.put("longitude", longitude2);
		params.put("locahost", "");
		params.put("roomid", roomId);
		params.put("visible", "0");
		params.put("readmode", "1");
		params.put("fgks", "");
		// Same locahost rule as uploadText: empty when the label is empty, otherwise cityname when
		// it holds ',' or ';', else the label text.
		String locationText = palacetextview.getText().toString();
		if (locationText.isEmpty()) {
			params.put("locahost", "");
		} else {
			if (cityname.contains(",")) {
				params.put("locahost", cityname);
			} else{
				if( cityname.contains(";")){
					params.put("locahost", cityname);
				}else{
					params.put("locahost", locationText);
				}
				
			}

		}
		Log.e("[ZOZO]", "upLoadRedBag params = " + params.keySet());
		WebMgr.instance().request_Redbag(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jsonObject, int errorCode) {
				showProgressBar(false);
				// errorCode 0 means a reply arrived. A status of 1 is success and closes the
				// activity with RESULT_OK. The other statuses map to specific toasts, and any
				// status not listed gets the generic red packet failure message.
				if (errorCode == 0) {
					Log.e(TAG, "上传红包upLoadRedBag json = " + jsonObject.toString());
					int status = jsonObject.optInt("status");
					if(status ==1){
						Log.e(TAG,"发红包时，红包的文字中带有敏感词的status是:"+status);
						jsonObject.optString("data");
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						showMiddleToast("红包发送成功");
						finishWithoutSave();
					}else{
						if(status==WebConst.Error_sensitive_words){
							showMiddleToast("您的内容包含敏感词汇");
						}else if(status==200){
							Toast.makeText(C11_TweetSendActivity.this, R.string.redbag_send_failed, Toast.LENGTH_SHORT).show();
						}else if(status==513){
							showMiddleToast(R.string.redbag_notset_password);
						}else{
							showMiddleToast(R.string.redbag_send_failed);
						}
					}
				} else {
					showMiddleToast(R.string.tweet_send_failed);
				}
			}

			@Override
			public void done() {

			}
		});
	}

	private void uploadImage(final TweetPhotoData photoData, final int index) {
		Log.e(TAG, "TweetPhotoData" + photoData.toString());
		showProgressBar(true);
		File file = null;
		// inJustDecodeBounds reads only the image header, so width and height are known without
		// decoding the pixels; both go to the server with the file.
		String path = Global.getPath(this, photoData.uri);
		file = new File(path);
		// If the file at the resolved path is missing, the progress bar is hidden, a failure toast
		// is shown and the send chain stops.
		if (file == null || !file.exists()) {
			showProgressBar(false);
			showMiddleToast(R.string.tweet_send_failed);
			return;
		}
		showProgressBar(true);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int height = options.outHeight;
		int width = options.outWidth;
		String imagePath = file.getAbsolutePath();
		Log.e("[ZOZO]", "图片path" + imagePath);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("file", "upfile");
		// index is the photo's position in mData, so the server sees the upload order.
		param.put("index", index);
		param.put("roomid", roomId);
		param.put("width", width);
		param.put("height", height);
		param.put("globalkey", Login.instance().globalkey);
		param.put("session", Login.instance().websession);
		Log.e("[ZOZO]", "PARAM:" + param.keySet());
		WebMgr.instance().request_Uproompic(param, imagePath, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject jsonObject, int errorCode) {
				if (errorCode == 0) {
					int status = jsonObject.optInt("status");
					// Success requires status 1 and a non-empty file name. The name is stored for
					// the url parameter, and serviceUri is set to a markdown image link, which
					// also marks the photo as done. The next step is posted to the handler so it
					// runs on the main thread. Any other outcome hides the progress bar and ends
					// the chain with a failure toast.
					if (status == 1) {
						String imagePath = jsonObject.optString("data");
						Log.e("[ZOZO]", "imagePath" + imagePath);
						picList.add(imagePath);
						if (imagePath != null && imagePath.length() > 0) {
							String fullPath = String.format("%s%s%s", "http://www.forum-host.example/", "data/attachment/forum/", imagePath);
							photoData.serviceUri = String.format(" ![图片](%s) ", fullPath);
							Log.e("[ZOZO]", " photoData.serviceUri" + photoData.serviceUri);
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
				showProgressBar(false);
				showMiddleToast(R.string.tweet_send_failed);
			}

			@Override
			public void done() {
			}
		});

	}

	/**
	 * After a successful upload the server's path for the video is passed to uploadText, which
	 * sends it as the first entry of the url parameter.
	 */
	private void uploadVideo(String videoPath) {
		File file = null;
		file = new File(videoPath);
		if (file == null || !file.exists()) {
			return;
		}
		showProgressBar(true);

		String path = file.getAbsolutePath();

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("file", "upfile");
		param.put("globalkey", Login.instance().globalkey);
		param.put("session", Login.instance().websession);
		Log.e("[ZOZO]", "PARAM:" + param.keySet());
		WebMgr.instance().request_Videoup(param, path, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject jsonObject, int errorCode) {
				if (errorCode == 0) {
					int status = jsonObject.optInt("status");
					if (status == 1) {
						String videoPath = jsonObject.optString("data");
						
						Log.e(TAG, "uploadVideo>>>uploadText:videoPath" + videoPath);

						uploadText(videoPath);
						return;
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

	void uploadText(String videoPath) {
		// The text is converted by EmojiMapUtil.unicode2emoji and then by Helper.url2md before
		// sending.
		String content = EmojiMapUtil.unicode2emoji(message.getText().toString());
		content = Helper.url2md(content);
		StringBuffer sb = new StringBuffer();
		Log.e(TAG, "secondSendVideo :videoPath是：" + videoPath);
		// With a video the url parameter is "video,firstPicture". Otherwise it is the uploaded
		// names joined by commas: ["a","b","c"] gives "a,b,c", and no photos gives an empty
		// string.
		if (!videoPath.isEmpty()) {
			sb.append(videoPath);
			sb.append("," + picList.get(0));
		} else {
			Log.e(TAG, "第二次发布视频点击后picList.size()是：" +picList.size());
			for (int i = 0; i < picList.size(); i++) {
				if (i == 0) {
					sb.append(picList.get(i));
				} else {
					sb.append("," + picList.get(i));
				}
			}
		}

		// Build.MODEL sends the device model name as phone.
		String phone = Build.MODEL;
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("type", "crediscuz");
		param.put("globalkey", Login.instance().globalkey);
		param.put("session", Login.instance().websession);
		param.put("content", content);
		param.put("url", sb.toString());
		param.put("latitude", latitude2);
		param.put("longitude", longitude2);
		param.put("phone", phone);
		param.put("roomid", roomId);
		param.put("mode", mode);
		if (readmode != 0) {
			param.put("readmode", readmode);
		}
		if (gks != null) {
			param.put("fgks", gks);
		}
		param.put("visible", visible);
		param.put("title", title);
		String locationText = palacetextview.getText().toString();
		if (locationText.isEmpty()) {
			param.put("locahost", "");
		} else {
			if (cityname.contains(",")) {
				param.put("locahost", cityname);
			} else{
				if( cityname.contains(";")){
					param.put("locahost", cityname);
				}else{
					param.put("locahost", locationText);
				}
			}
		}
		param.put("gchang", issyncgc ? 1 : 0);
		param.put("pyquan", issyncpyq ? 1 : 0);
		Log.e("[ZOZO]", "发布动态params:" + param.keySet());

		WebMgr.instance().request_RoomDiscu(param, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jsonObject, int errorCode) {
				// The progress bar is hidden before any branch, so it is gone for every outcome.
				showProgressBar(false);
				if (errorCode == 0) {
					Log.e("[ZOZO]", "发布动态:" + jsonObject);
					int status = jsonObject.optInt("status");
					// For rate-limit and ban replies, data holds a number. 342 uses it as minutes
					// between posts, 341 as the daily post limit, and 340 chooses between a
					// speaking ban (2) and a stopped account.
					int timeInter = jsonObject.optInt("data");
					if (status == 1) {
						// On success data is an object, parsed into a Post and returned to the
						// caller with ACTION 1 under DATA.
						JSONObject json = jsonObject.optJSONObject("data");
						Post post = new Post();
						post.fromJson(json);
						Intent intent = new Intent();
						intent.putExtra("ACTION", 1); // 发布
						intent.putExtra("DATA", post);
						setResult(RESULT_OK, intent);
						showMiddleToast(R.string.tweet_send_ok);
						finishWithoutSave();
						return;

					} else {
						if (status == 342) {
							showMiddleToast("欢迎使用本平台，每" + timeInter + "分钟内只能发布一条动态，请稍后再发");
							return;
						} else if (status == 341) {
							showMiddleToast("您每天只能发布" + timeInter + "条动态,您今日已到达上限");
							return;
						} else if (status == 340) {
							if (timeInter == 2) {
								// 代表的是禁言
								int start = jsonObject.optInt("start");
								int end = jsonObject.optInt("end");
								// The ban length in days is the seconds between start and end
								// divided by 86400. For example, start 1000 and end 260200 give
								// 259200 seconds, which is 3 days.
								int forbidenTime = end - start;
								int forbidden = forbidenTime / (24 * 60 * 60);
								showMiddleToast("你已被平台禁言" + forbidden + "天");
								return;
							} else {
								// 停号处理
								showMiddleToast("你已被平台停用");
								return;
							}
						} else if (status == WebConst.Error_sensitive_words) {
							showMiddleToast("您的内容包含敏感词汇");
							return;
						}

					}
				} else {
					showMiddleToast(R.string.tweet_send_failed);
				}
			}

			@Override
			public void done() {
			}
		});
	}

	/**
	 * One photo to post: uri points to the local scaled file, serviceUri stays empty until that
	 * file has been uploaded, and mImageinfo is the picker's entry, returned to the picker so it
	 * can show the selection again.
	 */
	public static class TweetPhotoData {
		public Uri uri = Uri.parse("");
		public String serviceUri = "";
		public ImageInfo mImageinfo;

		public TweetPhotoData(final TweetPhotoDataSerializable other) {
			uri = Uri.parse(other.uriString);
			serviceUri = other.serviceUri;
			mImageinfo = other.mImageInfo;
		}

		public TweetPhotoData(File file, ImageInfo item) {
			uri = Uri.fromFile(file);
			mImageinfo = item;

		}
	}

	/**
	 * Copy of TweetPhotoData that can be serialized; android.net.Uri is not Serializable, so the
	 * URI is kept as its string form and parsed back by the matching TweetPhotoData constructor.
	 */
	public static class TweetPhotoDataSerializable implements Serializable {
		String uriString = "";
		String serviceUri = "";
		ImageInfo mImageInfo;

		public TweetPhotoDataSerializable(final TweetPhotoData other) {
			uriString = other.uri.toString();
			serviceUri = other.serviceUri;
			this.mImageInfo = other.mImageinfo;
		}
	}

	/**
	 * Draft of the text and photos; getPhotos rebuilds fresh TweetPhotoData objects from the
	 * stored copies on every call.
	 */
	public static class TweetDraft implements Serializable {
		private String input = "";
		private ArrayList<TweetPhotoDataSerializable> photos = new ArrayList<C11_TweetSendActivity.TweetPhotoDataSerializable>();

		public TweetDraft() {

		}

		public TweetDraft(final String input, final ArrayList<TweetPhotoData> photos) {
			this.input = input;
			this.photos = new ArrayList<C11_TweetSendActivity.TweetPhotoDataSerializable>();
			for (final TweetPhotoData item : photos) {
				this.photos.add(new TweetPhotoDataSerializable(item));
			}

		}

		/**
		 * Empty only when the text and the photo list are both empty.
		 */
		public boolean isEmpty() {
			return input.isEmpty() && photos.isEmpty();

		}

		public String getInput() {
			return input;

		}

		public ArrayList<TweetPhotoData> getPhotos() {
			final ArrayList<TweetPhotoData> photos = new ArrayList<C11_TweetSendActivity.TweetPhotoData>();
			for (final TweetPhotoDataSerializable item : this.photos) {
				photos.add(new TweetPhotoData(item));
			}

			return photos;

		}

	}

	@Override
	public void QueryCurrentLocationCompletion(LatLng location, String city, String desc, boolean success) {
		// A failed fix leaves the previous coordinates, or 0.0 if none have arrived yet.
		if (success) {
			Log.e("[ZOZO]", String.format("location:(%f,%f) %s", location.latitude, location.longitude, desc));
			latitude2 = location.latitude;
			longitude2 = location.longitude;
		}
	}

	@Override
	public void sendTweetClicked(Post item) {

	}

	/**
	 * Title dialog for column posts, shown centered at full width. mode is already 1 when it
	 * opens. Confirm calls sendTweet only for a non-empty title of at most 15 characters;
	 * otherwise it only shows a toast.
	 */
	private void showCustomizeDialog() {
		final InputTitleDialog dialog = new InputTitleDialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		dialogWindow.setGravity(Gravity.CENTER | Gravity.CENTER);
		// 宽高可以设置具体大小
		p.x = 0;
		p.y = 0;
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.alpha = 1.0f; // 设置本身透明度
		dialogWindow.setAttributes(p);

		dialog.textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				title = dialog.editText.getText().toString();
				if (!title.isEmpty()) {
					if (title.length() > 15) {
						showMiddleToast("请输入20个字以内");
					} else {
						sendTweet();
					}
				} else {
					showMiddleToast("请输入标题");
				}

			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so events stop reaching this activity once it is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}
}
