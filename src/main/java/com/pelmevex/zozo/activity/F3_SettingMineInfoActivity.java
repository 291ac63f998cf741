/*
 * Lets the signed-in user edit their own profile. A working User is built from the login user.
 * Each row opens an editor activity, picker or dialog, and the result is written into that User
 * with a flag bit OR'd into editBit. The save item shows only while editBit is non-zero.
 * Submitting first uploads a newly recorded dialect clip when its bit is set, then posts only the
 * flagged fields. On success it pushes them into the login user and the local contact table, then
 * finishes. The avatar follows its own path: capture or pick, crop, copy locally, and upload at
 * once, outside editBit.
 */
package com.pelmevex.zozo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.external.pickerview.OptionsPickerView;
import com.external.tagview.Tag;
import com.external.tagview.TagView;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.util.MapUtil;
import com.pelmevex.zozo.activity.util.SharedPreferenceUtils;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.photopick.CameraPhotoUtil;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.dialog.CustomDialog;
import com.pelmevex.zozo.dialog.DatePickerFragment;
import com.pelmevex.zozo.dialog.RadioListDialog;
import com.pelmevex.zozo.dialog.TimerDialog;
import com.pelmevex.zozo.fragment.PlaybackFragment;
import com.pelmevex.zozo.interf.DownloadCompletion;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.AddressMgr;
import com.pelmevex.zozo.manager.IndustryMgr;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.AvatarCacheView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements DatePickerFragment.DateSet so the birthday picker started in onClick reports back
 * through dateSetResult.
 */
public class F3_SettingMineInfoActivity extends BackActivity
		implements OnClickListener,DatePickerFragment.DateSet {

	/**
	 * Working copy that every editor writes into; the login user only receives these values after
	 * the server accepts them in submit2.
	 */
	private User user;

	private static String TAG = "F3_SettingMineInfoActivity";
	public static String TITLE = "示例通分享";
	public static final int MARKET_TYPE_WECHAT = 1;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they must
	 * stay distinct. RESULT_REQUEST_PHOTO serves both camera and gallery.
	 */
	private final int RESULT_REQUEST_INDUSTRY = 1002;
	private final int RESULT_REQUEST_PHOTO = 1005;
	private final int RESULT_REQUEST_PHOTO_CROP = 1006;
	private final int RESULT_REQUEST_SETTEXT = 1007;
	private final int RESULT_REQUEST_SETMLTEXT = 1008;
	private final int RESULT_REQUEST_SETOP = 1009;
	public static final int RESULT_REQUEST_VOICERECORD = 1019;// 录音界面
	AvatarCacheView avatar;
	View truenamelayout;// 实名制
	View nicknamelayout;
	View sexlayout, birthlayout, arealayout;
	View industrylayout;
	View companylayout;
	View joblayout;
	View supplylayout;
	View needlayout;
	View tagslayout;
	View interestlayout;
	View shcoollayout;
	View jiaxianglayout;
	View qingganlayout;

	private TextView teleView;
	private TextView emailView;
	private TextView websiteView;
	private TextView phothoView;
	private TextView truenameView;
	private TextView nicknameView;
	private TextView sexView;
	private TextView birthView;
	private TextView areaView;
	private TextView industryView;
	private TextView companyView;
	private TextView jobView;
	private TextView supplyView;
	private TextView needView;
	private TextView tagsView;
	private TextView interestView;
	private TextView schoolView;
	private TextView homelView;
	private TextView emotionView;

	private LinearLayout isnotshowLinearLayout;

	TagView tag_supply, tag_need;
	TextView supplynovalue, neednovalue;

	private RelativeLayout moreRelativeLayout;
	private ImageView imageView;// 箭头图片

	private ScrollView scrollView;// 滚动条
	private Handler handler;// 延迟滚动
	/**
	 * Its label switches between the record prompt, the play prompt and the recorded length in
	 * seconds, and its click listener changes to match.
	 */
	TextView g11_announcemendetails_recordfile;// 方言录制
	TextView anew;// 重新录制
	ImageView deleter;// 删除录音

	/**
	 * Stays null until onCreateOptionsMenu runs, so every use of it goes through the null check in
	 * enableSaveButton.
	 */
	MenuItem mMenuSave;
	MenuItem mMenuFenxiang;

	/** editBit
	 	下列标记位 类似sql join 位于其中的属性在更新到服务器时更新
	 */
	private int editBit;
	/**
	 * Each flag is a distinct power of two from 0x1 to 0x800000, so any mix fits in an int without
	 * touching the sign bit. For example, editing the nickname and sex gives 0x1 | 0x200 = 0x201.
	 * The same values are passed to the text editors as "stEditTag" and come back as "edittag",
	 * which is how onActivityResult picks the field to update.
	 */
	private final int UBT_NICHENG = 1;
	private final int UBT_TRUENAME = 2;
	private final int UBT_COMPANYNAME = 4;
	private final int UBT_JOB = 8;
	private final int UBT_AVATAR = 0x10;
	private final int UBT_GXQM = 0x20;
	private final int UBT_GRADE = 0x40;
	private final int UBT_CREDIT = 0x80;
	private final int UBT_BIRTHDAY = 0x100;
	private final int UBT_SEX = 0x200;
	private final int UBT_AREA = 0x400;
	private final int UBT_PHONE = 0x800;
	private final int UBT_GALLERY = 0x1000;
	private final int UBT_INDUSTRY = 0x2000;
	private final int UBT_SUPPLYS = 0x4000;
	private final int UBT_NEEDS = 0x8000;
	private final int UBT_TELPHONE = 0x10000;
	private final int UBT_EMAIL = 0x20000;
	private final int UBT_WEBSITE = 0x40000;
	private final int UBT_INTEREST = 0x80000;
	private final int UBT_SCHOOL = 0x100000;
	private final int UBT_HOME = 0x200000;
	private final int UBT_EMOTION = 0x400000;
	private final int UBT_DIALECT = 0x800000;// 方言保存

	/**
	 * fileUri holds the camera output or the picked gallery image. fileCropUri is the new file the
	 * crop step writes to and the upload later reads.
	 */
	private Uri fileUri;
	private Uri fileCropUri;

	/**
	 * Built once in initCity and reused each time the area row is tapped.
	 */
	private OptionsPickerView cityOptions;

	/**
	 * 录制的语音
	 */
	private String voicefile;

	private String content = "名片分享";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initViews, because both initViews and initCity read the user's fields
		// to fill the rows and preselect the city.
		user = new User(Login.instance().curLoginUser);
		setContentView(R.layout.f3_activity_setting_mine_info);
		initViews();
		editBit = 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu can be created after onCreate and after edits, so the save item is synced with
		// the current editBit as soon as it exists.
		getMenuInflater().inflate(R.menu.menu_common_saveme, menu);
		mMenuSave = menu.findItem(R.id.submit);
		updateSaveButton();
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Since no flag uses bit 31, any set bit makes editBit positive.
	 */
	private void updateSaveButton() {
		if (editBit > 0)
			enableSaveButton(true);
		else
			enableSaveButton(false);
	}
	/**
	 * Hides the item as well as disabling it. The null guard covers edits that arrive before the
	 * menu has been inflated.
	 */
	private void enableSaveButton(boolean bEnable) {
		if (null == mMenuSave)
			return;
		if (bEnable) {
			mMenuSave.setEnabled(true);
			mMenuSave.setVisible(true);
		} else {
			mMenuSave.setEnabled(false);
			mMenuSave.setVisible(false);
		}
	}

	/**
	 * Bits are only ever added here, and nothing after onCreate clears them. A field edited and
	 * then changed back is still flagged and sent.
	 */
	private void setValueEdited(int what) {
		editBit = editBit | what;
		updateSaveButton();
	}

	/**
	 * Builds a two-level province/city picker. The first level is AddressMgr.firstLevelArray. The
	 * second level holds, for each province in the same order, its CityMapIndex list from mapProv.
	 * The picker's first and second indices therefore map straight back into these two lists.
	 */
	private void initCity() {
		cityOptions = new OptionsPickerView<String>(this);
		ArrayList<String> options1Items = new ArrayList<String>();
		ArrayList<ArrayList<AddressMgr.CityMapIndex>> options2Items = new ArrayList<ArrayList<AddressMgr.CityMapIndex>>();

		options1Items.addAll(AddressMgr.instance(this).firstLevelArray);
		for (String each_prov : options1Items) {
			ArrayList<AddressMgr.CityMapIndex> options2Items_01 = new ArrayList<AddressMgr.CityMapIndex>();
			options2Items_01.addAll((List<AddressMgr.CityMapIndex>) AddressMgr.instance(this).mapProv
					.get(each_prov));
			options2Items.add(options2Items_01);
		}

		cityOptions.setPicker(options1Items, options2Items, true);

		// Both indices default to 0, so an unknown or unmatched location preselects the first
		// province and its first city.
		int option01_select = 0, option02_select = 0;
		boolean bSel = false;
		AddressMgr.CityMapIndex cmi = AddressMgr.instance(this).queryCity(
				user.location);
		if (null != cmi) {
			int count = 0;
			// Linear search for the province name of the user's city. After the break, count
			// equals option01_select.
			while (count < options1Items.size()) {
				String strP = options1Items.get(count);
				if (strP.equals(cmi.prov)) {
					// 定位到这里
					bSel = true;
					option01_select = count;
					break;
				}
				count++;
			}
			if (bSel) {
				// Example: if the user's city lid sits at position 4 in the third province's list,
				// the selection becomes (2, 4).
				ArrayList<AddressMgr.CityMapIndex> arCity = options2Items.get(count);
				if (null != arCity && arCity.size() > 0) {
					for (int icity = 0; icity < arCity.size(); icity++) {
						AddressMgr.CityMapIndex cmi2 = arCity.get(icity);
						if (null != cmi2 && cmi2.lid == user.location) {
							option02_select = icity;
							break;
						}
					}
				}
			}
		}
		cityOptions.setTitle(getString(R.string.shifu_edit_citytype));
		// No level cycles. The third selection index is 0 because only two levels were supplied.
		cityOptions.setCyclic(false, false, false);
		// 设置默认选中的三级项目
		cityOptions.setSelectOptions(option01_select, option02_select, 0);
		// 监听确定选择按钮
		cityOptions
				.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						// 返回的分别是三个级别的选中位置
						String prov = options1Items.get(options1);
						// Maps the chosen indices back through the same lists passed to setPicker.
						// Only the city lid is stored; the label shows "province city".
						AddressMgr.CityMapIndex cmi = options2Items
								.get(options1).get(option2);
						user.location = cmi.lid;
						areaView.setText(prov + " " + cmi.city);
						setValueEdited(UBT_AREA);

						Log.d("[ZOZO]", "prov:" + prov + " city:" + cmi.city);
					}
				});
	}

	/**
	 * Each row layout holds children with the ids lefttext and righttext, so the same ids are
	 * looked up inside each row to get its own title and value views.
	 */
	void initViews() {
		avatar = (AvatarCacheView) findViewById(R.id.avatar);
		truenamelayout = findViewById(R.id.truenamelayout);
		nicknamelayout = findViewById(R.id.nicknamelayout);
		sexlayout = findViewById(R.id.sexlayout);
		birthlayout = findViewById(R.id.birthlayout);
		arealayout = findViewById(R.id.arealayout);
		industrylayout = findViewById(R.id.industrylayout);
		companylayout = findViewById(R.id.companylayout);
		joblayout = findViewById(R.id.joblayout);
		supplylayout = findViewById(R.id.supplylayout);
		needlayout = findViewById(R.id.needlayout);
		tagslayout = findViewById(R.id.tagslayout);
		interestlayout = findViewById(R.id.interestlayout);
		tag_supply = (TagView) findViewById(R.id.tag_supply);
		tag_need = (TagView) findViewById(R.id.tag_need);
		supplynovalue = (TextView) findViewById(R.id.supplynovalue);
		g11_announcemendetails_recordfile = (TextView) findViewById(R.id.g11_announcemendetails_recordfile);
		shcoollayout = findViewById(R.id.shcoollayout);
		jiaxianglayout = findViewById(R.id.jiaxianglayout);
		qingganlayout = findViewById(R.id.qingganlayout);

		neednovalue = (TextView) findViewById(R.id.neednovalue);
		anew = (TextView) findViewById(R.id.anew);
		deleter = (ImageView) findViewById(R.id.deleter);
		// Called before areaView is assigned. This works because the picker's listener only reads
		// areaView when the user later confirms a choice.
		initCity();
		imageView = (ImageView) findViewById(R.id.updown);
		truenameView = (TextView) truenamelayout
				.findViewById(R.id.righttext);
		nicknameView = (TextView) nicknamelayout
				.findViewById(R.id.righttext);
		sexView = (TextView) sexlayout.findViewById(R.id.righttext);
		birthView = (TextView) birthlayout.findViewById(R.id.righttext);
		areaView = (TextView) arealayout.findViewById(R.id.righttext);
		industryView = (TextView) industrylayout.findViewById(R.id.righttext);
		companyView = (TextView) companylayout.findViewById(R.id.righttext);
		jobView = (TextView) joblayout.findViewById(R.id.righttext);
		supplyView = (TextView) supplylayout.findViewById(R.id.righttext);
		needView = (TextView) needlayout.findViewById(R.id.righttext);
		schoolView = (TextView) shcoollayout.findViewById(R.id.righttext);
		tagsView = (TextView) tagslayout.findViewById(R.id.righttext);
		interestView = (TextView) interestlayout.findViewById(R.id.righttext);
		homelView = (TextView) jiaxianglayout.findViewById(R.id.righttext);
		emotionView = (TextView) qingganlayout.findViewById(R.id.righttext);
		moreRelativeLayout = (RelativeLayout) findViewById(R.id.more);
		isnotshowLinearLayout = (LinearLayout) findViewById(R.id.isnotshowln);

		scrollView = (ScrollView) findViewById(R.id.scollerview);
		handler = new Handler();

		findViewById(R.id.avatarlayout).setOnClickListener(this);
		findViewById(R.id.comcode).setOnClickListener(this);
		moreRelativeLayout.setOnClickListener(this);
		// homelView has the shared id R.id.righttext and is the only value view given this
		// listener. That is why onClick routes that id to the hometown editor.
		homelView.setOnClickListener(this);
		jiaxianglayout.setOnClickListener(this);
		qingganlayout.setOnClickListener(this);
		truenamelayout.setOnClickListener(this);
		nicknamelayout.setOnClickListener(this);
		sexlayout.setOnClickListener(this);
		birthlayout.setOnClickListener(this);
		arealayout.setOnClickListener(this);
		industrylayout.setOnClickListener(this);
		companylayout.setOnClickListener(this);
		joblayout.setOnClickListener(this);
		supplylayout.setOnClickListener(this);
		needlayout.setOnClickListener(this);
		shcoollayout.setOnClickListener(this);
		tagslayout.setOnClickListener(this);
		interestlayout.setOnClickListener(this);
		anew.setOnClickListener(this);
		((TextView) truenamelayout.findViewById(R.id.lefttext))
				.setText(getString(R.string.setting_truename_title));
		((TextView) nicknamelayout.findViewById(R.id.lefttext))
				.setText(getString(R.string.setting_nickname_title));
		((TextView) sexlayout.findViewById(R.id.lefttext))
				.setText(getString(R.string.setting_sex_title));
		((TextView) birthlayout.findViewById(R.id.lefttext))
				.setText(getString(R.string.setting_birth_title));
		((TextView) arealayout.findViewById(R.id.lefttext))
				.setText(getString(R.string.setting_area_title));
		((TextView) industrylayout.findViewById(R.id.lefttext))
				.setText(getString(R.string.setting_industry_title));
		((TextView) companylayout.findViewById(R.id.lefttext))
				.setText(getString(R.string.setting_company_title));
		((TextView) joblayout.findViewById(R.id.lefttext))
				.setText(getString(R.string.setting_job_title));
		((TextView) supplylayout.findViewById(R.id.supplytitle))
				.setText(getString(R.string.setting_supply_title));
		((TextView) needlayout.findViewById(R.id.needtitle))
				.setText(getString(R.string.setting_need_title));
		((TextView) tagslayout.findViewById(R.id.lefttext))
				.setText(getString(R.string.setting_tags_title));
		((TextView) interestlayout.findViewById(R.id.lefttext))
				.setText(getString(R.string.setting_interest_title));
		((TextView) shcoollayout.findViewById(R.id.lefttext)).setText("学校");
		((TextView) jiaxianglayout.findViewById(R.id.lefttext)).setText("家乡");
		((TextView) qingganlayout.findViewById(R.id.lefttext))
				.setText("情感状态");
		// Placeholder shown for any empty or null text field. Editors also fall back to it when
		// the user clears a value.
		String novalue = getString(R.string.setting_novalue);

		if (null != user) {
			avatar.setAvatar(user.globalkey, user.avatar);
			if (null != user.truename && user.truename.length() > 0) {
				truenameView.setText(user.truename);
			} else {
				truenameView.setText(novalue);
			}
			if (null != user.name && user.name.length() > 0) {
				nicknameView.setText(user.name);
			} else {
				nicknameView.setText(novalue);
			}
			// Any sex value other than DBConst.SEX_BOY is shown as girl.
			String strSex = getString(user.sex == DBConst.SEX_BOY ? R.string.sex_boy
					: R.string.sex_girl);
			sexView.setText(strSex);
			// birthday is treated as seconds and multiplied by 1000 for Date. Zero or a negative
			// value shows the fixed default date string instead.
			String birStr = "1990-01-01";
			if (user.birthday > 0) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				long ldate = user.birthday * 1000;
				Date date = new Date(ldate);
				birStr = formatter.format(date);
			}
			birthView.setText(birStr);
			//保存地址
			String area = "";
			AddressMgr.CityMapIndex cmi = AddressMgr.instance(this)
					.queryCity(user.location);
			if (null != cmi) {
				area = cmi.prov + " " + cmi.city;
			} else {
				area = getString(R.string.setting_novalue);
			}
			areaView.setText(area);
			Log.e(TAG, "area_setting_me: " + area);
			IndustryMgr.HangyeMapIndex hmi = IndustryMgr.instance(this)
					.getData(user.industry);
			if (null != hmi) {
				industryView.setText(hmi.second);
			} else {
				industryView.setText(getString(R.string.setting_novalue));
			}
			if (null != user.company && user.company.length() > 0) {
				companyView.setText(user.company);
			} else {
				companyView.setText(novalue);
			}
			if (null != user.job && user.job.length() > 0) {
				jobView.setText(user.job);
			} else {
				jobView.setText(novalue);
			}
			if (null != user.tags && user.tags.length() > 0) {
				tagsView.setText(user.tags);
			} else {
				tagsView.setText(novalue);
			}
			if (null != user.interest && user.interest.length() > 0) {
				interestView.setText(user.interest);
			} else {
				interestView.setText(novalue);
			}
			if (null != user.school && user.school.length() > 0) {
				schoolView.setText(user.school);
			} else {
				schoolView.setText(novalue);
			}

			if (null != user.hometown && user.hometown.length() > 0) {
				homelView.setText(user.hometown);
			} else {
				homelView.setText(novalue);
			}
			if (null != user.emotionn && user.emotionn.length() > 0) {
				emotionView.setText(user.emotionn);
			} else {
				emotionView.setText(novalue);
			}

			// With a saved dialect, the label plays it (downloading first if needed) and the
			// delete controls appear. Without one, the label routes through onClick to start a
			// recording.
			if (null != user.dialect && user.dialect.length() > 0) {
				g11_announcemendetails_recordfile.setText("点击播放方言");
				g11_announcemendetails_recordfile
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								WebMgr.instance().composeDialectResPath(user.dialect);
								playVoice(user.dialect);

							}
						});
				deleter.setVisibility(View.VISIBLE);
				findViewById(R.id.deleter_text).setVisibility(View.VISIBLE);
				deleter.setOnClickListener(this);
			} else {
				deleter.setVisibility(View.GONE);
				findViewById(R.id.deleter_text).setVisibility(View.GONE);
				g11_announcemendetails_recordfile.setText("点击开始录制方言");
				g11_announcemendetails_recordfile.setOnClickListener(this);
			}

			if (null != user.supplys && user.supplys.length() > 0) {
				// Lists are stored as one string joined by "}@$". The regex escapes } and $.
				// Example: "A}@$B" splits into "A" and "B"; "A}@$}@$B" gives "A", "" and "B", and
				// the empty piece gets no tag.
				String[] supplys = user.supplys.split("\\}@\\$");
				if (null != supplys && supplys.length > 0) {
					for (int i = 0; i < supplys.length; i++) {
						if (supplys[i].length() != 0) {
							Tag tag1 = new Tag(supplys[i]);
							tag1.layoutBorderSize = 1f;
							tag1.radius = 20f;
							tag1.tagTextColor = getResources().getColor(
									R.color.menu_sub_color);
							tag1.layoutBorderColor = getResources().getColor(
									R.color.menu_sub_color);
							tag1.layoutColor = getResources().getColor(
									R.color.white);
							tag1.layoutColorPress = getResources().getColor(
									R.color.font_black_content_disabled);
							tag_supply.addTag(tag1);
						}
					}
				}
			}
			// The tag view is shown only when at least one tag was added; otherwise the
			// placeholder text is shown.
			if (tag_supply.getTags().size() > 0) {

				tag_supply.setVisibility(View.VISIBLE);
				supplynovalue.setVisibility(View.GONE);
			} else {
				tag_supply.setVisibility(View.GONE);
				supplynovalue.setVisibility(View.VISIBLE);
			}
			if (null != user.needs && user.needs.length() > 0) {
				String[] needs = user.needs.split("\\}@\\$");
				if (null != needs && needs.length > 0) {
					for (int i = 0; i < needs.length; i++) {
						if (needs[i].length() != 0) {
							Tag tag1 = new Tag(needs[i]);
							tag1.layoutBorderSize = 1f;
							tag1.radius = 20f;
							tag1.tagTextColor = getResources().getColor(
									R.color.menu_sub_color);
							tag1.layoutBorderColor = getResources().getColor(
									R.color.menu_sub_color);
							tag1.layoutColor = getResources().getColor(
									R.color.white);
							tag1.layoutColorPress = getResources().getColor(
									R.color.font_black_content_disabled);
							tag_need.addTag(tag1);
						}
					}
				}
			}
			if (tag_need.getTags().size() > 0) {

				tag_need.setVisibility(View.VISIBLE);
				neednovalue.setVisibility(View.GONE);
			} else {
				tag_need.setVisibility(View.GONE);
				neednovalue.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// With unsaved flags, the user must choose. Save runs submit, which finishes only after a
		// successful server reply. Discard finishes with RESULT_CANCELED and drops all edits.
		if (editBit>0) {
			showDialog(getString(R.string.dlg_title_hint),
					getString(R.string.userinfo_save_hint),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelAlertDialog();
							submit();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							setResult(RESULT_CANCELED, null);
							finish();
						}
					}, getString(R.string.btn_dialog_save), getString(R.string.btn_dialog_discard));
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This check is separate from the else-if chain below, but the request codes differ, so at
		// most one branch runs.
		if (requestCode == RESULT_REQUEST_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {
				// A gallery pick returns its Uri in data. A camera capture written to EXTRA_OUTPUT
				// usually returns none, so fileUri keeps the value set in camera(). Either image
				// is then cropped to 640x640 into a fresh file.
				if (data != null && data.getData() != null)
					fileUri = data.getData();

				// 去裁剪
				fileCropUri = CameraPhotoUtil.getOutputMediaFileUri();
				Helper.cropImageUri(this, fileUri, fileCropUri, 640, 640,
						RESULT_REQUEST_PHOTO_CROP);
			}
		}
		if (requestCode == RESULT_REQUEST_VOICERECORD) {
			if (resultCode == Activity.RESULT_OK) {
				voicefile = data.getStringExtra("path");
				// The duration defaults to 1. The clip is not uploaded here; the dialect bit makes
				// submit upload it first.
				int time = data.getIntExtra("time", 1);
				g11_announcemendetails_recordfile.setText(time + "秒");
				// 方言录制完毕
				setValueEdited(UBT_DIALECT);
			}
		} else if (requestCode == RESULT_REQUEST_PHOTO_CROP) {
			if (resultCode == Activity.RESULT_OK) {
				// 剪裁好的图片 设置更新
				 try {
					 String path = Global.getPath(this, fileCropUri);
					 uploadAvatar(path);
				 } catch (Exception ex) {
					 Log.e("[ZOZO]", ex.getMessage());
				 }

			}
		} else if (requestCode == RESULT_REQUEST_SETTEXT) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String editvalue = "";
				int edittag = 0;
				editvalue = data.getStringExtra("editvalue");
				edittag = data.getIntExtra("edittag", 0);

				Log.d("[ZOZO]", "编辑结果 值= " + editvalue + "tag = " + edittag);

				// 保存编辑结果
				String novalue = getString(R.string.setting_novalue);

				// edittag equals the UBT flag sent as "stEditTag", so each case both selects the
				// field and is the bit passed to setValueEdited. Example: edittag 8 updates the
				// job. Most cases flag only when the value actually changed, a null old value
				// counting as changed.
				switch (edittag) {

					case UBT_NICHENG:
						if (user.name == null || !user.name.equals(editvalue)) {
							user.name = editvalue;

							if (null != user.name && user.name.length() > 0) {
								nicknameView.setText(user.name);
							} else {
								nicknameView.setText(novalue);
							}
							setValueEdited(edittag);
						}
						break;
					case UBT_COMPANYNAME:
						if (user.company == null || !user.company.equals(editvalue)) {
							user.company = editvalue;
							if (null != user.company
									&& user.company.length() > 0) {
								companyView.setText(user.company);
							} else {
								companyView.setText(novalue);
							}
							setValueEdited(edittag);
						}
						break;
					case UBT_JOB:
						if (user.job == null || !user.job.equals(editvalue)) {
							user.job = editvalue;
							if (null != user.job && user.job.length() > 0) {
								jobView.setText(user.job);
							} else {
								jobView.setText(novalue);
							}
							setValueEdited(edittag);
						}
						break;
					case UBT_EMAIL:
						user.email = editvalue;
						if (null != user.email && user.email.length() > 0) {
							emailView.setText(user.email);
						} else {
							emailView.setText(novalue);
						}
						setValueEdited(edittag);
						break;
					case UBT_TELPHONE:
						if (user.telephone == null
								|| !user.telephone.equals(editvalue)) {
							user.telephone = editvalue;
							if (null != user.telephone
									&& user.telephone.length() > 0) {
								teleView.setText(user.telephone);
							} else {
								teleView.setText(novalue);
							}
							setValueEdited(edittag);
						}
						break;
					case UBT_WEBSITE:
						if (user.website == null
								|| !user.website.equals(editvalue)) {
							user.website = editvalue;
							if (null != user.website
									&& user.website.length() > 0) {
								websiteView.setText(user.website);
							} else {
								websiteView.setText(novalue);
							}
							setValueEdited(edittag);
						}
						break;
					case UBT_TRUENAME:
						if (user.truename == null
								|| !user.truename.equals(editvalue)) {
							//敏感词汇
							user.truename = editvalue;
							if (null != user.truename
									&& user.truename.length() > 0) {
								// When the name contains this string, a toast is shown and the row
								// displays the placeholder instead of the name.
								if (user.truename.contains("示例通")) {
									showMiddleToast("敏感词汇");
									truenameView.setText(novalue);
								} else {
									truenameView.setText(user.truename);
								}

							} else {
								truenameView.setText(novalue);
							}
							setValueEdited(edittag);
						}
						break;
					default:
						break;
				} //switch

			}
		} else if (requestCode == RESULT_REQUEST_SETMLTEXT) {
			// Same pattern as the single-line editor, for the four fields edited in the multi-line
			// activity: signature, interests, hometown and school.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String editvalue = "";
				int edittag = 0;
				editvalue = data.getStringExtra("editvalue");
				edittag = data.getIntExtra("edittag", 0);

				String novalue = getString(R.string.setting_novalue);
				if (edittag == UBT_GXQM) {
					if (user.tags == null || !user.tags.equals(editvalue)) {
						user.tags = editvalue;
						if (null != user.tags && user.tags.length() > 0) {
							tagsView.setText(user.tags);
						} else {
							tagsView.setText(novalue);
						}
						setValueEdited(edittag);
					}
				} else if (edittag == UBT_INTEREST) {
					if (user.interest == null
							|| !user.interest.equals(editvalue)) {
						user.interest = editvalue;
						if (null != user.interest
								&& user.interest.length() > 0) {
							interestView.setText(user.interest);
						} else {
							interestView.setText(novalue);
						}
						setValueEdited(edittag);
					}
				} else if (edittag == UBT_HOME) {
					if (user.hometown == null
							|| !user.hometown.equals(editvalue)) {
						user.hometown = editvalue;
						if (null != user.hometown
								&& user.hometown.length() > 0) {
							homelView.setText(user.hometown);
						} else {
							homelView.setText(novalue);
						}
						setValueEdited(edittag);
					}

				} else if (edittag == UBT_SCHOOL) {
					if (user.school == null
							|| !user.school.equals(editvalue)) {
						user.school = editvalue;
						if (null != user.school
								&& user.school.length() > 0) {
							schoolView.setText(user.school);
						} else {
							schoolView.setText(novalue);
						}
						setValueEdited(edittag);
					}

				}

			}
		} else if (requestCode == RESULT_REQUEST_SETOP) {
			if (resultCode == Activity.RESULT_OK) {
				String[] supplys = data.getStringArrayExtra("supplys");
				String[] needs = data.getStringArrayExtra("needs");

				String supplyask = "";

				// Both tag views are rebuilt from scratch, so entries removed in the editor
				// disappear.
				tag_supply.removeAllTags();
				if (null != supplys && supplys.length > 0) {
					// Rebuilds the stored form. Example: {"A","B"} becomes "A}@$B". A null or
					// empty array leaves supplyask as "".
					StringBuffer sbSupply = new StringBuffer();
					for (int i = 0; i < supplys.length; i++) {
						if (i > 0)
							sbSupply.append("}@$");
						sbSupply.append(supplys[i]);
					}
					supplyask = sbSupply.toString();

					// If the tag view reports a width of 0, it gets the screen width minus
					// whatever Global.dpToPx(63) returns. Example: with 1080 pixels and a result
					// of 189, the width is 891.
					if (tag_supply.getmWidth() == 0) {
						int sw = ZozoApp.sWidthPix;
						sw -= Global.dpToPx(63);
						tag_supply.setmWidth(sw);
						Log.d("[ZOZO]", "tag_supply.setmWidth(sw);");
					}

					for (int i = 0; i < supplys.length; i++) {
						if (supplys[i].length() != 0) {
							Tag tag1 = new Tag(supplys[i]);
							tag1.layoutBorderSize = 1f;
							tag1.radius = 20f;
							tag1.tagTextColor = getResources().getColor(
									R.color.menu_sub_color);
							tag1.layoutBorderColor = getResources().getColor(
									R.color.menu_sub_color);
							tag1.layoutColor = getResources().getColor(
									R.color.white);
							tag1.layoutColorPress = getResources().getColor(
									R.color.font_black_content_disabled);
							tag_supply.addTag(tag1);
						}
					}
				}
				if (tag_supply.getTags().size() > 0) {
					tag_supply.setVisibility(View.VISIBLE);
					supplynovalue.setVisibility(View.GONE);
				} else {
					tag_supply.setVisibility(View.GONE);
					supplynovalue.setVisibility(View.VISIBLE);
				}

				String needask = "";
				tag_need.removeAllTags();
				if (null != needs && needs.length > 0) {
					StringBuffer sbNeed = new StringBuffer();
					for (int i = 0; i < needs.length; i++) {
						if (i > 0)
							sbNeed.append("}@$");
						sbNeed.append(needs[i]);
					}
					needask = sbNeed.toString();

					if (tag_need.getmWidth() == 0) {
						int sw = ZozoApp.sWidthPix;
						sw -= Global.dpToPx(63);
						tag_need.setmWidth(sw);
						Log.d("[ZOZO]", "tag_supply.setmWidth(sw);");
					}

					for (int i = 0; i < needs.length; i++) {
						if (needs[i].length() != 0) {
							Tag tag1 = new Tag(needs[i]);
							tag1.layoutBorderSize = 1f;
							tag1.radius = 20f;
							tag1.tagTextColor = getResources().getColor(
									R.color.menu_sub_color);
							tag1.layoutBorderColor = getResources().getColor(
									R.color.menu_sub_color);
							tag1.layoutColor = getResources().getColor(
									R.color.white);
							tag1.layoutColorPress = getResources().getColor(
									R.color.font_black_content_disabled);
							tag_need.addTag(tag1);
						}
					}
				}
				if (tag_need.getTags().size() > 0) {

					tag_need.setVisibility(View.VISIBLE);
					neednovalue.setVisibility(View.GONE);
				} else {
					tag_need.setVisibility(View.GONE);
					neednovalue.setVisibility(View.VISIBLE);
				}

				Log.d("[ZOZO]", "供求= " + user.supplys + "   " + user.needs);
				// Each list is flagged only if its joined string differs from the stored one, so
				// supplies and needs can be flagged independently.
				if (user.supplys == null || !user.supplys.equals(supplyask)) {
					user.supplys = supplyask;
					setValueEdited(UBT_SUPPLYS);
				}
				if (user.needs == null || !user.needs.equals(needask)) {
					user.needs = needask;
					setValueEdited(UBT_NEEDS);
				}
			}
		} else if (requestCode == RESULT_REQUEST_INDUSTRY) {
			if (resultCode == Activity.RESULT_OK) {
				// The industry is applied only when IndustryMgr knows the returned id. A missing
				// extra defaults to 0 and is ignored if that lookup fails.
				int resultHid = data.getIntExtra("hid", 0);
				IndustryMgr.HangyeMapIndex hmi = IndustryMgr.instance(this).getData(
						resultHid);
				if (null != hmi) {
					user.industry = hmi.hid;
					industryView.setText(hmi.second);
					setValueEdited(UBT_INDUSTRY);
				}
			}
		}
	}

	void comcode() {
		// The QR image URL is the fixed host, a fixed path and the helper's value for the login
		// globalkey, joined with no separators added.
		String qrCodeUrlString = String.format("%s%s%s", "http://www.app-host.example/",
				"resource/erwm/",
				Helper.getUserQRcodeUrl(Login.instance().globalkey));
		Intent intent = new Intent(this, QrcodeViewActivity.class);
		intent.putExtra("title", 1);
		intent.putExtra("name", user.name);
		intent.putExtra("url", qrCodeUrlString);
		startActivity(intent);
	}

	/**
	 * Confirming clears the stored dialect and flags it. It also sets deleterDialect so
	 * uploadVoice goes straight to submit2, since there is no file to upload.
	 */
	void deleter() {
		showDialog("", "是否删除方言", new OnClickListener() {
			@Override
			public void onClick(View v) {
				user.dialect = "";
				setValueEdited(UBT_DIALECT);
				deleterDialect = true;
				g11_announcemendetails_recordfile.setText("点击开始录制方言");
				cancelAlertDialog();
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAlertDialog();
			}
		}, "确定", "取消");
	}

	void g11_announcemendetails_recordfile() {
		// With no dialect this starts the recorder directly. Otherwise it hands user.dialect
		// straight to the playback dialog, without the download step used by playVoice.
		if (null == user.dialect || user.dialect.isEmpty()) {
			Intent intent = new Intent(this, VoiceRecordActivity.class);
			startActivityForResult(intent, RESULT_REQUEST_VOICERECORD);
		} else {
			// 播放源文件
			doPlayVoice(user.dialect);
		}
	}

	void anew() {
		checkReadStorage();
	}
	protected void checkReadStorage() {
		// From API 23, both storage read and audio recording must be granted at runtime. Earlier
		// versions open the recorder directly.
		if (Build.VERSION.SDK_INT >= 23) {
			//申请读文件和录音的权限
			if (ContextCompat.checkSelfPermission(F3_SettingMineInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(F3_SettingMineInfoActivity.this, Manifest.permission.RECORD_AUDIO)
					== PackageManager.PERMISSION_GRANTED ) {
				//有这个权限
				Intent intent = new Intent(this, VoiceRecordActivity.class);
				startActivityForResult(intent, RESULT_REQUEST_VOICERECORD);
			}else {
				// If neither permission has a rationale pending, the request is made at once.
				// Otherwise an explanation dialog comes first. Both paths use code 300, which
				// onRequestPermissionsResult handles.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(F3_SettingMineInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
						!ActivityCompat.shouldShowRequestPermissionRationale(F3_SettingMineInfoActivity.this, Manifest.permission.RECORD_AUDIO)) {
					//第一次请求,直接请求
					ActivityCompat.requestPermissions(F3_SettingMineInfoActivity.this,  new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 300);

				}else {
					//权限被拒绝过，警示用户，并从新申请
					showDialog("权限提示", "聊天需要开启读取文件的权限,否则不能使用发送图片、录音等功能",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									cancelAlertDialog();
									ActivityCompat.requestPermissions(F3_SettingMineInfoActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 300);
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									cancelAlertDialog();
								}
							}, "开启", "取消");
				}
			}
		}else {
			//6.0才用动态权限
			Intent intent = new Intent(this, VoiceRecordActivity.class);
			startActivityForResult(intent, RESULT_REQUEST_VOICERECORD);
		}
	}
	private void doPlayVoice(String strFile) {
		if (null != strFile && strFile.length() > 0) {
			// Any failure to create or show the playback dialog is swallowed, so nothing plays and
			// no message appears.
			try {
				new PlaybackFragment();
				PlaybackFragment newFragment = PlaybackFragment.newInstance(strFile);
				newFragment.show(getSupportFragmentManager()
						.beginTransaction(), "dialog_playback");
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * 更换头像
	 */
	void avatarlayout() {// 更换头像
		// Same permission flow as the recorder, for storage read and camera, with request code
		// 100. Once granted, control continues in setAvatar.
		if (Build.VERSION.SDK_INT>=23){
			//申请读文件和相机的权限
			if (ContextCompat.checkSelfPermission(F3_SettingMineInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(F3_SettingMineInfoActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
				//有这个权限
				setAvatar();
			}else {
				//没有这个权限，申请并判断是否拒绝过
				if (!ActivityCompat.shouldShowRequestPermissionRationale(F3_SettingMineInfoActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE) &&
						!ActivityCompat.shouldShowRequestPermissionRationale(F3_SettingMineInfoActivity.this,Manifest.permission.CAMERA)){
					//第一次请求权限
					ActivityCompat.requestPermissions(F3_SettingMineInfoActivity.this,  new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
				}else {
					//上次拒绝了权限，警示用户，在给权限
					showDialog("权限提示", "选择头像需要开启读文件和摄像头的权限,否则不能使用改功能",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									cancelAlertDialog();
									ActivityCompat.requestPermissions(F3_SettingMineInfoActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									cancelAlertDialog();
								}
							}, "开启", "取消");

				}
			}
		}else {
			//6.0才用动态权限
			setAvatar();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 100:
				// Both results are checked, read storage and camera, in the request made for
				// code 100.
				if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					//请求到的了权限
					setAvatar();

				} else {
					//没有请求到
					showMiddleToast("发送照片需要开启读取文件和拍照的权限");
				}
				break;
			case 200:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					//有权限
					setAvatar();
				} else {
					showMiddleToast("选择头像需要开启读文件和摄像头的权限");
				}
				break;
			case 300:
				// The recorder opens only if both were granted. A denial here shows no message.
				if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(this, VoiceRecordActivity.class);
					startActivityForResult(intent, RESULT_REQUEST_VOICERECORD);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * 设置头像
	 */
	private void setAvatar() {
		// The warning is shown only once, tracked by "hasWarned" in the "simpleData" preferences.
		// Later taps open the camera/gallery chooser directly.
		boolean bShowWarning = SharedPreferenceUtils.getValue(this, "simpleData", "hasWarned", false);
		if (bShowWarning) {
			reallySetAvatar();
			Log.e(TAG, "Has warned customer");
		} else {
			showWarning();
			Log.e(TAG, "Need to  warn customer");
		}
	}

	private void reallySetAvatar() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("更换头像")
				.setItems(R.array.camera_gallery,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Item 0 opens the camera and any other item opens the gallery.
								// Both return under RESULT_REQUEST_PHOTO.
								if (which == 0) {
									camera();
								} else {
									photo();
								}
							}
						});
		AlertDialog dialog = builder.create();
		dialog.show();
		dialogTitleLineColor(dialog);
	}

	private void showWarning() {
		TimerDialog dialog = new TimerDialog(this, "不得上传带有色情,违反法律规定的相关图片,否则会被禁止登陆！");
		dialog.setTitle("警告");
		dialog.show();
		// The flag is saved as soon as the warning shows, before it is dismissed. The chooser
		// opens from the dismiss listener.
		SharedPreferenceUtils.putValue(this, "simpleData", "hasWarned", true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				reallySetAvatar();
			}
		});
	}

	private void camera() {
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用相机
		// The output Uri is created before launching, so onActivityResult can crop it when the
		// camera returns no data.
		fileUri = CameraPhotoUtil.getOutputMediaFileUri();
		it.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(it, RESULT_REQUEST_PHOTO);
	}

	private void photo() {
		// 打开图库
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, RESULT_REQUEST_PHOTO);
	}


	/**
	 * Does nothing if the cropped file is missing. The file is first copied to the local avatar
	 * path for this globalkey, and a failed copy aborts before uploading.
	 */
	private void uploadAvatar(String strFile) {
		File file = new File(strFile);
		if (!file.exists())
			return;
		String strFileCopy = MsgMgr.instance(this).getLocalAvatarPath(
				user.globalkey);
		File fileCopy = new File(strFileCopy);
		try {
			Helper.copyFileUsingFileChannels(file, fileCopy);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		WebMgr.instance().upload_Avatar(strFile, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int code) {
				// Ignores the reply if the user has logged out meanwhile, which shows as globalkey
				// 0.
				if (Login.instance().globalkey == 0)
					return;

				boolean bOK = false;
				if (code == 0) {
					bOK = true;
				}
				if (bOK) {
					TContact contact = MsgMgr.instance(F3_SettingMineInfoActivity.this)
							.queryAContact(Login.instance().globalkey);

					// The version keeps its low 16 bits and increments the high half. Example:
					// 0x00030007 becomes 0x00040007.
					long lvalue = contact.getVer();
					lvalue &= 0xFFFF;// 低16位
					long hight = contact.getVer() & 0xFFFF0000;// 高位
					hight = hight >> 16;
					hight += 1;
					lvalue |= (hight << 16);
					contact.setVer(lvalue);

					MsgMgr.instance(F3_SettingMineInfoActivity.this)
							.updateAContact(contact);
					ImageLoadTool.removeMemoryCache("file://" + strFileCopy);
					avatar.setAvatar(contact.getGlobalkey(),
							contact.getAvatar());

					showButtomToast(R.string.setting_upload_avatar_ok);
				} else {
					showButtomToast(R.string.setting_upload_avatar_failed);
				}

			}

			@Override
			public void done() {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. The row layouts and several single views share this one listener.
		switch (v.getId()) {
			case R.id.deleter:
				deleter();
				break;
			case R.id.anew:
				anew();
				break;
			case R.id.g11_announcemendetails_recordfile:
				g11_announcemendetails_recordfile();
				break;
			case R.id.comcode:
				comcode();
				break;

			case R.id.avatarlayout:
				avatarlayout();
				break;

			case R.id.nicknamelayout:
				{
					Intent intent = new Intent(this, SettingTextActivity.class);
					intent.putExtra("stTitle",
							getString(R.string.setting_nickname_title));
					intent.putExtra("stHint", getString(R.string.setting_textlen_max20));
					intent.putExtra("stValue", user.name);
					intent.putExtra("stEditTag", UBT_NICHENG);
					intent.putExtra("stMaxWords", 20);
					startActivityForResult(intent, RESULT_REQUEST_SETTEXT);
				}
				break;
			case R.id.truenamelayout:
				 {
					Intent intent = new Intent(this, SettingTextActivity.class);
					intent.putExtra("stTitle",
							getString(R.string.setting_truename_title));
					intent.putExtra("stHint", getString(R.string.setting_textlen_max20));
					intent.putExtra("stValue", user.truename);
					intent.putExtra("stEditTag", UBT_TRUENAME);
					intent.putExtra("stMaxWords", 20);
					intent.putExtra("stCanbeNull", true);
					startActivityForResult(intent, RESULT_REQUEST_SETTEXT);
				}
				break;

			// R.id.righttext can only arrive from homelView, the only righttext view given this
			// listener, so it opens the hometown editor.
			case R.id.righttext:
			case R.id.jiaxianglayout:
				 {
					Intent intent = new Intent(this,
							SettingMLTextActivity.class);
					intent.putExtra("stTitle", "家乡");
					intent.putExtra("stHint", "请填写家乡位置");
					intent.putExtra("stValue", user.hometown);
					intent.putExtra("stEditTag", UBT_HOME);
					intent.putExtra("stMaxWords", 20);
					intent.putExtra("stCanbeNull", true);
					startActivityForResult(intent, RESULT_REQUEST_SETMLTEXT);
				}
				break;

			case R.id.qingganlayout:

				// Each option is a map with text "t" and a "checked" flag. The confirm handler
				// reads the flags back from these same map objects.
				List<Map<String, Object>> myMaps = new ArrayList<Map<String, Object>>();
				String[] strings = getResources().getStringArray(
						R.array.qinggan_gallery);
				for (int i = 0; i < strings.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("t", strings[i]);
					map.put("checked", false);
					myMaps.add(map);
				}
				/**
				 * 弹出对话框
				 */
				final RadioListDialog onechoicedialog = new RadioListDialog(
						this, myMaps);
				onechoicedialog.setDialogTitle("情感状态");
				onechoicedialog.show();
				onechoicedialog.button
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Every entry marked checked is applied in list order. With
								// several checked, the last one is what remains in user.emotionn.
								for (Map<String, Object> item : myMaps) {
									boolean ischecked = (Boolean) item
											.get("checked");
									if (ischecked) {
										user.emotionn = MapUtil.getString(item,
												"t");

										emotionView.setText(MapUtil.getString(
												item, "t"));
										setValueEdited(UBT_EMOTION);
									}
								}
								onechoicedialog.dismiss();
							}
						});
				onechoicedialog.show();
				break;

			case R.id.sexlayout:
				/**
				 * 设置性别
				 */
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.setting_sex_title).setItems(
						R.array.sexs, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// The list index is stored directly as the sex value, so the order
								// of R.array.sexs must match the values in DBConst.
								if (user.sex != (short) which) {
									user.sex = (short) which;
									String strSex = getString(user.sex == DBConst.SEX_BOY ? R.string.sex_boy
											: R.string.sex_girl);
									sexView.setText(strSex);

									setValueEdited(UBT_SEX);
								}
							}
						});
				AlertDialog listDialog = builder.create();
				listDialog.show();
				dialogTitleLineColor(listDialog);
				break;

			case R.id.birthlayout:
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				// The current birthday is passed in as yyyy-MM-dd with today as the maximum. The
				// chosen value comes back through dateSetResult.
				long ldate = user.birthday * 1000;
				Date date = new Date(ldate);
				String curDate = formatter.format(date);
				DialogFragment newFragment = new DatePickerFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("PARAM_MAX_TODAY", true);
				bundle.putString("date", curDate);
				newFragment.setArguments(bundle);
				newFragment.setCancelable(true);

				newFragment.show(getSupportFragmentManager(), "datePicker");
				// Runs the pending show transaction now, so getDialog() returns the created dialog
				// for title styling.
				getSupportFragmentManager().executePendingTransactions();
				dialogTitleLineColor(newFragment.getDialog());
				break;
			case R.id.arealayout:
				/**
				 * 设置省市
				 */
				cityOptions.show();
				break;
			case R.id.industrylayout:
				Intent intent = new Intent(this, IndustrySelActivity.class);
				intent.putExtra("hid", user.industry);
				startActivityForResult(intent, RESULT_REQUEST_INDUSTRY);
				break;

			case R.id.companylayout:
				Intent intentcompnay = new Intent(this, SettingTextActivity.class);
				intentcompnay.putExtra("stTitle",
						getString(R.string.setting_company_title));
				intentcompnay.putExtra("stHint", getString(R.string.setting_textlen_max20));
				intentcompnay.putExtra("stValue", user.company);
				intentcompnay.putExtra("stEditTag", UBT_COMPANYNAME);
				intentcompnay.putExtra("stMaxWords", 20);
				intentcompnay.putExtra("stCanbeNull", true);
				startActivityForResult(intentcompnay, RESULT_REQUEST_SETTEXT);

				break;

			case R.id.joblayout:
				Intent intentjob = new Intent(this, SettingTextActivity.class);
				intentjob.putExtra("stTitle",
						getString(R.string.setting_job_title));
				intentjob.putExtra("stHint", getString(R.string.setting_textlen_max20));
				intentjob.putExtra("stValue", user.job);
				intentjob.putExtra("stEditTag", UBT_JOB);
				intentjob.putExtra("stMaxWords", 20);
				intentjob.putExtra("stCanbeNull", true);
				startActivityForResult(intentjob, RESULT_REQUEST_SETTEXT);

				break;
			case R.id.shcoollayout:
				Intent intentschool = new Intent(this, SettingMLTextActivity.class);
				intentschool.putExtra("stTitle", "毕业院校");
				intentschool.putExtra("stHint",
						getString(R.string.setting_textlen_max100));
				intentschool.putExtra("stValue", user.school);
				intentschool.putExtra("stEditTag", UBT_SCHOOL);
				intentschool.putExtra("stMaxWords", 20);
				intentschool.putExtra("stCanbeNull", true);
				startActivityForResult(intentschool, RESULT_REQUEST_SETMLTEXT);

				break;
			case R.id.tagslayout:
				Intent intenttag = new Intent(this, SettingMLTextActivity.class);
				intenttag.putExtra("stTitle",
						getString(R.string.setting_tags_title));
				intenttag.putExtra("stHint",
						getString(R.string.setting_textlen_max100));
				intenttag.putExtra("stValue", user.tags);
				intenttag.putExtra("stEditTag", UBT_GXQM);
				intenttag.putExtra("stMaxWords", 40);
				intenttag.putExtra("stCanbeNull", true);
				startActivityForResult(intenttag, RESULT_REQUEST_SETMLTEXT);

				break;
			case R.id.interestlayout:
				Intent intentinterest = new Intent(this,
						SettingMLTextActivity.class);
				intentinterest.putExtra("stTitle",
						getString(R.string.setting_interest_title));
				intentinterest.putExtra("stHint",
						getString(R.string.setting_textlen_max100));
				intentinterest.putExtra("stValue", user.interest);
				intentinterest.putExtra("stEditTag", UBT_INTEREST);
				intentinterest.putExtra("stMaxWords", 100);
				intentinterest.putExtra("stCanbeNull", true);
				startActivityForResult(intentinterest, RESULT_REQUEST_SETMLTEXT);

				break;
			case R.id.supplylayout:
			case R.id.needlayout:
				// 设置我的供给或者需求
				String[] supplys = null;
				String[] needs = null;
				if (null != user.supplys && user.supplys.length() > 0) {
					supplys = user.supplys.split("\\}@\\$");
				} else {
					supplys = new String[]{""};
				}
				if (null != user.needs && user.needs.length() > 0) {
					needs = user.needs.split("\\}@\\$");
				} else {
					needs = new String[]{""};
				}

				Intent intentBusiOP = new Intent(this, BusineesOPActivity.class);
				intentBusiOP.putExtra("opTag", UBT_SUPPLYS);
				intentBusiOP.putExtra("supplys", supplys);
				intentBusiOP.putExtra("needs", needs);
				startActivityForResult(intentBusiOP, RESULT_REQUEST_SETOP);
				break;

			case R.id.more:

				// Toggles the extra section and its arrow. The scroll is posted so it runs after
				// the newly visible rows are laid out; ScrollView clamps y=1000 to its real range.
				if (isnotshowLinearLayout.getVisibility() == View.GONE) {
					isnotshowLinearLayout.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.up);
					handler.post(new Runnable() {
						@Override
						public void run() {
							scrollView.scrollTo(0, 1000);
						}
					});

				} else if (isnotshowLinearLayout.getVisibility() == View.VISIBLE) {
					isnotshowLinearLayout.setVisibility(View.GONE);
					imageView.setImageResource(R.drawable.down);
				}
				break;
			default:
				break;
		}// end switch

	}

	private void doCallPhone() {
		// Numbers shorter than 5 characters are ignored. Menu item 0 calls the number and item 1
		// copies it.
		if (user.phone == null || user.phone.length() < 5)
			return;

		String input_num = user.phone
				+ getString(R.string.user_phonenum_menu_title);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(input_num);
		builder.setItems(R.array.user_phone_pop_menu,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Helper.callPhone(F3_SettingMineInfoActivity.this,
									user.phone);
						} else if (which == 1) {
							Helper.copy(F3_SettingMineInfoActivity.this,
									user.phone);
							showButtomToast("已复制");
						}
					}
				});

		AlertDialog alertDialog = builder.show();
		CustomDialog.dialogTitleLineColor(F3_SettingMineInfoActivity.this, alertDialog);
	}

	@Override
	public void dateSetResult(long timestamp, boolean isMillis) {
		// The timestamp is stored as given and formatted the same way as in initViews. It is
		// flagged only if it differs from the current value.
		if (user.birthday != timestamp) {
			user.birthday = timestamp;
			String curDate = "1990-01-01";
			if (user.birthday > 0) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				long ldate = user.birthday * 1000;
				Date date = new Date(ldate);
				curDate = formatter.format(date);
			}
			birthView.setText(curDate);
			setValueEdited(UBT_BIRTHDAY);
		}
	}

	void submit() {
		// With a new or deleted dialect, uploadVoice runs first and chains into submit2. Otherwise
		// submit2 runs directly.
		if ((editBit & UBT_DIALECT) > 0)
			uploadVoice();
		else
			submit2();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.submit) {
			submit();
		}
		return super.onOptionsItemSelected(item);
	}

	void submit2() {
		// Nothing is sent when no field is flagged.
		if (editBit == 0)
			return;

		// 如果供给不为空，需求必须不为空
		if (null != user.supplys && user.supplys.length() > 0) {
			if (null == user.needs || user.needs.length() <= 0) {
				showButtomToast(R.string.userinfo_supplyandneed_needed);
				return;
			}
		}

		showProgressBar(true, R.string.hint_submiting);

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("type", "updateuser");
		param.put("globalkey", Login.instance().globalkey);
		param.put("session", Login.instance().websession);
		if ((editBit & UBT_NICHENG) > 0)
			param.put("name", user.name);

		if ((editBit & UBT_TRUENAME) > 0)
			param.put("truename", user.truename);
		if ((editBit & UBT_COMPANYNAME) > 0)
			param.put("comname", user.company);
		if ((editBit & UBT_JOB) > 0)
			param.put("job", user.job);
		if ((editBit & UBT_GXQM) > 0)
			param.put("sign", user.tags);
		if ((editBit & UBT_BIRTHDAY) > 0)
			param.put("birth", user.birthday);
		if ((editBit & UBT_SEX) > 0)
			param.put("sex", user.sex);
		if ((editBit & UBT_AREA) > 0)
			param.put("area", user.location);
		if ((editBit & UBT_INDUSTRY) > 0)
			param.put("hangye", user.industry);
		if ((editBit & UBT_SUPPLYS) > 0)
			param.put("supplys", user.supplys);
		if ((editBit & UBT_NEEDS) > 0)
			param.put("needs", user.needs);
		if ((editBit & UBT_TELPHONE) > 0)
			param.put("telphone", user.telephone);
		if ((editBit & UBT_EMAIL) > 0)
			param.put("email", user.email);
		if ((editBit & UBT_WEBSITE) > 0)
			param.put("website", user.website);
		if ((editBit & UBT_INTEREST) > 0)
			param.put("interest", user.interest);
		if ((editBit & UBT_SCHOOL) > 0)
			param.put("college", user.school);
		if ((editBit & UBT_HOME) > 0)
			param.put("hometown", user.hometown);
		if ((editBit & UBT_EMOTION) > 0)
			param.put("emotion", user.emotionn);
		if ((editBit & UBT_DIALECT) > 0)
			param.put("dialect", user.dialect);
		// The full bit mask goes along as "mark", alongside the values of only the flagged fields.
		param.put("mark", editBit);

		WebMgr.instance().request_UserBasicInfo(param,
				new WebMgrCompletion() {
					@Override
					public void parseJson(JSONObject json, int code) {
						showProgressBar(false);

						if (Login.instance().globalkey == 0)
							return;

						boolean bOK = false;
						// Success needs transport code 0 and "status" 1 in the reply. On success
						// the edited user is written into the login user and the local contact
						// row, and the activity finishes with RESULT_OK.
						if (code == 0) {
							if (json.optInt("status") == 1)
								bOK = true;
						}

						if (bOK) {
							Login.instance().curLoginUser
									.userFromUser(user);

							// 同步更新本地联系人数据库
							TContact contact = MsgMgr.instance(F3_SettingMineInfoActivity.this)
									.queryAContact(Login.instance().globalkey);
							contact.setContactByUser(user);
							MsgMgr.instance(F3_SettingMineInfoActivity.this)
									.updateAContact(contact);
							showMiddleToast(R.string.web_update_success);
							setResult(Activity.RESULT_OK, null);
							finish();
						} else {
							showMiddleToast(R.string.web_update_failed);
						}
					}

					@Override
					public void done() {

					}
				});
	}

	/**
	 * isdownvoice blocks a second download while one is running. deleterDialect records that the
	 * dialect was cleared, not re-recorded.
	 */
	private boolean isdownvoice = false;
	private boolean deleterDialect = false;

	void uploadVoice() {
		// With no new recording, a pending deletion goes straight to submit2. Otherwise it returns
		// without submitting.
		if (voicefile == null || voicefile.length() == 0) {
			if (deleterDialect) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						submit2();
					}
				});
			}
			return;
		}

		// 上传方言到服务器
		WebMgr.instance().upload_deialect_Voice(voicefile, new WebMgrCompletion() {
						@Override
						public void parseJson(JSONObject json, int code) {
							if (code == 0 && json.optInt("status") == 1) {
								// The server returns the stored clip path in "data". An empty path
								// counts as a failure. submit2 is posted to the handler created on
								// the main thread, so it runs there whatever thread this callback
								// uses.
								String dialect = json.optString("data");
								if (dialect != null && dialect.length() > 0) {
									user.dialect = dialect;
									handler.post(new Runnable() {
										@Override
										public void run() {
											submit2();
										}
									});
									return;
								}
							}
							showProgressBar(false);
							showMiddleToast(R.string.shifu_send_failed);
						}

						@Override
						public void done() {

						}
					});

	}

	private void playVoice(String recurl) {
		if (null != recurl && recurl.length() > 0) {
			String str = recurl;
			// Only the part after the last "/" names the local file. Example: "a/b/c.amr" gives
			// "c.amr". A name with no "/" is used whole.
			int pos = recurl.lastIndexOf("/");
			if (pos >= 0) {
				str = recurl.substring(pos + 1, recurl.length());
			} else {
				str = recurl;
			}
			String loc = Helper.getShifuRemoteAudioSavePath(str, this);

			File fileLoc = new File(loc);
			// A file already on disk plays at once. Otherwise it is downloaded to that path and
			// played when the download finishes.
			if (fileLoc.exists()) {
				// 直接播放本地文件
				doPlayVoice(loc);
			} else {
				doWebDownloadVoice(recurl, loc);
			}
			Log.e("[ZOZO]", "playVoice O:" + recurl + " l:" + loc);
		}
	}

	private void doWebDownloadVoice(String recurl, final String locurl) {
		if (isdownvoice)
			return;

		showProgressBar(R.string.shifu_download_voice_hint);
		isdownvoice = true;
		// The remote URL is built from recurl by WebMgr. Both success and failure clear
		// isdownvoice and hide the progress bar; only success starts playback.
		WebMgr.instance().download_fileWithBlock(WebMgr.instance().composeDialectResPath(recurl),
				locurl, new DownloadCompletion() {

					//url:整个URL路径  localPath:本机存储的文件路径
					@Override
					public void onProgress(long complete, long total) {
					}

					@Override
					public void onSuccess(String url, String localPath) {
						isdownvoice = false;
						showProgressBar(false);
						doPlayVoice(locurl);
					}

					@Override
					public void onFailed(String url, int code) {
						isdownvoice = false;
						showProgressBar(false);
					}
				});
	}
}
