/*
 * Loads the signed-in user's business profile from the server and shows it in an editable form.
 * The form has a logo, text rows, a linked room and a grid of up to nine pictures, and the edited
 * profile is submitted back. onCreate binds the views, sizes the grid cells, builds the title bar
 * and sends the busread request, whose reply fills busimen, the rows and mData. Each row opens
 * another activity, and onActivityResult copies the returned value into busimen and the views and
 * sets isnot, which makes initTitleBar add a save action and the back button ask to save. Saving
 * is a chain of callbacks: an optional logo upload, then one upload per new local picture, each
 * reply re-entering uploadTweet, and finally a bussign request that closes the screen on success.
 */
package com.pelmevex.zozo.activity.redpacket;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.pelmevex.zozo.activity.SettingMLTextActivity;
import com.pelmevex.zozo.activity.SettingTextActivity;
import com.pelmevex.zozo.activity.home.K9_Myroom;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.PhotoOperate;
import com.pelmevex.zozo.common.photopick.CameraPhotoUtil;
import com.pelmevex.zozo.common.photopick.ImageInfo;
import com.pelmevex.zozo.common.photopick.PhotoPickActivity;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.BusinessMen;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.AutoHeightGridView;
import com.pelmevex.zozo.view.TitleBar;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * busimen is the working copy of the profile: the load fills it, the editor results change it, and
 * submission reads it back. mData holds the grid entries that adapter draws.
 */
public class menChartSponsorActivity extends BaseActivity{
	public class User{
		String content = "";
		String name = "";
		String content2 = "";
		String name2 = "";
		String imager = "";
	}
	/**
	 * Splits the screen width, less 48 dp of margin, into four equal square cells. A 360 dp screen
	 * leaves 312 dp, and if Global.dpToPx turns that into 624 px, each cell is 156 px. mSize keeps
	 * the same square.
	 */
	private void initData() {
		imageWidth = Global.dpToPx(ZozoApp.sWidthDp - (24 + 24))/4;
		mSize = new ImageSize(imageWidth,imageWidth);
	}
	/**
	 * Delegates straight to BaseActivity; the unsaved-changes prompt built in initTitleBar is
	 * attached only to the title bar's back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menchartsponsor);
		// An empty intent is kept so every setResult call in this screen returns RESULT_OK with no
		// extras.
		intent = new Intent();
		
		initView();

		initData();
		// isnot is still false here, so the bar starts without a save action; it is rebuilt each
		// time isnot changes.
		initTitleBar();
		//初始化数据
		RequsetIntro2();
	}
	/**
	 * Request code for the pager opened on a local picture; its reply lists the URIs the user
	 * deleted.
	 */
	public static final int RESULT_REQUEST_IMAGE = 1009;
	/**
	 * Called again after every edit, so each call replaces the back listener and, while isnot is
	 * true, adds a save action. The action just added is removed when getActionCount then exceeds
	 * one, so repeated calls leave a single save action. The back prompt and the save action apply
	 * the same checks: the room row and the details must not be empty, and a logo must exist,
	 * either newly chosen in fileUri or already on the server in busimen.logourl.
	 */
	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.title_back);
		titleBar.setLeftText("返回");
		titleBar.setLeftTextColor(Color.WHITE);
		titleBar.setLeftClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isnot) {
					showDialog("", "您更改了商家信息，确定保存吗？", new OnClickListener() {
						@Override
						public void onClick(View v) {
							String st_commeName = roomNameTextView.getText().toString();
							String st_hostintroduce = introduceTextView.getText().toString();
							String st_renzhengTextView = roomNameTextView.getText().toString();
							String status = nameste.getText().toString();
							// This check reads the linked room row (roomNameTextView), not the
							// business name row nameste.
							if(st_commeName.isEmpty()){
								showMiddleToast("请填写主办方名称");
								return;
							}
							if (st_hostintroduce.isEmpty()) {
								showMiddleToast("请填写商家详情");
								return;
							}
							// A new logo is uploaded first; its callback stores the server name in
							// busimen.logourl, clears fileUri and only then calls uploadTweet, so
							// the profile is submitted after the logo is on the server.
							if(fileUri != null){
								upload_AnnounImage2(tweet);
							}else {
								if (busimen.logourl.isEmpty()) {
									showMiddleToast("请选择商家的logo");
									return;
								}
								uploadTweet();
							}
							// The dialog closes as soon as the uploads start; their replies arrive
							// later through the callbacks.
							cancelAlertDialog();
						}
					}, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							cancelAlertDialog();
						}
					});
					
				}else{
					setResult(RESULT_OK, intent);
	                finish();
				}
			}
		});
		titleBar.setTitle("商家信息");
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setDividerColor(Color.GRAY);
		// The save action runs the same checks as the back prompt, without the dialog.
		if (isnot) {
			titleBar.setActionTextColor(Color.WHITE);
			TitleBar.TextAction textAction = new TitleBar.TextAction("保存") {
				@Override
				public void performAction(View view) {
					String st_commeName = roomNameTextView.getText().toString();
					String st_hostintroduce = introduceTextView.getText().toString();
					String st_renzhengTextView = roomNameTextView.getText().toString();
					String status = nameste.getText().toString();
					if(st_commeName.isEmpty()){
						showMiddleToast("请填写主办方名称");
						return;
					}
					if (st_hostintroduce.isEmpty()) {
						showMiddleToast("请填写商家详情");
						return;
					}
					if(fileUri != null){
						upload_AnnounImage2(tweet);
					}else {
						if (busimen.logourl.isEmpty()) {
							showMiddleToast("请选择商家的logo");
							return;
						}
						uploadTweet();
					}
				}
			};
			titleBar.addAction(textAction);
			if (titleBar.getActionCount() > 1) {
				titleBar.removeAction(textAction);
			}
		}
	}
	private TextView roomNameTextView;//房间名
	private ImageView avatarImagerView;//头像
	private TextView introduceTextView;// 主办方介绍
	private TextView renzhengTextView;//商家认证
	private RelativeLayout hostnameRelativelayout;
	private RelativeLayout hostlogoRelativelayout;
	private RelativeLayout hostintroduceRelativelayout;
	private RelativeLayout businessName;
	private RelativeLayout webre;
	private TextView webte;
	/**
	 * Shows the business name; uploadTweet reads its text as the submitted name.
	 */
	private TextView nameste;
	/**
	 * Set from the room picker's reply and copied into busimen.roomid as a decimal string.
	 */
	private long roomid;
	/**
	 * Looks up the form rows and attaches the grid adapter; the grid's item click listener is
	 * installed later by gridviewclick, once the profile has loaded. Each row starts another
	 * activity with its own request code, and onActivityResult dispatches on that code.
	 */
	private void initView() {
		roomNameTextView = (TextView) findViewById(R.id.righttext1); // 房间名
		avatarImagerView = (ImageView) findViewById(R.id.avatar); // logo图
		introduceTextView = (TextView) findViewById(R.id.righttext); // 商家内容
		renzhengTextView = (TextView) findViewById(R.id.righttext3); // 商家认证
		hostnameRelativelayout = (RelativeLayout) findViewById(R.id.hostname);//主办方的房间
		hostlogoRelativelayout = (RelativeLayout) findViewById(R.id.avatarlayout);//点logo
		hostintroduceRelativelayout = (RelativeLayout) findViewById(R.id.hostintryduse);
		businessName = (RelativeLayout) findViewById(R.id.namere);
		webre = (RelativeLayout) findViewById(R.id.webre);
		webte = (TextView) findViewById(R.id.webte);
		nameste = (TextView) findViewById(R.id.nameste);
		gridView = (AutoHeightGridView) findViewById(R.id.gridView);
		gridView.setAdapter(adapter);

		//点击事件
		businessName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// SettingTextActivity gets the title, hint, current value, an edit tag, a
				// stMaxWords of 20 and leave to be empty; its reply comes back in the editvalue
				// extra.
				Intent intent = new Intent(menChartSponsorActivity.this, SettingTextActivity.class);
				intent.putExtra("stTitle", "商家名称");
				intent.putExtra("stHint", getString(R.string.setting_textlen_max20));
				intent.putExtra("stValue", busimen.name);
				intent.putExtra("stEditTag", UBT_COMPANYNAME);
				intent.putExtra("stMaxWords", 20);//名称20
				intent.putExtra("stCanbeNull", true);
				startActivityForResult(intent, RESULT_BUSINAME_SETTEXT);
			}
		});
		webre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Its reply is told apart from the name editor's by RESULT_WEBURL_SETTEXT, and it
				// allows a stMaxWords of 40.
				Intent intent = new Intent(menChartSponsorActivity.this, SettingTextActivity.class);
				intent.putExtra("stTitle", "公司网址");
				intent.putExtra("stHint", getString(R.string.setting_textlen_max40));
				intent.putExtra("stValue", busimen.weburl);
				intent.putExtra("stEditTag", UBT_COMPANYNAME);
				intent.putExtra("stMaxWords", 40);//网址40
				intent.putExtra("stCanbeNull", true);
				startActivityForResult(intent, RESULT_WEBURL_SETTEXT);
			}
		});
		hostnameRelativelayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// K9_Myroom replies with name and roomid extras, handled under
				// RESULT_REQUEST_PICK_ROOM.
				Intent intent = new Intent(menChartSponsorActivity.this, K9_Myroom.class);
				startActivityForResult(intent, RESULT_REQUEST_PICK_ROOM);
			}
		});
		hostlogoRelativelayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 6.0以上动态权限申请
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// Storage and camera must both be granted before the logo chooser opens. When
					// neither permission wants a rationale (a first request, or one the user has
					// blocked), the system request is made directly. Otherwise an explanation
					// dialog comes first, and its 开启 button issues the same request with code 100.
					if (ContextCompat.checkSelfPermission(menChartSponsorActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(menChartSponsorActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
						setAvatar();// 已有读文件和摄像头的权限
					} else {
						// 选择的是不再询问并不去开启权限的情况
						if (!ActivityCompat.shouldShowRequestPermissionRationale(menChartSponsorActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
								&& !ActivityCompat.shouldShowRequestPermissionRationale(menChartSponsorActivity.this, Manifest.permission.CAMERA)) {
							ActivityCompat.requestPermissions(menChartSponsorActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.CAMERA}, 100);
						} else {
							showDialog("权限提示", "选择头像需要开启读文件和摄像头的权限,否则不能使用改功能", new OnClickListener() {
								@Override
								public void onClick(View v) {
									cancelAlertDialog();
									ActivityCompat.requestPermissions(menChartSponsorActivity.this, new String[]{Manifest.permission.
											READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									cancelAlertDialog();
								}
							}, "开启", "取消");
						}
					}
				} else {
					// Before Android 6.0 permissions are granted at install, so the chooser opens
					// directly.
					setAvatar();
				}
			}
		});
		hostintroduceRelativelayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Details use the multi-line editor with a stMaxWords of 500; the reply sets
				// isnot.
				Intent intent = new Intent(menChartSponsorActivity.this, SettingMLTextActivity.class);
				intent.putExtra("stTitle", "商家详情");
				intent.putExtra("stHint", getString(R.string.setting_textlen_max100));
				intent.putExtra("stValue",busimen.present);
				intent.putExtra("stEditTag", UBT_GXQM);
				intent.putExtra("stMaxWords", 500);//可输入500个字符
				intent.putExtra("stCanbeNull", true);
				startActivityForResult(intent, RESULT_REQUEST_SETMLTEXT);
			}
		});

	}
	/**
	 * The last cell (position == mData.size()) is the add tile. With nine pictures its image is
	 * hidden, but a tap still reaches photo2, since 9 is not above 9; startPhotoPickActivity then
	 * shows its own limit toast. A local picture opens the pager over all local pictures at its
	 * own index with editing on, and deletions come back under RESULT_REQUEST_IMAGE. A server
	 * picture opens alone, read-only, with no result.
	 */
	private void gridviewclick() {
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == mData.size()) {
					if(mData.size() > 9){
						showMiddleToast("最多添加9张图片");
						return;
					}
					photo2();
				}else{
					if (mData.get(position).type == 0) {
						Intent intent = new Intent(menChartSponsorActivity.this, ImagePagerActivity.class);
						ArrayList<String> mArrayUri = new ArrayList<String>();
						for (TweetPhotoData data : mData) {
							if(data.type == 0)
								mArrayUri.add(data.uri.toString());
						}
						intent.putExtra("mArrayUri", mArrayUri);//获取图片路径资源
						// indexOf returns the first match, so two entries with the same URI both
						// open at the first one's page.
						intent.putExtra("mPagerPosition", mArrayUri.indexOf(mData.get(position).uri.toString()));
						intent.putExtra("needEdit", true);
						startActivityForResult(intent, RESULT_REQUEST_IMAGE);
					} else {
						String st_img = WebMgr.composeRoomPicPath(mData.get(position).serviceUri);
						Intent intent = new Intent(menChartSponsorActivity.this, ImagePagerActivity.class);
						ArrayList<String> mArrayUri = new ArrayList<String>();
						mArrayUri.add(st_img);
						intent.putExtra("mArrayUri", mArrayUri);//获取图片路径资源
						intent.putExtra("mPagerPosition", 0);
						intent.putExtra("needEdit", false);
						startActivity(intent);
						mArrayUri.clear();
					}
				}
			}
		});
	}

	/**
	 * 设置头像
	 */
	private void setAvatar() {
		// Item 0 of R.array.camera_gallery takes a photo and any other item picks from the
		// gallery; both report under RESULT_REQUEST_PHOTO and replace the logo, not the grid.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("更换头像").setItems(R.array.camera_gallery, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					camera();
				}else{
					photo();
				}
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialogTitleLineColor(dialog);
	}


	/**
	 * Tags passed as stEditTag to the text editors.
	 */
	private final int UBT_GXQM = 0x00000020;	//个性签名
	private final int UBT_COMPANYNAME = 4;	//商家名称

	/**
	 * Sends the whole profile as a bussign request; busweb comes from busimen.weburl rather than a
	 * parameter. On status 1 the screen returns RESULT_OK and finishes, and a non-empty data field
	 * also clears bname and bpresent. On any other status or a transport error, busimen.name is
	 * blanked and a failure toast shows. Uploaded pictures keep their serviceUri and picList
	 * entries, so a retry goes straight back to this request.
	 */
	private void RequsetCompanyName(String name,String present,String st_Logo,String st_roomid,String st_img){
		showProgressBar(true);
		HashMap<String, Object> PARAM = new HashMap<String, Object>();
		PARAM.put("type", "bussign");
		PARAM.put("globalkey", Login.instance().globalkey);
		PARAM.put("session", Login.instance().websession);
		PARAM.put("present", present);
		PARAM.put("name", name);
		PARAM.put("logourl",st_Logo);
		PARAM.put("roomid", st_roomid);
		PARAM.put("imgurl", st_img);
		PARAM.put("busweb", busimen.weburl);
		Log.d("[ZOZO]", "PARAMrecord:" + PARAM.keySet());
		WebMgr.instance().request_seting(PARAM, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject object, int error) {
				showProgressBar(false);
				if (error == 0) {
					Log.d("[ZOZO]", "textjsonrecord"+object+";error:"+error);
					int ret = object.optInt("status");
					if(ret == 1){
						String data = object.optString("data");
						if (!data.isEmpty()) {
							bname = false;
							bpresent = false;
						}
						setResult(RESULT_OK, intent);
						finish();
						showMiddleToast("成功提交");
					}else{
						busimen.name = "";
						showMiddleToast(R.string.send_feedback_faild);
					}
				} else {
					busimen.name = "";
					showMiddleToast(R.string.send_feedback_faild);
				}
			}
			@Override
			public void done() {
			}
		});

	}

	//获取资料
	private void RequsetIntro2() {
		// Reads the profile with a busread request. A status-1 reply fills busimen and the rows
		// and adds each server picture to mData as a type-1 entry. It then installs the grid click
		// listener and resets isnot to false before rebuilding the title bar, so loading alone
		// never counts as an edit. Any other outcome only shows a failure toast.
		showProgressBar(true);
		HashMap<String, Object> PARAM = new HashMap<String, Object>();
		PARAM.put("type", "busread");
		PARAM.put("globalkey", Login.instance().globalkey);
		PARAM.put("session", Login.instance().websession);
		Log.d("[ZOZO]", "RequsetIntro2:" + PARAM.keySet());
		WebMgr.instance().request_CommunityWithZip(PARAM, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject object, int error) {
				showProgressBar(false);
				if (error == 0) {
					Log.d("[ZOZO]", "RequsetIntro2"+object+";error:"+error);
					int ret = object.optInt("status");
					if(ret == 1){
						JSONObject json = object.optJSONObject("data");
						String st_commeName = json.optString("name");//主办方名称
						busimen.name = st_commeName;
						String st_introduceUse = json.optString("present");//主办方介绍
						busimen.present = st_introduceUse;
						String st_logo = json.optString("logourl");
						busimen.logourl = st_logo;//logo
						String st_img = json.optString("imgurl");
						busimen.imgurl = st_img;//img
						String st_blessing = json.optString("blessing");
						busimen.blessing = st_blessing;
						String st_roomid = json.optString("roomid");
						busimen.roomid = st_roomid;
						String st_webUrl = json.optString("busweb");
						busimen.weburl = st_webUrl;
						String GroomName = "";
						if(st_webUrl.isEmpty()){
							busimen.weburl = "";
							webte.setHint("未填写");
						}else{
							busimen.weburl = st_webUrl;
							webte.setText(st_webUrl);
						}
						if(st_commeName.isEmpty()){
							busimen.name = "";
							nameste.setHint("未填写");
						}else{
							busimen.name = st_commeName;
							nameste.setText(st_commeName);
						}
						if (st_roomid.isEmpty()) {
							busimen.roomid = "";
							roomNameTextView.setHint("未填写");
						} else {
							// The room id arrives as a string and becomes a long through
							// DataUtil.getLong with 0L as its default. The room's name is then
							// looked up in the local chat-room store through MsgMgr, and only the
							// hint shows when that room is not found.
							long st_roomId = DataUtil.getLong(st_roomid, 0L);
							TChatRoom room = MsgMgr.instance(menChartSponsorActivity.this).queryAChatRoom(st_roomId);
							if(room != null){
								GroomName = room.getRoomname();
								roomNameTextView.setText(GroomName);
							}else{
								roomNameTextView.setHint("未填写");
							}
						}


						if (st_introduceUse.isEmpty()) {
							busimen.present = "";
							introduceTextView.setHint("未填写");
						} else {
							busimen.present = st_introduceUse;
							introduceTextView.setText(st_introduceUse);
						}
						if(st_logo.isEmpty()){
							busimen.logourl = "";
						}else{
							busimen.logourl = st_logo;
							// Logo names are stored bare; the display URL is the resource host,
							// then resource/buslogo/, then the name.
							st_logo = String.format("%s%s%s", "http://www.sponsor-res.example/","resource/buslogo/",st_logo);
							String picurl = String.format("%s",st_logo);
							ImageLoader.getInstance().displayImage(picurl, avatarImagerView);
						}
						if(st_img.isEmpty()){
							busimen.imgurl = "";
						}else{
							busimen.imgurl = st_img;
							// Picture names come as a comma-separated list, so "a.jpg,b.jpg"
							// becomes two type-1 entries. A name without commas becomes one entry,
							// the same result split would give.
							if(st_img.contains(",")){
								String ss[] = st_img.split(",");
								for (int i = 0; i < ss.length; i++) {
									TweetPhotoData data = new TweetPhotoData();
									data.type = 1;
									data.serviceUri = ss[i];
									mData.add(data);
								}
							}else {
								TweetPhotoData data = new TweetPhotoData();
								data.type = 1;
								data.serviceUri = st_img;
								mData.add(data);
							}
						}
						gridviewclick();
						isnot = false;
						initTitleBar();
						adapter.notifyDataSetChanged();
					} else {
						showMiddleToast(R.string.send_feedback_faild);
					}
				} else {
					showMiddleToast(R.string.send_feedback_faild);
				}
			}

			@Override
			public void done() {

			}
		});
	}

	/**
	 * Shared by camera() and photo(): both the capture and the gallery pick feed the logo.
	 */
	private final int RESULT_REQUEST_PHOTO = 1005;
	/**
	 * Request code for PhotoPickActivity, whose reply is the full list of local grid pictures.
	 */
	private final int RESULT_REQUEST_PICK_PHOTO  = 1006;     //从相册取图
	/**
	 * Public request code for the room picker.
	 */
	public static final int RESULT_REQUEST_PICK_ROOM = 1004;

	private final int RESULT_REQUEST_SETTEXT = 1007;//姓名选取

	private final int RESULT_REQUEST_SETMLTEXT = 1008;//个人介绍

	private final int RESULT_BUSINAME_SETTEXT = 1010;//商家名称

	private final int RESULT_ZHUFUYU_SETTEXT = 1011;//祝福语

	private final int RESULT_WEBURL_SETTEXT = 1012;//网址

	/**
	 * Its scal method turns a picture URI into the file used by the grid, the logo preview and the
	 * picture upload.
	 */
	private PhotoOperate photoOperate = new PhotoOperate(this);

	/**
	 * The newly chosen logo. A non-null value means a logo upload is still due, and it is cleared
	 * once that upload succeeds.
	 */
	private Uri fileUri = null;

	private Uri cameraUri = null;

	/**
	 * Carries the chosen logo URI to upload_AnnounImage2; only its uri field is set in this
	 * screen.
	 */
	private TweetPhotoData tweet = new TweetPhotoData();

	/**
	 * Server names returned for uploaded local pictures, in upload order; uploadTweet lists them
	 * before the server pictures kept from the load.
	 */
	private ArrayList<String> picList = new ArrayList<String>();

	/**
	 * Set when the name or details editors return, and cleared after a successful submit with
	 * non-empty data.
	 */
	private boolean bname = false;
	private boolean bpresent = false;
	private boolean bimger = false;
	private BusinessMen busimen = new BusinessMen();
	/**
	 * Type 0 is a local picture with a URI, and type 1 is a picture already on the server named by
	 * serviceUri. After a multi-pick, local entries follow the server ones, because the pick reply
	 * keeps the type-1 entries and appends the returned list.
	 */
	private ArrayList<TweetPhotoData> mData = new ArrayList<TweetPhotoData>();
	private ImageSize mSize;	//动态图片尺寸

	/**
	 * Shows one cell per entry plus a trailing add tile, hence mData.size() + 1. getView inflates
	 * a new cell on each call and sizes both the cell and its image to imageWidth square.
	 */
	BaseAdapter adapter = new BaseAdapter() {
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

		class ViewHolder { // 自定义控件集合
			public ImageView image;
			public String uri = "";
			public ImageView deleter;
			public RelativeLayout relativelayout;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.image_make_business, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.deleter = (ImageView) convertView.findViewById(R.id.delete);
			holder.relativelayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
			convertView.setTag(holder);
			ViewGroup.LayoutParams rl_params = holder.relativelayout.getLayoutParams();
			ViewGroup.LayoutParams params = holder.image.getLayoutParams();
			params.width  = imageWidth;
			params.height = imageWidth;
			rl_params.width  = imageWidth;
			rl_params.height = imageWidth;

			// At nine entries getCount is 10, and the add tile's image is made INVISIBLE, which
			// keeps the cell's space in the grid; below nine it shows the add drawable.
			if (position == getCount() - 1) {
				if (getCount() == 10) {
					holder.image.setVisibility(View.INVISIBLE);
					holder.deleter.setVisibility(View.GONE);
					convertView.findViewById(R.id.delete_label).setVisibility(View.GONE);
				} else {
					holder.deleter.setVisibility(View.GONE);
					convertView.findViewById(R.id.delete_label).setVisibility(View.GONE);
					holder.image.setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.add_label).setVisibility(View.VISIBLE);
					holder.image.setImageResource(R.drawable.make_tweet_add);
					holder.uri = "";
				}
			} else {
				holder.image.setVisibility(View.VISIBLE);
				TweetPhotoData data = mData.get(position);
				// Local pictures load from the file scal produces; server pictures load from the
				// URL composeRoomPicPath builds from their name.
				if (data.type == 0) {
					Uri uri = data.uri;
					holder.uri = uri.toString();
					File file = null;
					try {
						file = photoOperate.scal(uri);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String uriStr = "file://" + file.getAbsolutePath();
					ImageLoader.getInstance().displayImage(uriStr, holder.image);
				} else {
					String st_img = WebMgr.composeRoomPicPath(data.serviceUri);
					ImageLoader.getInstance().displayImage(st_img, holder.image);
				}
			}
			// position is captured per cell, so a tap removes exactly that entry.
			// notifyDataSetChanged then rebuilds every cell with new positions, and isnot is set
			// so the save action appears.
			holder.deleter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < mData.size(); i++) {
						if (i == position) {
							mData.remove(i);
						}
					}
					adapter.notifyDataSetChanged();
					isnot = true;
					initTitleBar();
				}
			});
			return convertView;
		}
	};

	/**
	 * Performs no permission check itself; the logo row's click handler checks storage and camera
	 * before setAvatar offers this option.
	 */
	private void camera() {
		// cameraUri is set before launching because the camera writes to this URI, and the result
		// branch moves it into fileUri only when the capture succeeds.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraUri = CameraPhotoUtil.getOutputMediaFileUri();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, RESULT_REQUEST_PHOTO);
	}

	/**
	 * Single-image gallery pick for the logo, behind the same two-permission check as the logo
	 * row; the chosen URI returns as the reply's data.
	 */
	public void photo() {
		// 6.0以上动态权限申请
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(menChartSponsorActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(menChartSponsorActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, RESULT_REQUEST_PHOTO);
			} else {
				// 选择的是不再询问并不去开启权限的情况
				if (!ActivityCompat.shouldShowRequestPermissionRationale(menChartSponsorActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
						&& !ActivityCompat.shouldShowRequestPermissionRationale(menChartSponsorActivity.this, Manifest.permission.CAMERA)) {
					ActivityCompat.requestPermissions(menChartSponsorActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA}, 100);
				} else {
					showDialog("权限提示", "使用相机需要获取访问权限，现在开启？", new OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelAlertDialog();
							ActivityCompat.requestPermissions(menChartSponsorActivity.this, new String[]{Manifest.permission.
									READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelAlertDialog();
						}
					}, "确定", "取消");
				}
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, RESULT_REQUEST_PHOTO);
		}
	}
	/**
	 * Same permission gate as photo(), but it leads to the multi-picture picker for the grid.
	 */
	public void photo2() {
		// 6.0以上动态权限申请
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(menChartSponsorActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(menChartSponsorActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				startPhotoPickActivity();
			} else {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(menChartSponsorActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
						&& !ActivityCompat.shouldShowRequestPermissionRationale(menChartSponsorActivity.this, Manifest.permission.CAMERA)) {
					ActivityCompat.requestPermissions(menChartSponsorActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA}, 100);
				} else {
					showDialog("权限提示", "使用相机需要获取访问权限，现在开启？", new OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelAlertDialog();
							ActivityCompat.requestPermissions(menChartSponsorActivity.this, new String[]{Manifest.permission.
									READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
						}
					}, new OnClickListener() {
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
	/**
	 * 跳转到选图页面
	 */
	private void startPhotoPickActivity() {
		// The picker gets the current local pictures in EXTRA_PICKED and a maximum of nine minus
		// the server pictures, because its reply replaces all local entries. Example: 3 server and
		// 2 local pictures give mtemp 4 and EXTRA_MAX 6, so a reply of up to 6 local pictures
		// brings the grid to at most 9. With 9 entries mtemp is 0 and only the toast appears.
		ArrayList<TweetPhotoData> mServiceData = new ArrayList<TweetPhotoData>();//web下载数据
		ArrayList<TweetPhotoData> mTempData = new ArrayList<TweetPhotoData>();//当前的数据
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).type == 0) {
				mTempData.add(mData.get(i));
			} else {
				mServiceData.add(mData.get(i));
			}
		}
		int maxImageSize = 9;//最多9张
		int mtemp = maxImageSize - mData.size();
		if (mtemp <= 0) {
			showButtomToast(String.format("最多能添加%d张图片", maxImageSize));
			return;
		} else {
			Intent intent = new Intent(menChartSponsorActivity.this, PhotoPickActivity.class);
			// With no server pictures both branches pass 9.
			if (mServiceData.size() > 0) {
				intent.putExtra("EXTRA_MAX", maxImageSize-mServiceData.size());
			} else {
				intent.putExtra("EXTRA_MAX", maxImageSize);
			}
			ArrayList<ImageInfo> mTempImageArray = new ArrayList<ImageInfo>();
			for (TweetPhotoData data : mTempData) {
				mTempImageArray.add(data.mImageinfo);
			}
			intent.putExtra("EXTRA_PICKED", mTempImageArray);
			startActivityForResult(intent, RESULT_REQUEST_PICK_PHOTO);
		}
	}


	/**
	 * Uploads one local picture, then hands back to uploadTweet. The picture first goes through
	 * scal with 200*2048L, that is 409,600, and a scaling error ends in a toast. On status 1 with
	 * a non-empty name, the name joins picList and entry.serviceUri gets a formatted link, which
	 * marks the entry as uploaded so the next uploadTweet pass moves on. Any other reply hides the
	 * progress bar and shows a failure toast, ending the chain.
	 */
	private void upload_AnnounImage(final TweetPhotoData entry, final int index) {
		showProgressBar(true);
		File file = null;
		try {
			file = photoOperate.scal(entry.uri, 200*2048L);
		} catch (Exception e) {
			showMiddleToast("缩放图片失败");
			Global.errorLog(e);
			return;
		}
		if (file != null && file.exists()) {
			showProgressBar(true);
			String path = file.getAbsolutePath();

			HashMap<String, Object> PARAM = new HashMap<String, Object>();
			PARAM.put("file", "upfile");
			PARAM.put("index", index);
			PARAM.put("roomid", Login.instance().curLoginUser.globalkey);
			PARAM.put("globalkey", Login.instance().globalkey);
			PARAM.put("session", Login.instance().websession);
			Log.d("[ZOZO]", "PARAM:" + PARAM.keySet());
			WebMgr.instance().request_Uproompic(PARAM, path, new WebMgrCompletion() {
				@Override
				public void parseJson(JSONObject object, int error) {
					if (error == 0) {
						int ret = object.optInt("status");
						Log.d("[ZOZO]", "json:"+object.toString());
						if (ret == 1) {
							String picPath = object.optString("data");
							picList.add(picPath);
							if (picPath != null && picPath.length() > 0) {
								String st_img = String.format("%s%s%s", "http://www.sponsor-res.example/","resource/buslogo/",picPath);
								entry.serviceUri = String.format(" ![图片](%s) ", st_img);
								// uploadTweet reads TextViews, so it is posted to handler, created
								// with the activity on the main thread, whatever thread delivers
								// this callback.
								handler.post(new Runnable() {
									@Override
									public void run() {
										uploadTweet();
									}
								});
								// Returning here skips the failure toast below; the progress bar
								// stays up for the next step.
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
	}
	/**
	 * Uploads the new logo from tweet.uri, turned into a path by Global.getPath. On status 1 the
	 * server's name replaces busimen.logourl and fileUri is cleared, so a retry skips this upload,
	 * and uploadTweet continues the save. Statuses 301 and 302 report a size limit, and 303 to 305
	 * a general upload failure.
	 */
	private void upload_AnnounImage2(TweetPhotoData entry) {
		WebMgr.instance().upload_busi_Logo(Global.getPath(this, entry.uri),
				0, new WebMgrCompletion() {
					@Override
					public void parseJson(JSONObject object, int error) {
						showProgressBar(false);
						if (error == 0) {
							Log.d("[ZOZO]", "logoimagejson2------>"+object+";error----->"+error);
							int ret = object.optInt("status");
							if (ret == 1) {
								fileUri = null;
								String logopath = object.optString("data");
								busimen.logourl = logopath;
								uploadTweet();
							}else if(ret == 301
									|| ret == 302){
								showMiddleToast("文件上传失败，文件大小超出了限制");
							}else if(ret == 303
									|| ret == 304
									|| ret == 305){
								showMiddleToast("文件上传失败");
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
	private AutoHeightGridView gridView;
	/**
	 * 上传资源图片，全部上传后提交商家信息
	 */
	private void uploadTweet() {
		// Each call uploads at most one picture: the first local entry whose serviceUri is still
		// empty goes to upload_AnnounImage, whose callback calls this again. Only when every local
		// entry has a serviceUri does it build the picture list and submit. Example: two new
		// pictures give upload, callback, upload, callback, then the bussign request.
		ArrayList<TweetPhotoData> mServiceData = new ArrayList<TweetPhotoData>();
		for (int i = 0; i < mData.size(); i++) {
			if(mData.get(i).type == 0)
				mServiceData.add(mData.get(i));
		}
		for (int i = 0; i < mServiceData.size(); i++) {
			if (mServiceData.get(i).serviceUri.isEmpty()) {
				// The index sent is the entry's position among local pictures only, not in mData.
				upload_AnnounImage(mServiceData.get(i), i);
				return;
			}
		}
		// Joins picList names first, then the names of server pictures still in mData, with
		// commas: picList [x.jpg] and server [a.jpg] give "x.jpg,a.jpg".
		StringBuffer sb = new StringBuffer();
		if(picList.size() > 0){
			for (int i = 0; i < picList.size(); i++) {
				if (i == 0) {
					sb.append(picList.get(i));
				} else {
					sb.append(",");
					sb.append(picList.get(i));
				}
			}
		}
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).type == 1) {
				if(sb.toString().isEmpty()){
					sb.append(mData.get(i).serviceUri);
				}else {
					sb.append(",");
					sb.append(mData.get(i).serviceUri);
				}
			}
		}
		// Name and details are read from the rows at submit time and copied into busimen before
		// the request.
		String name = nameste.getText().toString();			//姓名
		busimen.name = name;
		String present = introduceTextView.getText().toString();	//内容
		busimen.present = present;
		RequsetCompanyName(name,present,busimen.logourl,busimen.roomid,sb.toString());
	}

	/**
	 * One grid entry. The no-argument constructor makes an empty local entry, which tweet uses for
	 * the logo. The file constructor makes a local entry from a picker reply. The serializable one
	 * restores uri, serviceUri and image info, while type keeps its default of 0.
	 */
	private class TweetPhotoData {
		public Uri uri = Uri.parse("");
		public String serviceUri = "";
		public int type = 0;
		public ImageInfo mImageinfo;
		public TweetPhotoData() {
			uri = Uri.parse("");
			type = 0;
		}
		public TweetPhotoData(File file,ImageInfo info) {
			uri = Uri.fromFile(file);
			mImageinfo = info;
			type = 0;
		}
		public TweetPhotoData(TweetPhotoDataSerializable entry) {
			uri = Uri.parse(entry.uriString);
			serviceUri = entry.serviceUri;
			mImageinfo = entry.mImageInfo;
		}
	}
	/**
	 * android.net.Uri is Parcelable but not Serializable, so this snapshot keeps the URI as a
	 * string.
	 */
	public static class TweetPhotoDataSerializable implements Serializable{
		String uriString = "";
		String serviceUri = "";
		ImageInfo mImageInfo;
		public TweetPhotoDataSerializable(TweetPhotoData entry) {
			uriString = entry.uri.toString();
			serviceUri = entry.serviceUri;
			mImageInfo = entry.mImageinfo;
		}
	}
	private Intent intent;
	/**
	 * Marks unsaved edits. Editor results, a grid deletion, a logo choice or a changed pick set
	 * it, and a successful load clears it. While true, initTitleBar adds the save action and the
	 * back button asks before leaving.
	 */
	private boolean isnot = false;
	/**
	 * Two dispatch chains run in turn: the first handles the text editors and the room picker, the
	 * second the pager, the multi-picker and the logo photo. Each branch acts only on RESULT_OK,
	 * so a cancelled editor leaves the form and isnot as they were.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_REQUEST_SETTEXT) {
			if (resultCode == RESULT_OK) {
				// This branch sets bname but not isnot, so it adds no save action.
				bname = true;

				String st_name = data.getStringExtra("editvalue");
				if (st_name.isEmpty()) {
					roomNameTextView.setText("未填写");
					busimen.name = "";
				} else {
					busimen.name = st_name;
					roomNameTextView.setText(busimen.name);
				}
			}
		}else if(requestCode == RESULT_REQUEST_SETMLTEXT){
		if (resultCode == RESULT_OK) {
			bpresent = true;
			String st_name = data.getStringExtra("editvalue");
			if (st_name.isEmpty()) {
				introduceTextView.setText("");
				introduceTextView.setHint("未填写");
				busimen.present = "";
			} else {
				busimen.present = st_name;
				introduceTextView.setText(busimen.present);
			}
			isnot = true;
			initTitleBar();
		}
	}else if(requestCode == RESULT_REQUEST_PICK_ROOM){
		if (resultCode == RESULT_OK) {
			// 根据上面发送过去的请求吗来区别
			String roomname = data.getStringExtra("name");//房间名称
			// roomid falls back to 0 when the extra is absent, and is then sent as "0".
			roomid = data.getLongExtra("roomid",0L);		//房间ID
			busimen.roomid = roomid+"";
			roomNameTextView.setText(roomname);
			isnot = true;
			initTitleBar();
		}
	}else if(requestCode == RESULT_WEBURL_SETTEXT){
		if (resultCode == RESULT_OK) {
			String st_weburl = data.getStringExtra("editvalue");
			if (st_weburl.isEmpty()) {
				webte.setText("");
				webte.setHint("未填写");
				busimen.weburl = "";
			} else {
				webte.setText(st_weburl);
				busimen.weburl = st_weburl;
			}
			isnot = true;
			initTitleBar();
		}
	}else if(requestCode == RESULT_BUSINAME_SETTEXT){
		if (resultCode == RESULT_OK) {
			String st_busiName = data.getStringExtra("editvalue");
			if (st_busiName.isEmpty()) {
				nameste.setText("");
				nameste.setHint("未填写");
				busimen.name = "";
			} else {
				nameste.setText(st_busiName);
				busimen.name = st_busiName;
			}
			isnot = true;
			initTitleBar();
		}
	}

		// mDelUrls lists the URIs the user deleted in the pager. Only local entries with a
		// matching URI are removed; server pictures are untouched.
		if (requestCode == RESULT_REQUEST_IMAGE) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> arrayUri = data.getStringArrayListExtra("mDelUrls");
				for (String uri : arrayUri) {
					for (int i = 0; i < mData.size(); i++) {
						if (mData.get(i).type == 0 && mData.get(i).uri.toString().equals(uri)) {
							mData.remove(i);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == RESULT_REQUEST_PICK_PHOTO) {
			if (resultCode == RESULT_OK) {
				//处理添加照片结果
				try {
					// The reply lists every local picture the user kept or picked, so existing
					// local entries are dropped and server entries kept before each returned image
					// is scaled and appended. A scaling failure stops the loop with a toast, and
					// the entries added so far stay.
					ArrayList<TweetPhotoData> mTempData = new ArrayList<TweetPhotoData>();
					for (int i = 0; i <mData.size(); i++) {
						if (mData.get(i).type == 1) {
							mTempData.add(mData.get(i));
						}
					}
					mData.clear();
					mData.addAll(mTempData);
					ArrayList<ImageInfo> list = (ArrayList<ImageInfo>) data.getSerializableExtra("data");
					for (ImageInfo info : list) {
						Uri uri = Uri.parse(info.path);
						File file = photoOperate.scal(uri);
						mData.add(new TweetPhotoData(file, info));
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					showMiddleToast("缩放图片失败");
					Global.errorLog(e);
				}
				// Marks the form changed when there were no loaded server pictures and the grid is
				// now non-empty, when the count differs from the loaded imgurl list, or when any
				// local entry is present. Example: with "a.jpg,b.jpg" loaded, one deleted and one
				// picked leaves two entries, so the counts match, but the new one is type 0 and
				// isnot is set.
				if(busimen.imgurl.isEmpty()){
					if(mData.size() > 0){
						isnot = true;
						initTitleBar();
					}
				}else {
					String ss[] = busimen.imgurl.split(",");
					if (ss.length != mData.size()) {
						isnot = true;
						initTitleBar();
					} else {
						for (int i = 0; i < mData.size(); i++) {
							if (mData.get(i).type == 0) {
								isnot = true;
								initTitleBar();
							}
						}
					}
				}
			}
		}

		// Both the camera and the gallery pick report here. A gallery pick returns its URI in the
		// data and replaces fileUri. A camera capture with EXTRA_OUTPUT takes the URI set in
		// cameraUri before launch.
		if (requestCode == RESULT_REQUEST_PHOTO) {
			if (resultCode == RESULT_OK) {
				//默认拍照
				if (data != null && data.getData() != null) {
					fileUri = data.getData();
				} else if (cameraUri != null) {
					fileUri = cameraUri;
					// Cleared so a later reply without data does not reuse an old capture.
					cameraUri = null;
				}
				File file = null;
				try {
					// The logo upload reads tweet.uri, and a non-null fileUri is what makes the
					// save path upload it.
					tweet.uri = fileUri;
					file = photoOperate.scal(fileUri);
					String uriStr = "file://" + file.getAbsolutePath();
					ImageLoader.getInstance().displayImage(uriStr, avatarImagerView);
					if (fileUri != null) {
						isnot = true;
						initTitleBar();
					}
				} catch (Exception e) {
					showMiddleToast("缩放图片失败");
					Global.errorLog(e);
				}
			}
		}

	}
	/**
	 * Cell side in pixels, set by initData.
	 */
	private int imageWidth;
	/**
	 * Created during construction on the main thread; the next save step is posted here.
	 */
	private Handler handler = new Handler();
}
