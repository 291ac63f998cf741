/*
 * Runs one screen that either creates a chat room or edits an existing one. The "tag" extra picks
 * the mode: 18 loads the room from MsgMgr and fills the form, and 0 starts from an empty form and
 * creates the room. Pickers and child activities write their results into shared fields such as
 * maxnum, yanzhengType, area, workReport, index, roomHeadPictureTag and fileCropUri, and the
 * submit handler reads them back. In edit mode, submit compares each value with the stored room
 * and ORs UCT_ bits into editBit, so only changed fields are sent. In create mode, the new room id
 * returned by the server drives an avatar upload or a second updateroom call. saveSqlite then
 * writes the room and the creator's member row to the local store.
 */
package com.pelmevex.zozo.activity.room;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.external.pickerview.OptionsPickerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.ImagePagerActivity;
import com.pelmevex.zozo.activity.SettingMLTextActivity;
import com.pelmevex.zozo.activity.oa.work2.workReport.C11_GroupXXActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.ClickSmallImage;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.PhotoOperate;
import com.pelmevex.zozo.common.photopick.CameraPhotoUtil;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.AddressMgr;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Company;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.ShifuV;
import com.pelmevex.zozo.model.User;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class C11_1_1_EditGroupActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Request code shared by the camera capture and the gallery pick. onActivityResult handles
	 * both the same way: a non-null result Intent replaces fileUri with its data, and otherwise
	 * the Uri prepared in camera() stays.
	 */
	private static final int RESULT_REQUEST_PHOTO = 465;
	/**
	 * Request code for the 640x640 crop step. Its result is read from fileCropUri, not from the
	 * returned Intent.
	 */
	private final int RESULT_REQUEST_PHOTO_CROP = 469;
	/**
	 * Request code for C11_RoomConditionActivity. The reply's "type" extra is parsed into
	 * yanzhengType.
	 */
	private final int RESULT_REQUEST_PHOTO_CODITON = 470;
	/**
	 * Request codes for the description and interest text editors and the built-in avatar picker.
	 * All three are handled in onActivityResult.
	 */
	public static final int RESULT_TOMORROR = 466;
	public static final int RESULT_INTEREST = 467;
	public static final int RESULT_HEADPICTURE=468;
	/**
	 * Only its scale field is written here, with the 1-based position chosen in the group-size
	 * picker.
	 */
	private Company company;
	/**
	 * Copy of the logged-in user. initCity reads its location to preselect the province and city,
	 * so it must exist before initCity runs.
	 */
	private User user;
	/**
	 * Position of the chosen built-in avatar in headPicture, as returned by the picker's "index"
	 * extra. It is sent to the server as index + 1.
	 */
	private int index = 100;
	/**
	 * Ten built-in avatar drawables. Stored avatar strings of up to 5 characters are read as
	 * 1-based numbers into this array, while picker results index it from 0.
	 */
	int headPicture[] = { R.drawable.roomheadpicture1,
			R.drawable.roomheadpicture2, R.drawable.roomheadpicture3,
			R.drawable.roomheadpicture1, R.drawable.roomheadpicture5,
			R.drawable.roomheadpicture6, R.drawable.roomheadpicture7,
			R.drawable.roomheadpicture8, R.drawable.roomheadpicture9,
			R.drawable.roomheadpicture10 };

	private String imageurl;// 裁剪后图片的路径
	private LinearLayout scaleLinearLayout;// 群规模
	private TextView scaleTextView;
	private OptionsPickerView scaleOptions;
	private LinearLayout serveLinearLayout;

	private LinearLayout verifyLinearLayout;// 加群验证
	private TextView yanZhengTextView;
	private OptionsPickerView scaleOptions2;

	private LinearLayout palaceLinearLayout;// 所在地
	private TextView palaceTextView;
	private OptionsPickerView cityOptions;

	private LinearLayout interestLinearLayout;// 群兴趣
	private TextView interestTextView;

	private LinearLayout despalceLinearLayout;// 群描述
	private TextView miaoshuTextView;

	private TextView submitTextView;// 提交群信息
	private TextView buttomTextView;

	private EditText nameEditText;// 群名称
	private EditText keywordEditTiext;// 群关键字

	private CheckBox checkBox;// 同意群服务条款
	private TextView serveTextView;// 群服务条款

	private ImageView phothoImageView;// 群头像图片

	/**
	 * Camera output Uri or gallery Uri. When it is non-null and roomHeadPictureTag is 1, a custom
	 * photo has been chosen.
	 */
	private Uri fileUri = null;
	/**
	 * Avatar choice state. 0 means nothing new was chosen, 1 means a camera or gallery photo, and
	 * 8 means a built-in picture. The avatar previews, the submit checks and saveSqlite all branch
	 * on it.
	 */
	private int roomHeadPictureTag = 0; // 群头像
	/**
	 * City id sent as "area". It comes from the stored room in edit mode, or from the city picker
	 * with municipality overrides.
	 */
	private int area;
	/**
	 * Join-type code: 0 to 3 from the condition screen, or the picker position from initScale2.
	 */
	private int yanzhengType;// 加群验证
	/**
	 * Group size limit. The size picker sets it to one of 50, 100, 200, 500, 1000 or 2000.
	 */
	private int maxnum; // 群规模
	/**
	 * Screen mode from the intent extra. 18 edits an existing room, 0 creates a new one.
	 */
	private int tag;
	private int roomtype;// 群自身的类型
	private int groupClass; // 群分类
	 private long roomId;
	 private TextView chongxingTextView;

	private PhotoOperate photoOperate = new PhotoOperate(this);
	private Uri fileCropUri;
	private ShifuV.ComV curComV = new ShifuV.ComV();
	/**
	 * Holds the current interest and description text. It is passed to SettingMLTextActivity as
	 * the starting value and updated from its result.
	 */
	private WorkReport2 workReport = new WorkReport2();

	public class WorkReport2 {
		String work = "";
		String interest = "";
	}

	/**
	 * Each UCT_ flag is a distinct power of two, so flags can be ORed together into editBit and
	 * tested independently with a bitwise AND.
	 */
	private final int UCT_ROOMNAME = 0x01;
	private final int UCT_TYPE = 0x02;
	private final int UCT_JOINTYPE = 0x04;
	private final int UCT_MAXNUM = 0x08;
	private final int UCT_CLASS = 0x10;
	private final int UCT_AVATAR = 0x20;
	private final int UCT_AREA = 0x40;
	private final int UCT_ADDR = 0x80;
	private final int UCT_INTEREST = 0x100;
	private final int UCT_DESCR = 0x200;
	private final int UCT_KEYTAG = 0x400;
	private final int UCT_VISIBLE = 0x800;
	/**
	 * Mask of fields changed in edit mode. It is cleared in onCreate and sent as "edittag". For
	 * example, changing the name and the description gives 0x01 | 0x200 = 0x201.
	 */
	private int editBit;
	/**
	 * Avatar value for the server: either the path returned by the image upload (the json "data")
	 * or a built-in number as a string, such as "3".
	 */
	private String roomImageUrl = "";

	/**
	 * ORs the bit into editBit, so repeated calls with the same bit change nothing. Nothing in
	 * this class clears bits except the reset in onCreate.
	 */
	private void setValueEdited(int bit) {
		editBit |= bit;

	}

	/**
	 * editBit is reset before the form loads. tag and roomId must be read before initView, because
	 * initView branches on tag and queries the room by roomId.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c11_1_1__edit_group);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("编辑群资料");
		editBit = 0;
		Intent i = getIntent();
		// tag still holds its default 0 here, since it is read on the next statement, so these
		// extras are read on every launch. In edit mode, initView later replaces roomtype and
		// groupClass with the stored room's values.
		if (tag != 18) {
			roomtype = i.getIntExtra("roomtype", 0); // 群自身的类型
			groupClass = i.getIntExtra("class", 0); // 群分类
		}
		tag = i.getIntExtra("tag", 0);
		 roomId=i.getLongExtra("roomid", 0);
		Log.d("[ZOZO]", "roomId" + roomId);
		// Order matters here. initView creates user and fills the form, and initCity needs
		// user.location to preselect the city.
		initView();
		initScale();
		initScale2();
		initCity();

	}

	/**
	 * Binds the views and wires the row listeners. In edit mode it also fills every field from the
	 * stored room and seeds the numeric fields, so that submit's comparisons find no change until
	 * the user edits something.
	 */
	private void initView() {
		company = new Company();
		user = new User(Login.instance().curLoginUser);

		
		nameEditText = (EditText) findViewById(R.id.c11_1_1_editgroutname_edittext);
		keywordEditTiext = (EditText) findViewById(R.id.f8_province_bankname_Textview);

		scaleLinearLayout = (LinearLayout) findViewById(R.id.c11_1_edit_groupguimo_linearlayout);
		scaleTextView = (TextView) findViewById(R.id.c11_1_edit_qunguimo_edittext);

		verifyLinearLayout = (LinearLayout) findViewById(R.id.c11_1_edit_jiaqunyangzheng_linearlayout);

		palaceLinearLayout = (LinearLayout) findViewById(R.id.c11_1_edit_suozaidi_linearlayout);
		palaceTextView = (TextView) findViewById(R.id.c11_1_edit_suozaidi_textview);

		interestLinearLayout = (LinearLayout) findViewById(R.id.c11_1_edit_xingqu_linearlayout);

		despalceLinearLayout = (LinearLayout) findViewById(R.id.c11_1_edit_miaoshu_linearlayout2);

		submitTextView = (TextView) findViewById(R.id.submitTextView);

		phothoImageView = (ImageView) findViewById(R.id.photho_imageview);

		chongxingTextView = (TextView) findViewById(R.id.chongxingTextView);

		miaoshuTextView = (TextView) findViewById(R.id.c11_1_miaoshu_suozaidi_textview2);

		yanZhengTextView = (TextView) findViewById(R.id.c11_1_edit_jiaqunyanzheng_textview);

		interestTextView = (TextView) findViewById(R.id.c11_1_xingqu_suozaidi_textview);

		serveTextView = (TextView) findViewById(R.id.servetext);

		// Same view id as submitTextView. The edit branch below relabels this shared button.
		buttomTextView = (TextView) findViewById(R.id.submitTextView);
		checkBox = (CheckBox) findViewById(R.id.departCheckBox);
		serveLinearLayout = (LinearLayout) findViewById(R.id.serveLinearLayout);
		// The service-terms row is shown only outside edit mode. In edit mode the checkbox is
		// pre-checked further down so the terms check in submit passes.
		if (tag != 18)
			serveLinearLayout.setVisibility(View.VISIBLE);

		serveTextView.setOnClickListener(this);

		scaleLinearLayout.setOnClickListener(this);
		verifyLinearLayout.setOnClickListener(this);
		interestLinearLayout.setOnClickListener(this);
		despalceLinearLayout.setOnClickListener(this);
		phothoImageView.setOnClickListener(this);
		palaceLinearLayout.setOnClickListener(this);

		submitTextView.setOnClickListener(this);
		// Edit mode shows the change-avatar text. Its chooser offers camera, gallery, or the
		// built-in picker as items 0, 1 and 2 of R.array.camera_gallery2.
		if (tag == 18) {
			chongxingTextView.setVisibility(View.VISIBLE);
			chongxingTextView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							C11_1_1_EditGroupActivity.this);
					builder.setTitle("上传群头像")
							.setItems(R.array.camera_gallery2,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The 'which' argument contains
											// the index position
											// of the selected item
											if (which == 0) {

												 camera();
											} else if (which == 1) {
												photo();
											} else if (which == 2) {
												// Resets index before opening the built-in picker. A
												// cancelled picker then leaves 100, not an older
												// choice.
												index = 100;
												Intent intent = new Intent(
														C11_1_1_EditGroupActivity.this,
														C11_1_1_1_GroupHeardPicture.class);
												startActivityForResult(intent,
														RESULT_HEADPICTURE);

											}
										}
									});
					AlertDialog dialog = builder.create();
					dialog.show();
					dialogTitleLineColor(dialog);
				
				}
			});
			 // The room must already be stored locally, because its fields are read below without
			 // a null check.
			 TChatRoom room = MsgMgr.instance(this)
			 .queryAChatRoom(roomId);
			 Log.d("[ZOZO]", "room.getAvatar()" +
			 room.getAvatar());
			 // An avatar string longer than 5 characters is treated as a server picture path and
			 // turned into a URL by WebMgr.composeRoomPicPath. A shorter non-empty string is a
			 // built-in number, and an empty one falls back to the first drawable.
			 if(room.getAvatar().length()>5)
			 {
			 
			 
			 String url=WebMgr.composeRoomPicPath((room.getAvatar()));
			 ImageLoader.getInstance().displayImage(
			 url, phothoImageView, ImageLoadTool.optionsAvatarnodefault);
			 }
			 else if (room.getAvatar().length() > 0) // avatar 为内置头像的序号
				{
					// Built-in number mapping: 0 shows headPicture[0], 1 to 10 show headPicture[n
					// - 1], and anything above 10 shows headPicture[0]. For example, "3" shows
					// headPicture[2].
					int index = DataUtil.getInt(room.getAvatar(),
							0);
					if (index == 0) {
						String Url2 = "drawable://" + headPicture[index];
						ImageLoader.getInstance().displayImage(
								Url2,
								phothoImageView,
								ImageLoadTool.optionsAvatarnodefault);
					} else if (index < 11) {

						String Url2 = "drawable://"
								+ headPicture[index - 1];
						ImageLoader.getInstance().displayImage(
								Url2,
								phothoImageView,
								ImageLoadTool.optionsAvatarnodefault);
					} else if (index > 10) {
						String Url2 = "drawable://" + headPicture[0];
						ImageLoader.getInstance().displayImage(
								Url2,
								phothoImageView,
								ImageLoadTool.optionsAvatarnodefault);
					}
				} else {
					String Url2 = "drawable://" + headPicture[0];
					ImageLoader.getInstance().displayImage(Url2,
							phothoImageView, ImageLoadTool.optionsAvatarnodefault);
				}
			roomtype=room.getType();
			 groupClass=room.getRoomclass();
			 Log.d("[ZOZO]","room"+room);
			 nameEditText.setText(room.getRoomname());
			 keywordEditTiext.setText(room.getKeytag());
			 // The label shows "少于N人" built from the stored maximum. maxnum is copied so that
			 // submit sees no size change unless the picker is used.
			 scaleTextView.setText("少于" + room.getMaxnum() + "人");
			 maxnum=room.getMaxnum();
			 // Join types 0 to 3 get a label each. Any other stored value leaves the text as laid
			 // out.
			 if (room.getJointype()==0) {
				 yanZhengTextView.setText("允许任何人加入添加");
			} else if (room.getJointype()==1) {
				yanZhengTextView.setText("需要身份认证");
			} else if (room.getJointype()==2) {
				yanZhengTextView.setText("不允许任何人加入");
			} else if (room.getJointype()==3) {
				yanZhengTextView.setText("需要收费加入");
			}
			 palaceTextView.setText(room.getAddr());
			 interestTextView.setText(room.getInterest());
				miaoshuTextView.setText(room.getDescr());
				// Seeds the text editors with the stored interest and description, so reopening
				// them starts from the saved values.
				workReport.interest = room.getInterest();
				workReport.work = room.getDescr();
		      checkBox.setChecked(true);
			 buttomTextView.setText("修改");
			  // Seeds area and yanzhengType from the room, for the change checks in submit.
			  area=room.getCity();
				yanzhengType=room.getJointype();
		}

		// Replaces the activity-wide listener set on this view above. An avatar tap now either
		// previews the current picture in ImagePagerActivity or, when nothing has been chosen yet
		// in create mode, opens the source chooser.
		phothoImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
						  // Create mode: preview the cropped photo, preview the built-in choice,
						  // or, with roomHeadPictureTag 0, ask for a source.
						  if (tag != 18) { // 点击群头像放大

							if (fileUri != null && roomHeadPictureTag == 1) {
								Intent intent = new Intent(
										C11_1_1_EditGroupActivity.this,
										ImagePagerActivity.class);
								ArrayList<String> arr_urls = new ArrayList<String>();
								arr_urls.add(imageurl);
								intent.putExtra("mArrayUri", arr_urls);
								intent.putExtra("mPagerPosition", 0);

								intent.putExtra("needEdit", false);
								startActivity(intent);
								// 相册有选择图片时

							} else if (roomHeadPictureTag == 8) {
								Intent intent = new Intent(
										C11_1_1_EditGroupActivity.this,
										ImagePagerActivity.class);
								ArrayList<String> arr_urls = new ArrayList<String>();
								// Same clamping as in the edit branch below. A picker result of 4
								// is left unchanged and previews headPicture[4].
								if (index > 11) {
									index = 1;
								} else if (index < 1) {
									index = 0;
								}
								arr_urls.add("drawable://"
										+ headPicture[index]);

								intent.putExtra("mArrayUri", arr_urls);
								intent.putExtra("mPagerPosition", 0);

								intent.putExtra("needEdit", false);
								startActivity(intent);
								// 使用系统图片时
							} else if (roomHeadPictureTag == 0) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										C11_1_1_EditGroupActivity.this);

								builder.setTitle("请选择图片")
										.setItems(
												R.array.camera_gallery2,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// The 'which' argument
														// contains the index
														// position
														// of the selected item
														if (which == 0) {

															camera();
														} else if (which == 1) {
															photo();
														} else if (which == 2) {
															Intent intent = new Intent(
																	C11_1_1_EditGroupActivity.this,
																	C11_1_1_1_GroupHeardPicture.class);
															startActivityForResult(
																	intent,
																	RESULT_HEADPICTURE);

														}
													}
												});
								AlertDialog dialog = builder.create();
								dialog.show();
								dialogTitleLineColor(dialog);

							}

						} else {

							// Edit mode with no new avatar: if the stored avatar is a server path,
							// preview its URL. The room is queried from MsgMgr again on each tap,
							// so the preview reflects the local store.
							if (fileUri == null && roomHeadPictureTag != 8
									&& MsgMgr
											.instance(
													C11_1_1_EditGroupActivity.this)
											.queryAChatRoom(roomId)
											.getAvatar()
											.length() > 5) {
								String url =WebMgr.composeRoomPicPath(MsgMgr
										.instance(
												C11_1_1_EditGroupActivity.this)
										.queryAChatRoom(roomId)
										.getAvatar());
								Intent intent = new Intent(
										C11_1_1_EditGroupActivity.this,
										ImagePagerActivity.class);
								ArrayList<String> arr_urls = new ArrayList<String>();
								arr_urls.add(url);
								intent.putExtra("mArrayUri", arr_urls);
								intent.putExtra("mPagerPosition", 0);

								intent.putExtra("needEdit", false);
								startActivity(intent);
								arr_urls.clear();
							} else if (fileUri != null
									&& roomHeadPictureTag == 1) {
								Intent intent = new Intent(
										C11_1_1_EditGroupActivity.this,
										ImagePagerActivity.class);
								ArrayList<String> arr_urls = new ArrayList<String>();
								arr_urls.add(imageurl);
								intent.putExtra("mArrayUri", arr_urls);
								intent.putExtra("mPagerPosition", 0);

								intent.putExtra("needEdit", false);
								startActivity(intent);
								// 相册有选择图片时

							} else if (roomHeadPictureTag == 8) {
								Intent intent = new Intent(
										C11_1_1_EditGroupActivity.this,
										ImagePagerActivity.class);
								ArrayList<String> arr_urls = new ArrayList<String>();
								// The picker index is 0-based, so after clamping it indexes
								// headPicture directly.
								if (index > 11) {
									index = 1;
								} else if (index < 1) {
									index = 0;
								}
								arr_urls.add("drawable://"
										+ headPicture[index]);

								intent.putExtra("mArrayUri", arr_urls);
								intent.putExtra("mPagerPosition", 0);

								intent.putExtra("needEdit", false);
								startActivity(intent);
								// 使用系统图片时
							}

							else if (roomHeadPictureTag == 0) {
								// Fallback for roomHeadPictureTag 0 when the first edit-mode case
								// did not apply. It previews the stored avatar, whether it is a
								// server path or a built-in number.
								TChatRoom room = MsgMgr.instance(
										C11_1_1_EditGroupActivity.this)
										.queryAChatRoom(roomId);
								if (room.getAvatar().length() > 5) {
									String url = WebMgr
											.composeRoomPicPath(room
													.getAvatar());
									Intent intent = new Intent(
											C11_1_1_EditGroupActivity.this,
											ImagePagerActivity.class);
									ArrayList<String> arr_urls = new ArrayList<String>();
									arr_urls.add(url);
									intent.putExtra("mArrayUri", arr_urls);
									intent.putExtra("mPagerPosition", 0);

									intent.putExtra("needEdit", false);
									startActivity(intent);
									arr_urls.clear();
								} else {
									Intent intent = new Intent(
											C11_1_1_EditGroupActivity.this,
											ImagePagerActivity.class);
									ArrayList<String> arr_urls = new ArrayList<String>();
									int index = DataUtil.getInt(room
											.getAvatar());
									// A stored avatar of up to 5 characters is a built-in number.
									// It is clamped into 1..10 and mapped to headPicture[index -
									// 1].
									if (index > 10) {
										index = 1;
									} else if (index < 1) {
										index = 1;
									}
									arr_urls.add("drawable://"
											+ headPicture[index - 1]);
									intent.putExtra("mArrayUri", arr_urls);
									intent.putExtra("mPagerPosition", 0);

									intent.putExtra("needEdit", false);
									startActivity(intent);
								}
							}
						}

					
					
			}
		});
				

	
	}

	/**
	 * The action-bar home arrow just closes the screen without saving. Other menu items are not
	 * handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Dispatches taps on the form rows and on the submit button. Rows open either an options
	 * picker or a child activity whose result comes back through onActivityResult.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.servetext: // 群服务条款
			Intent intent = new Intent(C11_1_1_EditGroupActivity.this,
					C11_GroupXXActivity.class);
			startActivity(intent);
			break;

		case R.id.c11_1_edit_groupguimo_linearlayout:// 群规模

			// Shows the group-size picker. Its selection sets maxnum and the label.
			scaleOptions.show();
			break;

		case R.id.c11_1_edit_jiaqunyangzheng_linearlayout:// 选择群验证的方式
			
			Intent intent3 = new Intent(C11_1_1_EditGroupActivity.this,
					C11_RoomConditionActivity.class);
			// Join verification is chosen in C11_RoomConditionActivity rather than in
			// scaleOptions2. The reply is parsed under RESULT_REQUEST_PHOTO_CODITON.
			startActivityForResult(intent3, RESULT_REQUEST_PHOTO_CODITON);
			break;

		case R.id.c11_1_edit_suozaidi_linearlayout:// 选择所在地
			cityOptions.show();
			break;

		case R.id.c11_1_edit_xingqu_linearlayout:// 修改群兴趣
			// Opens the shared text editor with the current interest, a 100-word limit, and empty
			// input allowed. The value comes back under the "editvalue" extra.
			Intent intent2 = new Intent(this, SettingMLTextActivity.class);
			intent2.putExtra("stTitle", "兴趣");
			intent2.putExtra("stHint", "请输入内容");
			intent2.putExtra("stValue", workReport.interest);
			intent2.putExtra("stEditTag", 0);
			intent2.putExtra("stMaxWords", 100);
			intent2.putExtra("stCanbeNull", true);
			startActivityForResult(intent2, RESULT_INTEREST);
			break;

		case R.id.c11_1_edit_miaoshu_linearlayout2: // 修改群描述

			Intent intent1 = new Intent(this, SettingMLTextActivity.class);
			intent1.putExtra("stTitle", "群描述");
			intent1.putExtra("stHint", "请输入内容");
			intent1.putExtra("stValue", workReport.work);
			intent1.putExtra("stEditTag", 0);
			intent1.putExtra("stMaxWords", 100);
			intent1.putExtra("stCanbeNull", true);
			startActivityForResult(intent1, RESULT_TOMORROR);
			break;

		// Validates the visible text, not the numeric fields. The first empty field shows a toast
		// and returns without sending anything, so the checks run in this order: name, keyword,
		// size, join type, location, interest, description, then terms.
		case R.id.submitTextView: // 当点击提交时判断是否填写了全部的资料

			String roomName = nameEditText.getText().toString();// 群名称
			String address = palaceTextView.getText().toString();// 所属地
			String miaoshu = miaoshuTextView.getText().toString(); // 群描述
			String keyword = keywordEditTiext.getText().toString();// 关键字
			String interest = interestTextView.getText().toString();// 兴趣
			String guimo = scaleTextView.getText().toString(); // 群规模
			String yanzhengTypeStr = yanZhengTextView.getText().toString(); // 群验证方式
			Log.d("[ZOZO]", "checkBox.isChecked():" + checkBox.isChecked());
			if (roomName.isEmpty()) {
				showMiddleToast("请输入群名称");
				return;
			} else if (keyword.isEmpty()) {
				showMiddleToast("请输入关键字");
				return;
			} else if (guimo.isEmpty()) {
				showMiddleToast("请选择群规模");
				return;
			} else if (yanzhengTypeStr.isEmpty()) {
				showMiddleToast("请选择群验证方式");
				return;
			} else if (address.isEmpty()) {
				showMiddleToast("请选择所在地");
				return;

			} else if (interest.isEmpty()) {
				showMiddleToast("请填写兴趣");
				return;
			} else if (miaoshu.isEmpty()) {
				showMiddleToast("请填写群描述");
				return;
			} else if (!checkBox.isChecked()) {

				showMiddleToast("请阅读并同意群服务协议");
				return;
			} else if (roomImageUrl == null && roomHeadPictureTag != 8) {
				showMiddleToast("请选择图片");
				return;
			}

			// Edit mode: each form value is compared with the stored room and the matching UCT_
			// bit is set. For example, if only the keyword differs, editBit becomes 0x400 and only
			// "keytag" is sent.
			if (tag == 18) {
				TChatRoom room = MsgMgr.instance(this)
						.queryAChatRoom(roomId);
				
				// A photo or built-in choice marks the avatar as changed. In edit mode the photo
				// was already uploaded when the crop finished, so roomImageUrl holds the server's
				// path by now.
				if (fileUri != null && roomHeadPictureTag == 1) { // 相册有选择图片时

					setValueEdited(UCT_AVATAR);

				}
				if (roomHeadPictureTag == 8) {

					setValueEdited(UCT_AVATAR);
				}
				if (!roomName.equals(room.getRoomname())) {
					setValueEdited(UCT_ROOMNAME);
				}

				if (!keyword.equals(room.getKeytag())) {
					setValueEdited(UCT_KEYTAG);
				}
				// maxnum is compared numerically. Re-picking the same size does not set the bit.
				if (maxnum != room.getMaxnum()) {
					setValueEdited(UCT_MAXNUM);
				}
				if (yanzhengType != room.getJointype()) {
					setValueEdited(UCT_JOINTYPE);
				}
				if (!address.equals(room.getAddr())) {
					setValueEdited(UCT_ADDR);
				}
				if (!interest.equals(room.getInterest())) {
					setValueEdited(UCT_INTEREST);
				}
				if (!miaoshu.equals(room.getDescr())) {
					setValueEdited(UCT_DESCR);
				}
				// area is compared with the stored city id, so changing the label without changing
				// the city sets only UCT_ADDR.
				if (area != room.getCity()) {
					setValueEdited(UCT_AREA);
				}
				if (!roomName.equals(room.getRoomname())) {
					setValueEdited(UCT_ROOMNAME);
				}

			}

			// Sends createroom or updateroom, depending on tag, with the values checked above.
			uploardingCreatGroup(); // 提交群资料的方法
			break;

		}

	}

	/**
	 * 点击拍摄相片
	 */
	private void camera() {

		

		// Below Android M, permissions are granted at install, so the camera starts directly.
		// Otherwise, both storage read and camera permission must be granted before launching. If
		// neither rationale flag is set (a first request, or "don't ask again"), the request is
		// made straight away; otherwise an explanatory dialog comes first.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

			// fileUri is set before the launch so that onActivityResult still has the output
			// location when the capture result comes back without an Intent.
			Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// 生成用于保存图片的Uri
			fileUri = CameraPhotoUtil.getOutputMediaFileUri();
			in.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

			startActivityForResult(in, RESULT_REQUEST_PHOTO);

		} else {

			if (ContextCompat.checkSelfPermission(
					C11_1_1_EditGroupActivity.this,
					Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat
							.checkSelfPermission(
									C11_1_1_EditGroupActivity.this,
									Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

				// 第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()返回true
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_EXTERNAL_STORAGE)
						&& !ActivityCompat
								.shouldShowRequestPermissionRationale(this,
										Manifest.permission.CAMERA)) {
					// Request code 101 makes onRequestPermissionsResult call camera() again once
					// both permissions are granted.
					ActivityCompat.requestPermissions(
							C11_1_1_EditGroupActivity.this,
							new String[] {
									Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.CAMERA }, 101);
				} else {
					showDialog("权限提示", "使用相机需要获取访问权限，现在开启？",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									C11_1_1_EditGroupActivity.super
											.cancelAlertDialog();
									ActivityCompat.requestPermissions(
											C11_1_1_EditGroupActivity.this,
											new String[] {
													Manifest.permission.READ_EXTERNAL_STORAGE,
													Manifest.permission.CAMERA },
											101);
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									C11_1_1_EditGroupActivity.super
											.cancelAlertDialog();
								}
							}, "确定", "取消");
				}
			} else {

				Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// 生成用于保存图片的Uri
				fileUri = CameraPhotoUtil.getOutputMediaFileUri();
				in.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

				startActivityForResult(in, RESULT_REQUEST_PHOTO);

			}
		}
	}

	/**
	 * 从系统相册里选择照片
	 */
	private void photo() {
		

		// Same permission pattern as camera(). It needs both storage read and camera permission
		// and uses request code 100, whose grant reopens the gallery picker directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, RESULT_REQUEST_PHOTO); // 返回到相册页面
		} else {

			if (ContextCompat.checkSelfPermission(
					C11_1_1_EditGroupActivity.this,
					Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat
							.checkSelfPermission(
									C11_1_1_EditGroupActivity.this,
									Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

				// 第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()返回true
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_EXTERNAL_STORAGE)
						&& !ActivityCompat
								.shouldShowRequestPermissionRationale(this,
										Manifest.permission.CAMERA)) {
					ActivityCompat.requestPermissions(
							C11_1_1_EditGroupActivity.this, new String[] {
									Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.CAMERA }, 100);
				} else {
					showDialog("权限提示", "使用相机需要获取访问权限，现在开启？",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									C11_1_1_EditGroupActivity.super
											.cancelAlertDialog();
									ActivityCompat.requestPermissions(
											C11_1_1_EditGroupActivity.this,
											new String[] {
													Manifest.permission.READ_EXTERNAL_STORAGE,
													Manifest.permission.CAMERA },
											100);
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									C11_1_1_EditGroupActivity.super
											.cancelAlertDialog();
								}
							}, "确定", "取消");
				}
			} else {

				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, RESULT_REQUEST_PHOTO); // 返回到相册页面
			}
		}

	}

	/**
	 * 初始化群规模
	 */
	private void initScale() {
		// Builds a single-level picker from R.array.group_scale. The chosen position maps to
		// maxnum as 0→50, 1→100, 2→200, 3→500, 4→1000 and 5→2000. For example, the third entry
		// gives maxnum 200 and company.scale 3.
		scaleOptions = new OptionsPickerView<String>(this);
		final String[] items = getResources().getStringArray(
				R.array.group_scale);
		final ArrayList<String> options1Items = new ArrayList<String>();
		for (int i = 0; i < items.length; i++) {
			options1Items.add(items[i]);
		}
		scaleOptions.setPicker(options1Items);
		scaleOptions.setTitle(getString(R.string.grounp_edit_orgscale));
		scaleOptions.setCyclic(false);
		scaleOptions.setSelectOptions(0);
		scaleOptions
				.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						String value = options1Items.get(options1);
						company.scale = options1 + 1;
						// Positions above 5 still set the label from the array, but leave maxnum
						// unchanged.
						if (options1 == 0) {
							maxnum = 50;
						}
						if (options1 == 1) {
							maxnum = 100;
						}
						if (options1 == 2) {
							maxnum = 200;
						}
						if (options1 == 3) {
							maxnum = 500;
						}
						if (options1 == 4) {
							maxnum = 1000;
						}
						if (options1 == 5) {
							maxnum = 2000;
						}

						scaleTextView.setText(value);

					}

				});

	}

	/**
	 * 初始化验证方式
	 */
	private void initScale2() {
		// Builds a picker from R.array.grunp_renzheng_type whose chosen position becomes
		// yanzhengType directly. The label is taken from the same array.
		scaleOptions2 = new OptionsPickerView<String>(this);

		final String[] items = getResources().getStringArray(
				R.array.grunp_renzheng_type);
		final ArrayList<String> options1Items = new ArrayList<String>();
		for (int i = 0; i < items.length; i++) {
			options1Items.add(items[i]);
		}
		scaleOptions2.setPicker(options1Items);
		scaleOptions2.setCyclic(false);
		scaleOptions2.setSelectOptions(0);
		scaleOptions2
				.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						String value = options1Items.get(options1);
						// 选得项为0时为允许任何人加入

						yanzhengType = options1;
						yanZhengTextView.setText(value);
					}

				});

	}

	/**
	 * 初始化城市选择器
	 */
	private void initCity() {
		// Builds a two-level province and city picker from AddressMgr and preselects the user's
		// own location. options2Items is index-aligned with options1Items, so a province position
		// also selects its city list.
		cityOptions = new OptionsPickerView<String>(this);

		final ArrayList<String> options1Items = new ArrayList<String>();
		final ArrayList<ArrayList<AddressMgr.CityMapIndex>> options2Items = new ArrayList<ArrayList<AddressMgr.CityMapIndex>>();

		options1Items.addAll(AddressMgr.instance(C11_1_1_EditGroupActivity.this).firstLevelArray); // 把所有省添加进去
		for (String prov : options1Items) {
			// Every province in firstLevelArray must have an entry in mapProv, because the lookup
			// result is passed straight to addAll.
			ArrayList<AddressMgr.CityMapIndex> arr = new ArrayList<AddressMgr.CityMapIndex>();
			arr.addAll(AddressMgr.instance(C11_1_1_EditGroupActivity.this).mapProv
					.get(prov));
			options2Items.add(arr);
		}

		cityOptions.setPicker(options1Items, options2Items, true);

		// 根据自己用户数据开启初始的地区显示
		AddressMgr.CityMapIndex cur_mi = AddressMgr.instance(
				C11_1_1_EditGroupActivity.this).queryCity(user.location);
		// Both default to 0, the first province and its first city, when the user's location is
		// unknown or not matched.
		int init_prov = 0;
		int init_city = 0;
		if (cur_mi != null) {
			boolean found = false;
			for (int i = 0; i < options1Items.size(); i++) {
				if (options1Items.get(i).equals(cur_mi.prov)) {
					init_prov = i;
					found = true;
					break;
				}
			}
			// The city is matched by lid, not by name. If the province is found but the city is
			// not, init_city stays 0.
			if (found) {
				ArrayList<AddressMgr.CityMapIndex> city_list = options2Items
						.get(init_prov);
				if (city_list != null && city_list.size() > 0) {
					for (int i = 0; i < city_list.size(); i++) {
						AddressMgr.CityMapIndex mi = city_list.get(i);
						if (mi != null && mi.lid == user.location) {
							init_city = i;
							break;
						}
					}
				}
			}
		}

		cityOptions.setTitle(getString(R.string.shifu_edit_citytype));
		cityOptions.setCyclic(false, false, false);
		// The third level is unused, so its position is 0, and no level wraps around.
		cityOptions.setSelectOptions(init_prov, init_city, 0);
		cityOptions
				.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						// 返回的分别是三个级别的选中位置
						String tx = options1Items.get(options1);
						ArrayList<AddressMgr.CityMapIndex> city_list = options2Items
								.get(options1);
						AddressMgr.CityMapIndex mi = city_list.get(option2);
						// 用id
						if (mi.prov.contains("上海")) {

							// Provinces whose name contains one of these four municipality names
							// get a fixed area code. Every other choice uses the city's own lid.
							area = 9;
						}
						// 直辖市，目前按标准这样处理
						else if (mi.prov.contains("北京")) {
							area = 1;
						} else if (mi.prov.contains("天津")) {
							area = 2;
						} else if (mi.prov.contains("重庆")) {
							area = 22;
						} else
							area = mi.lid;

						// The label is "province city", and this text is what submit sends as
						// "addr".
						palaceTextView.setText(tx + " " + mi.city);
						Log.d("[ZOZO]", "prov:" + tx + " city:" + mi.city);
					}
				});
	}

	/**
	 * Uploads the cropped photo for room id through WebMgr.request_Uproompic. On success it stores
	 * the returned path in roomImageUrl. In create mode (tag 0), success continues to
	 * uploardingCreatGroup2, and every failure path saves the room locally without an avatar, so
	 * the creation is not lost. In edit mode it only refreshes roomImageUrl for the later submit.
	 */
	private void uploardingCreatGroupImage(Uri mImageCaptureUri, int id) { // 上传群头像图片
		showProgressBar(true); // 设置进度条

		File newfile = null;
		try {
			// Scaling happens first, and the scaled file, not the crop output itself, is what gets
			// uploaded.
			newfile = photoOperate.scal(mImageCaptureUri, 409600L);
		} catch (Exception e) {
			showMiddleToast("缩放图片失败");
			Global.errorLog(e);
			showProgressBar(false);
			if (tag == 0) {
				saveCreatedRoom(id);
			}
			return;
		}
		if (newfile != null && newfile.exists() == true) {
			showProgressBar(true);
			String filename = newfile.getAbsolutePath();
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("file", "upfile");
			param.put("roomid", id);
			param.put("globalkey", Login.instance().globalkey);
			param.put("session", Login.instance().websession);
			Log.d("[ZOZO]", "PARAM:" + param.toString());
			WebMgr.instance().request_Uproompic(
					param, filename,
					new WebMgrCompletion() {
						public void parseJson(JSONObject json, int error) {
							showProgressBar(false);
							if (error == 0) {
								Log.d("[ZOZO]", "json" + json + ";error:"
										+ error);
								// Status 1 means the upload was accepted and "data" holds the
								// stored path.
								if (json.optInt("status") == 1) {
									roomImageUrl = json.optString("data");
									if (tag == 0) {
										uploardingCreatGroup2(id);
									}
									// Returning here skips the fallback save, because
									// uploardingCreatGroup2 saves the room itself once its request
									// succeeds.
									return;
								} else {
									showMiddleToast("请检查网络");
								}
							}
							// Reached on a transport error or a non-1 status. In create mode the
							// room is still saved locally.
							if (tag == 0) {
								saveCreatedRoom(id);
							}
						}

						public void done() {

						}
					});
		} else {
			showProgressBar(false);
			if (tag == 0) {
				saveCreatedRoom(id);
			}
		}
	}

	/**
	 * Builds the request parameters from the current form and sends them with
	 * WebMgr.request_Chatroom. For edit (tag 18) it sends only the fields flagged in editBit; for
	 * create (tag 0) it sends every field. On success it runs the follow-up for the mode and
	 * closes the screen.
	 */
	private void uploardingCreatGroup() { // 提交群资料请求方法

		String roomName = nameEditText.getText().toString();// 群名称
		String address = palaceTextView.getText().toString();// 所属地
		String miaoshu = miaoshuTextView.getText().toString(); // 群描述
		String keyword = keywordEditTiext.getText().toString();// 关键字
		String interest = interestTextView.getText().toString();// 兴趣

		showProgressBar(true); // 设置进度条
		final HashMap<String, Object> param = new HashMap<String, Object>();

		if (tag == 18) { // 编辑群资料
			// A built-in choice is stored as a 1-based number string. For example, picker index 2
			// becomes "3".
			if (roomHeadPictureTag == 8)
				roomImageUrl = (index + 1) + "";
			param.put("type", "updateroom");
			param.put("roomid", roomId);// 群ID
			param.put("globalkey", Login.instance().globalkey);
			param.put("session", Login.instance().websession);
			// Each optional field is added only when its bit is set. The full mask is also sent as
			// "edittag" below.
			if ((editBit & UCT_ROOMNAME) > 0) // 判断值是否被修改
			{
				param.put("roomname", roomName);
			}

			if ((editBit & UCT_TYPE) > 0) // 判断值是否被修改
			{
				param.put("roomtype", roomtype);
			}

			if ((editBit & UCT_JOINTYPE) > 0) // 判断值是否被修改
			{
				param.put("jointype", yanzhengType);
			}

			if ((editBit & UCT_MAXNUM) > 0) // 判断值是否被修改
			{
				param.put("maxnum", maxnum);
			}

			if ((editBit & UCT_CLASS) > 0) // 判断值是否被修改
			{
				param.put("class", groupClass);
			}

			if ((editBit & UCT_AVATAR) > 0) // 判断值是否被修改
			{
				param.put("avatar", roomImageUrl);
			}
			// When UCT_VISIBLE is set, the avatar entry is overwritten: with the uploaded path for
			// a photo, or with an empty string for a built-in choice.
			if ((editBit & UCT_VISIBLE) > 0) {
				
				if (roomHeadPictureTag == 1 && roomImageUrl.length() > 0) {
					param.put("avatar", roomImageUrl);
				} else if (roomHeadPictureTag == 8) {
					param.put("avatar", "");

				}
			}

			if ((editBit & UCT_AREA) > 0) // 判断值是否被修改
			{
				param.put("area", area);
			}

			if ((editBit & UCT_ADDR) > 0) // 判断值是否被修改
			{
				param.put("addr", address);
			}

			if ((editBit & UCT_INTEREST) > 0) // 判断值是否被修改
			{
				param.put("interest", interest);
			}

			if ((editBit & UCT_DESCR) > 0) // 判断值是否被修改
			{
				param.put("descr", miaoshu);
			}

			if ((editBit & UCT_KEYTAG) > 0) // 判断值是否被修改
			{
				param.put("keytag", keyword);
			}

			if ((editBit & UCT_VISIBLE) > 0) // 判断值是否被修改
			{
				param.put("visible", 0);
			}

			param.put("edittag", editBit);
			
			
		}
		
		else if (tag == 0) { // 创建群资料
			// In create mode no upload has happened yet. A photo choice therefore sends
			// roomImageUrl as it stands, and the photo itself is uploaded once the new room id is
			// returned.
			param.put("type", "createroom");
			param.put("globalkey", Login.instance().globalkey);
			param.put("session", Login.instance().websession);
			param.put("roomname", roomName);
			param.put("roomtype", roomtype);
			param.put("jointype", yanzhengType);
			param.put("maxnum", maxnum);
			param.put("class", groupClass);
			if (roomHeadPictureTag == 1) { // 相册有选择图片时

				param.put("avatar", roomImageUrl);

			} else if (roomHeadPictureTag == 8) {

				// The built-in choice is sent here as an Integer index + 1, whereas the edit path
				// sends the same number as a String.
				param.put("avatar", (index + 1));
			}

			param.put("area", area);
			param.put("addr", address);
			param.put("interest", interest);
			param.put("descr", miaoshu);
			param.put("keytag", keyword);
			param.put("visible", 0);
		}
		Log.d("[ZOZO]", "PARAM:" + param.toString());
		WebMgr.instance().request_Chatroom(param,
				new WebMgrCompletion() {
					public void parseJson(JSONObject json, int error) { // 解析json

						showProgressBar(false); // 隐藏弹出框
						if (error == 0) {
							// Status 1 is success. In create mode "data" carries the id of the new
							// room.
							int status = json.optInt("status");
							if (status == 1) { // 判断创建群资料是否成功
								Log.d("[ZOZO]", "json:" + json.toString());
								showMiddleToast("提交成功"); // 弹出提交成功的提示
								int id = json.optInt("data");
								// Create mode picks its follow-up by avatar kind: upload the
								// photo, set the built-in number, or save locally straight away.
								// The follow-up's own callback still runs after finish().
								if (tag == 0) {
									if (roomHeadPictureTag == 1) { // 相册有选择图片时
										uploardingCreatGroupImage(fileCropUri, id);
									}

									else if (roomHeadPictureTag == 8) {
										// 使用系统图片时
										uploardingCreatGroup2(id);
									} else {
										saveCreatedRoom(id);
									}
									finish();
								} else if(tag==18) {
									// Edit mode passes the locally stored room to
									// MsgMgr.doWebUpdateRooms, then closes the screen.
									TChatRoom room=MsgMgr.instance(C11_1_1_EditGroupActivity.this)
										    .queryAChatRoom(roomId);
										
											ArrayList<TChatRoom> rooms=new ArrayList<TChatRoom>();
											rooms.add(room);
											MsgMgr.instance(C11_1_1_EditGroupActivity.this).doWebUpdateRooms(rooms);
									
										 
									finish();
								}
								finish();
							} else if (status == WebConst.Error_room_exceed_max) {
								// Known server errors (room limit reached, sensitive words) show a
								// specific toast. Any other non-1 status shows nothing and keeps
								// the screen open.
								showMiddleToast("一个人最多只能创建10个群，你已达到上限");

							} else if (status == WebConst.Error_sensitive_words) {
								showMiddleToast("创建的群中含有敏感词!!!");

							}
						} else { // 如果点击提交发送失败则提示发送失败
							// A transport error, where error is non-zero.
							showMiddleToast(R.string.send_feedback_faild);

						}
					}

					@Override
					public void done() {

					}
				});
	}

	/**
	 * Second request after creation. It sends updateroom for the new id with only the avatar and
	 * the edittag mask. Success saves the room locally using the form text captured when the
	 * request was sent; a room-limit status gets its own toast, and every other outcome shows the
	 * send-failure toast.
	 */
	private void uploardingCreatGroup2(final int id) { // 提交群资料请求方法
		// Set before the request parameters are built, so that edittag includes 0x20 for the
		// avatar.
		setValueEdited(UCT_AVATAR); // 改了头像后
		final String roomName = nameEditText.getText().toString();// 群名称
		final String address = palaceTextView.getText().toString();// 所属地
		final String miaoshu = miaoshuTextView.getText().toString(); // 群描述
		final String keyword = keywordEditTiext.getText().toString();// 关键字
		final String interest = interestTextView.getText().toString();// 兴趣

		showProgressBar(true); // 设置进度条
		final HashMap<String, Object> param = new HashMap<String, Object>();

		// Same 1-based conversion as in uploardingCreatGroup, so roomImageUrl also holds the
		// built-in number for saveSqlite.
		if (roomHeadPictureTag == 8)
			roomImageUrl = (index + 1) + "";
		param.put("type", "updateroom");
		param.put("roomid", id);// 群id
		param.put("globalkey", Login.instance().globalkey);
		param.put("session", Login.instance().websession);
		param.put("avatar", roomImageUrl);
		param.put("edittag", editBit);

		Log.d("[ZOZO]", "PARAM:" + param.toString());
		WebMgr.instance().request_Chatroom(param,
				new WebMgrCompletion() {
					public void parseJson(JSONObject json, int error) { // 解析json

						showProgressBar(false); // 隐藏弹出框
						if (error == 0) {
							int status = json.optInt("status");
							if (status == 1) { // 判断创建群资料是否成功

								showMiddleToast("提交成功"); // 弹出提交成功的提示
								saveSqlite(id, roomName, address, interest,
										miaoshu, keyword);
								finish();
								return;
							} else if (status == WebConst.Error_room_exceed_max) {
								showMiddleToast("一个人最多只能创建10个群，你已达到上限");
								return;
							}

						}
						// 其余情况均提示发送失败
						showMiddleToast(R.string.send_feedback_faild);
					}

					@Override
					public void done() {

					}
				});
	}

	/**
	 * Saves the room with the form's current text. It is used when the avatar step fails or no
	 * avatar was chosen.
	 */
	private void saveCreatedRoom(int id) {
		saveSqlite(id, nameEditText.getText().toString(),
				palaceTextView.getText().toString(),
				interestTextView.getText().toString(),
				miaoshuTextView.getText().toString(),
				keywordEditTiext.getText().toString());
	}

	/**
	 * Writes the newly created room and the creator's member row to the local store. The room
	 * starts with total 1, the creator's global key, version 1, and the numeric fields from the
	 * form. Only the member write's callback acts: it posts WRE_NEEDWEBUPDATE on the default
	 * EventBus.
	 */
	private void saveSqlite(int id, String roomName, String address,
			String interest, String miaoshu, String keyword) {

		TChatRoom room = new TChatRoom();
		room.setRoomid(id);
		room.setRoomname(roomName);
		room.setTotalnum(1);
		room.setCreategk(Login.instance().globalkey);
		room.setType(DataUtil.getShort(roomtype, (short) 0));
		room.setJointype(DataUtil.getShort(yanzhengType, (short) 0));
		room.setMaxnum(maxnum);
		room.setRoomclass(DataUtil.getShort(groupClass, (short) 0));
		// The avatar is stored only for a built-in choice or a non-empty uploaded path. Otherwise
		// it is left as TChatRoom's default.
		if (roomHeadPictureTag == 8) {

			room.setAvatar(roomImageUrl);
		} else if (roomHeadPictureTag == 1 && roomImageUrl.length() > 0) {

			room.setAvatar(roomImageUrl);
		}

		room.setAddr(address);
		room.setCity(area);
		room.setInterest(interest);
		room.setDescr(miaoshu);
		room.setKeytag(keyword);
		room.getVer();
		room.setVer(1);

		MsgMgr.instance(C11_1_1_EditGroupActivity.this).doUpdateARoom(room,
				new DBMgrCompletion() {

					@Override
					public void DBMgrCompletionHandler(
							DBMgrCompletion.DBCompletionResultType msgID, Object param1,
							int param2) {
					}
				});
		// initDefault runs first. The room id, global key, name and avatar set afterwards then
		// override its defaults for the current user.
		TRoomMember roomMember = new TRoomMember();
		roomMember.initDefault();
		roomMember.setRoomid(room.getRoomid());
		roomMember.setGlobalkey(Login.instance().globalkey);
		roomMember.setName(Login.instance().curLoginUser.name);
		roomMember.setRcvtype(DataUtil.getShort(0, (short) 0));
		roomMember.setAvatar(Login.instance().curLoginUser.avatar);

		MsgMgr.instance(C11_1_1_EditGroupActivity.this).doUpdateARoomMember(
				roomMember, new DBMgrCompletion() {

					@Override
					public void DBMgrCompletionHandler(
							DBMgrCompletion.DBCompletionResultType msgID, Object param1,
							int param2) {
						EventBus.getDefault().post(
								new WorkReportEvent(
										WorkReportEvent.WREvent.WRE_NEEDWEBUPDATE));
					}
				});

	}

	/**
	 * Routes each request code to its handler. The camera and gallery result starts the crop, the
	 * crop result shows the photo (and uploads it in edit mode), the text editors fill interest
	 * and description, the avatar picker records a built-in choice, and the condition screen sets
	 * the join type.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) { // 选择图片返回事件

		if (requestCode == RESULT_REQUEST_PHOTO) {

			if (resultCode == RESULT_OK) {

				// The photo choice is marked before cropping. A failed or cancelled crop therefore
				// leaves roomHeadPictureTag at 1 with fileCropUri set.
				roomHeadPictureTag = 1;
				if (i != null) {
					// 相册选择后的情况
					fileUri = i.getData();
				}
				try {
					// A fresh output Uri is created for each crop, and the crop is requested at
					// 640x640.
					fileCropUri = CameraPhotoUtil.getOutputMediaFileUri();

					Helper.cropImageUri(this, fileUri, fileCropUri, 640, 640,
							RESULT_REQUEST_PHOTO_CROP);
				} catch (Exception e) {
					showMiddleToast("缩放图片失败");
					Global.errorLog(e);

				}
			}
		}

		if (requestCode == RESULT_REQUEST_PHOTO_CROP) {
			if (resultCode == RESULT_OK) {

				imageurl = "file://" + Global.getPath(this, fileCropUri);
				ImageLoader.getInstance().displayImage(imageurl,
						phothoImageView, ImageLoadTool.optionsAvatarnodefault);

				ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(imageurl);
				phothoImageView.setTag(param);
				// Edit mode uploads the crop right away, so submit can send the server path.
				// Create mode waits until the room id exists.
				if (tag != 0) {

					uploardingCreatGroupImage(fileCropUri, (int) roomId); // 编辑群头像
				}
				if(fileUri!=null)
				chongxingTextView.setVisibility(View.VISIBLE);

			}

		}

		// A null Intent, such as after a cancel, leaves the description unchanged. A null or empty
		// "editvalue" clears the label.
		if (requestCode == RESULT_TOMORROR) {
			if (i != null) {

				String miaoshu = i.getStringExtra("editvalue");

				workReport.work = miaoshu;

				if (workReport.work != null && workReport.work.length() > 0) {
					miaoshuTextView.setText(workReport.work);

				} else
					miaoshuTextView.setText("");

			}

		} else if (requestCode == RESULT_INTEREST) {
			if (i != null) {

				String interest = i.getStringExtra("editvalue");

				workReport.interest = interest;

				if (workReport.interest != null
						&& workReport.interest.length() > 0) {
					interestTextView.setText(workReport.interest);

				} else
					interestTextView.setText("");

			}

		} else if (requestCode == RESULT_HEADPICTURE) {
			// The picker's "index" extra defaults to 0 and is used directly as the headPicture
			// position. For example, 3 shows headPicture[3] and is later sent as 4.
			if (i != null) {
				roomHeadPictureTag = 8;

				index = i.getIntExtra("index", 0);
				String Url2 = "drawable://" + headPicture[index];
				ImageLoader.getInstance().displayImage(Url2, phothoImageView,
						ImageLoadTool.optionsAvatarnodefault);
				chongxingTextView.setVisibility(View.VISIBLE);

			}

		} else if (requestCode == RESULT_REQUEST_PHOTO_CODITON) {
			
			 
			 // "a", "b" and "c" map to join types 0, 1 and 2. Any other string is treated as a
			 // paid join (type 3), and the string itself is shown as the amount. For example, "20"
			 // shows "加群收费20元".
			 if (i != null) {
				String type = i.getStringExtra("type");
				if (type.equals("a")) {
					yanzhengType=0;
					yanZhengTextView.setText("允许任何人");
				} else if (type.equals("b")) {
					yanzhengType=1;
					yanZhengTextView.setText("需要身份证");
				} else if (type.equals("c")) {
					yanzhengType=2;
					yanZhengTextView.setText("不允许任何人加入");
				} else {
					yanzhengType=3;
					yanZhengTextView.setText("加群收费" + type + "元");
				}
			}
			


		}
		
	// Re-attached after every result. It replaces the initView listener, so choosing camera or
	// gallery now also sets roomHeadPictureTag to 1 before launching.
	chongxingTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						C11_1_1_EditGroupActivity.this);
				builder.setTitle("请选择图片")
						.setItems(R.array.camera_gallery2,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The 'which' argument contains the
										// index position
										// of the selected item
										if (which == 0) {
											roomHeadPictureTag = 1;

											camera();
										} else if (which == 1) {
											roomHeadPictureTag = 1;
											photo();
										} else if (which == 2) {
											Intent intent = new Intent(
													C11_1_1_EditGroupActivity.this,
													C11_1_1_1_GroupHeardPicture.class);
											startActivityForResult(intent,
													RESULT_HEADPICTURE);

										}
									}
								});
				AlertDialog dialog = builder.create();
				dialog.show();
				dialogTitleLineColor(dialog);
			
			}
		});
		// The superclass is called last, after every request code has been handled here.
		super.onActivityResult(requestCode, resultCode, i); // 返回重写事件
	}

	@Override

	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		// Request codes not listed here are ignored.
		switch (requestCode) {

		// photo() uses request code 100 and camera() uses 101. grantResults[0] is
		// READ_EXTERNAL_STORAGE, the first entry in the request array. A grant continues with the
		// gallery picker or the camera, matching the method that asked.
		case 100: {
			// If request is cancelled, the result arrays are empty.

			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED

					) {

				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, RESULT_REQUEST_PHOTO); // 返回到相册页面

			} else {
				showMiddleToast("发送照片需要开启读取文件的权限");
			}
			return;
		}

		case 101: {
			// Both results must be granted. camera() then re-checks the permissions and takes its
			// launch branch.
			if (grantResults.length > 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				camera();
			} else {
				showMiddleToast("使用相机需要获取访问权限");
			}
			return;
		}

		}
	}

	/**
	 * List adapter that shows one ImageView per drawable id in headImager. It recycles rows
	 * through ViewHolder1.
	 */
	class ChatTypeAdapter extends BaseAdapter {
		private Context ctx;
		private LayoutInflater mLayoutInflater = null;
		private ArrayList<Integer> headImager = new ArrayList<Integer>();

		public ChatTypeAdapter(Context context,
				ArrayList<Integer> headImager) {
			this.ctx = context;
			mLayoutInflater = LayoutInflater.from(context);
			this.headImager = headImager;
		}

		public void resetData(List<Map<String, Object>> msgList) {

			msgList.clear();

			if (msgList != null && msgList.size() > 0) {
				msgList.addAll(msgList);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return headImager.size();
		}

		@Override
		public Object getItem(int position) {

			return headImager.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are inflated from R.layout.c11_groupheadimager only when no view is recycled. The
		 * holder is cached in the view tag, so findViewById runs once per row view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int showimaegID = headImager.get(position);
			ViewHolder1 viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder1();
				convertView = mLayoutInflater.inflate(
						R.layout.c11_groupheadimager, parent, false);
				viewHolder.avatar = (ImageView) convertView
						.findViewById(R.id.imageview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder1) convertView.getTag();
			}
			viewHolder.avatar.setImageResource(showimaegID);
			return convertView;
		}
	}

	/**
	 * Caches the avatar ImageView of a row for reuse in getView.
	 */
	class ViewHolder1 {
		ImageView avatar;
	}

}
