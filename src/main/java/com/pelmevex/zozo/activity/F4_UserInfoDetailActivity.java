/*
 * Shows a read-only profile of one user passed in through the launching Intent, and lets the
 * viewer play that user's uploaded dialect recording. onCreate reads the serialized User and hands
 * it to initView, which fills each row of the layout, looks up location and industry codes through
 * AddressMgr and IndustryMgr, and splits the supply and need strings into tag chips. Tapping the
 * record view calls playVoice, which plays a local file if one exists and otherwise downloads it
 * through WebMgr, playing it once the download succeeds. The isdownvoice flag is shared between
 * the download start and its callbacks.
 */
package com.pelmevex.zozo.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.external.tagview.Tag;
import com.external.tagview.TagView;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.fragment.PlaybackFragment;
import com.pelmevex.zozo.interf.DownloadCompletion;
import com.pelmevex.zozo.manager.AddressMgr;
import com.pelmevex.zozo.manager.IndustryMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.AvatarCacheView;

import java.io.File;
import java.text.SimpleDateFormat;

public class F4_UserInfoDetailActivity extends BackActivity {
	
	/**
	 * Intent extra key under which the caller puts a Serializable User; if the extra is missing,
	 * initView shows a default user instead.
	 */
	public final static String EXTRA_CURUSER = "curUser";
	
	User curUser;
	AvatarCacheView avatar;
	TextView nameTextView;
	TextView record;
	View nameitem,
			truenameitem,
			sexitem,
			birthitem,
			areaitem,
			school,
			hometown,
			hangyeitem,
			companyitem,
			jobitem,
			supplyitem,
			needitem;
	TextView tagssecond, interestsecond;
	TagView tag_supply, tag_need;
	TextView tagssecond2,supplynovalue, neednovalue;

	/**
	 * True while a dialect download is in flight, so repeated taps don't start a second one; both
	 * the success and the failure callbacks clear it.
	 */
	private boolean isdownvoice = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f4_activity_user_info_detail);
		
		curUser = (User)getIntent().getSerializableExtra(EXTRA_CURUSER);
		// Must run after setContentView, since initView looks up every view by id in that layout.
		initView();
	}
	
	/**
	 * Binds the view fields, then fills each profile row. Every row layout reuses the child ids
	 * first (label) and second (value), so each lookup is scoped to its parent row view.
	 */
	void initView() {
		
		avatar = (AvatarCacheView)findViewById(R.id.avatar);
		nameTextView = (TextView)findViewById(R.id.nameTextView);
		record = (TextView)findViewById(R.id.record);
		
		nameitem = (View)findViewById(R.id.nameitem);
		truenameitem = (View)findViewById(R.id.truenameitem);
		sexitem = (View)findViewById(R.id.sexitem);
		birthitem = (View)findViewById(R.id.birthitem);
		areaitem = (View)findViewById(R.id.areaitem);
		school = (View)findViewById(R.id.school);
		hometown = (View)findViewById(R.id.hometown);
		hangyeitem = (View)findViewById(R.id.hangyeitem);
		companyitem = (View)findViewById(R.id.companyitem);
		jobitem = (View)findViewById(R.id.jobitem);
		supplyitem = (View)findViewById(R.id.supplyitem);
		needitem = (View)findViewById(R.id.needitem);
		
		tagssecond = (TextView)findViewById(R.id.tagssecond);
		interestsecond = (TextView)findViewById(R.id.interestsecond);
		
		tag_supply = (TagView)findViewById(R.id.tag_supply);
		tag_need = (TagView)findViewById(R.id.tag_need);
		tagssecond2 = (TextView)findViewById(R.id.tagssecond2);
		
		supplynovalue = (TextView)findViewById(R.id.supplynovalue);
		neednovalue = (TextView)findViewById(R.id.neednovalue);
		
		// Falls back to a fresh User filled by initDefault, so the field reads below run against a
		// default profile rather than null.
		if (curUser == null) {
			curUser = new User();
			curUser.initDefault();
		}
		avatar.setAvatar(curUser.globalkey, curUser.avatar);

		nameTextView.setText(curUser.name);
		
		TextView first = (TextView)(nameitem.findViewById(R.id.first));
		TextView second = (TextView)(nameitem.findViewById(R.id.second));
		first.setText(getString(R.string.setting_nickname_title));
		// An empty string shows the shared no-value text instead of a blank row; truename, company
		// and job follow the same pattern.
		second.setText(curUser.name.length() > 0 ? curUser.name : getString(R.string.setting_novalue));
		
		TextView first2 = (TextView)(truenameitem.findViewById(R.id.first));
		TextView second2 = (TextView)(truenameitem.findViewById(R.id.second));
		first2.setText(getString(R.string.setting_truename_title));
		second2.setText(curUser.truename.length() > 0 ? curUser.truename : getString(R.string.setting_novalue));
		
		TextView first3 = (TextView)(sexitem.findViewById(R.id.first));
		TextView second3 = (TextView)(sexitem.findViewById(R.id.second));
		first3.setText(getString(R.string.setting_sex_title));
		// Any sex value other than DBConst.SEX_BOY is shown with the girl label.
		second3.setText(getString(curUser.sex == DBConst.SEX_BOY ? R.string.sex_boy : R.string.sex_girl));
		
		String birth = "未填写";

		// birthday holds seconds since the epoch and is scaled to the milliseconds
		// SimpleDateFormat expects, so 86400 becomes 86400000. Multiplying by 1000L makes the
		// product a long, so it cannot wrap the way an int product would once the seconds pass
		// 2147483. A value of 0 or less keeps the placeholder.
		if (curUser.birthday > 0) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			birth = formatter.format(curUser.birthday * 1000L);
		}
		
		TextView first4 = (TextView)(birthitem.findViewById(R.id.first));
		TextView second4 = (TextView)(birthitem.findViewById(R.id.second));
		first4.setText(getString(R.string.setting_birth_title));
		second4.setText(birth);
		
		String area = "";
		AddressMgr.CityMapIndex city = null;
		// queryCity returns null for an unknown location code, which shows the no-value text. A
		// match shows the province and city joined by a space, so prov A and city B give "A B".
		city = AddressMgr.instance(this).queryCity(curUser.location);
		
		if (city != null) {
			area = city.prov + " " + city.city;
		} else {
			area = getString(R.string.setting_novalue);
		}
		TextView first511 = (TextView)(areaitem.findViewById(R.id.first));
		TextView second511 = (TextView)(areaitem.findViewById(R.id.second));
		first511.setText(getString(R.string.setting_area_title));
		second511.setText(area);
		
		TextView first5 = (TextView)(school.findViewById(R.id.first));
		TextView second5 = (TextView)(school.findViewById(R.id.second));
		first5.setText("学校");
		if(curUser.school.isEmpty())
			second5.setText("未填写");
		else
			second5.setText(curUser.school);
		
		TextView first51 = (TextView)(hometown.findViewById(R.id.first));
		TextView second51 = (TextView)(hometown.findViewById(R.id.second));
		first51.setText("家乡");
		if(curUser.hometown.isEmpty())
			second51.setText("未填写");
		else
			second51.setText(curUser.hometown);
		
		TextView first6 = (TextView)(hangyeitem.findViewById(R.id.first));
		TextView second6 = (TextView)(hangyeitem.findViewById(R.id.second));
		first6.setText(getString(R.string.setting_industry_title));
		
		// Only the second field of the industry entry is displayed; an unknown industry code gives
		// null and the no-value text.
		IndustryMgr.HangyeMapIndex hangye = IndustryMgr.instance(this).getData(curUser.industry);
		if (hangye != null) {
			second6.setText(hangye.second);
		} else {
			second6.setText(getString(R.string.setting_novalue));
		}
		
		TextView first7 = (TextView)(companyitem.findViewById(R.id.first));
		TextView second7 = (TextView)(companyitem.findViewById(R.id.second));
		first7.setText(getString(R.string.setting_company_title));
		second7.setText(curUser.company.length() > 0 ? curUser.company : getString(R.string.setting_novalue));
		
		TextView first8 = (TextView)(jobitem.findViewById(R.id.first));
		TextView second8 = (TextView)(jobitem.findViewById(R.id.second));
		first8.setText(getString(R.string.setting_job_title));
		second8.setText(curUser.job.length() > 0 ? curUser.job : getString(R.string.setting_novalue));
		
		// tags are stored joined by the "}@$" separator
		tag_supply.removeAllTags();
		// Splitting on the escaped separator turns "a}@$b}@$" into ["a", "b"]. String.split drops
		// trailing empty pieces, and the length check skips empty ones elsewhere, such as those
		// left by a doubled separator. Every chip gets the same border, radius and colors.
		if (curUser.supplys != null && curUser.supplys.length() > 0) {
			String[] s = curUser.supplys.split("\\}@\\$");
			if (s != null && s.length > 0) {
				for (int i = 0; i < s.length; i++) {
					if (s[i].length() == 0)
						continue;
					Tag tag = new Tag(s[i]);
					tag.layoutBorderSize = 1f;
					tag.radius = 20f;
					tag.tagTextColor = getResources().getColor(R.color.menu_sub_color);
					tag.layoutBorderColor = getResources().getColor(R.color.menu_sub_color);
					tag.layoutColor = getResources().getColor(R.color.white);
					tag.layoutColorPress = getResources().getColor(R.color.font_black_content_disabled);
					tag_supply.addTag(tag);
				}
			}
		}
		// Visibility depends on what the TagView holds after filling, so a string made only of
		// separators shows the no-value text just as a null or empty string does.
		if (tag_supply.getTags().size()>0){
			tag_supply.setVisibility(View.VISIBLE);
			supplynovalue.setVisibility(View.GONE);
		}else{
			tag_supply.setVisibility(View.GONE);
			supplynovalue.setVisibility(View.VISIBLE);
		}
		
		
		tag_need.removeAllTags();
		// Same splitting, skipping and styling as the supply tags, applied to needs.
		if (curUser.needs != null && curUser.needs.length() > 0) {
			String[] s = curUser.needs.split("\\}@\\$");
			if (s != null && s.length > 0) {
				for (int i = 0; i < s.length; i++) {
					if (s[i].length() == 0)
						continue;
					Tag tag = new Tag(s[i]);
					tag.layoutBorderSize = 1f;
					tag.radius = 20f;
					tag.tagTextColor = getResources().getColor(R.color.menu_sub_color);
					tag.layoutBorderColor = getResources().getColor(R.color.menu_sub_color);
					tag.layoutColor = getResources().getColor(R.color.white);
					tag.layoutColorPress = getResources().getColor(R.color.font_black_content_disabled);
					tag_need.addTag(tag);
				}
			}
		}
		if (tag_need.getTags().size()>0){
			tag_need.setVisibility(View.VISIBLE);
			neednovalue.setVisibility(View.GONE);
		}else{
			tag_need.setVisibility(View.GONE);
			neednovalue.setVisibility(View.VISIBLE);
		}

		// When tags is empty the view is left untouched and keeps the text the layout gives it;
		// the interest row below behaves the same way.
		if (!curUser.tags.isEmpty()) {
			String str = curUser.tags.length() > 0 ? curUser.tags :getString(R.string.setting_novalue);
			tagssecond.setText(str);
		}
		
		if (!curUser.interest.isEmpty()) {
			String str = curUser.interest.length() > 0 ? curUser.interest : getString(R.string.setting_novalue);
			interestsecond.setText(str);
		}

		if(curUser.emotionn.isEmpty())
			tagssecond2.setText("未填写");	
		else
			tagssecond2.setText(curUser.emotionn);
			
		// With no dialect, the record view shows a placeholder and gets no click listener, so
		// tapping it does nothing.
		if(curUser.dialect.isEmpty())
			record.setText("还没有上传方言");
		else{
			// Each tap goes through playVoice, which checks the local copy again, so a file
			// downloaded by an earlier tap is played directly.
			record.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebMgr.instance().composeDialectResPath(curUser.dialect);
					playVoice(curUser.dialect);			
				}
			});
		}
	}
	
	/**
	 * Takes the local file name from the last path segment of the dialect string, so
	 * "voice/2/abc.amr" gives "abc.amr", and a string with no slash is used whole. Helper turns
	 * that name into a local path. An existing file plays at once; otherwise it is downloaded to
	 * that same path and played afterwards.
	 */
	private void playVoice(String dialect){
		if (dialect != null && dialect.length() > 0) {
			String voiceName = dialect;
			int slashidx = dialect.lastIndexOf("/");
			if (slashidx >= 0) {
				voiceName = dialect.substring(slashidx+1, dialect.length());
			}
			String local = Helper.getShifuRemoteAudioSavePath(voiceName, this);
			File file = new File(local);
			if (file.exists()) {
				doPlayVoice(local);
			} else {
				doWebDownloadVoice(dialect, local);
			}
			// Logged in both branches right after playback or a download has started, not after
			// either one finishes.
			Log.d("[ZOZO]", "playVoice O:"+dialect+" l:"+local);
		}
	}
	/**
	 * Shows PlaybackFragment as a dialog tagged dialog_playback for the given local path; any
	 * exception raised while building or showing it is caught and ignored, leaving the screen as
	 * it was.
	 */
	private void doPlayVoice(String voice) {
		if (voice != null && voice.length() > 0) {
			try {
				new PlaybackFragment();
				PlaybackFragment.newInstance(voice).show(getSupportFragmentManager().beginTransaction(), "dialog_playback");
			} catch (Exception e) { }
		}
	}
	/**
	 * server is the dialect string stored on the user; composeDialectResPath turns it into the
	 * download URL. The file is saved to localVoice, the path playVoice checked, so later taps
	 * find it locally. Returns at once while another download is running.
	 */
	private void doWebDownloadVoice(String server, final String localVoice) {
		if (isdownvoice)
			return;
		showProgressBar(R.string.shifu_download_voice_hint);
		// Set before the asynchronous request starts, so a tap that arrives before any callback is
		// turned away by the check above.
		isdownvoice = true;
		WebMgr.instance().download_fileWithBlock(WebMgr.instance().composeDialectResPath(server), localVoice, new DownloadCompletion() {
			// Both callbacks clear the flag and hide the progress bar; only success plays the
			// file, while failure just returns the screen to idle so another tap can try again.
			@Override	
			public void onSuccess(String url, String savepath) {
				isdownvoice = false;
				showProgressBar(false);	
				doPlayVoice(localVoice);
			}
			@Override
			public void onFailed(String url, int errorCode) {
				isdownvoice = false;
				showProgressBar(false);
			}
			@Override
			public void onProgress(long count, long total) { }
		});
	}

}
