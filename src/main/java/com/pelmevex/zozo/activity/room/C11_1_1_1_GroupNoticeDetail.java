/*
 * Shows one group notice passed in as a Serializable extra: title, content, publish time, the
 * publisher's room name card or name, and a grid of attached pictures that open in a pager. A menu
 * item asks for confirmation, then sends a "delnotice" request. On success it posts an EventBus
 * update event and closes. Every way of leaving returns RESULT_OK with the launching intent.
 * Helpers also play a voice file, downloading it to a local cache path first if it is missing.
 * Another helper gathers the staff of a department tree.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.ImagePagerActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.activity.util.StringUtil;
import com.pelmevex.zozo.adapter.G11_AnnoucementPictureAdapter;
import com.pelmevex.zozo.comdb.entity.TDepart;
import com.pelmevex.zozo.comdb.entity.TStaff;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.fragment.PlaybackFragment;
import com.pelmevex.zozo.interf.DownloadCompletion;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.GroupNotice;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.AutoHeightGridView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class C11_1_1_1_GroupNoticeDetail extends BaseActivity {
	private GroupNotice notice;
	private TextView titleTextView;
	private TextView contentTextView;
	private TextView departTextView;
	private TextView timeTextView;
	private TextView mentTextView;
	private RelativeLayout relativeLayout;
	private TextView weiduTextView;
	private TextView yiduTextView;
	private int totalStaff;
	private String audio;
	private String title;
	private String content;
	private String pics;
	private AutoHeightGridView gridView;
	private ArrayList<String> pictureList;
	private G11_AnnoucementPictureAdapter pictureImagerAdapter;
	private View pictureXian;
	private String globalkeyFaSongMen;
	private View recordXian;
	private TextView recordfileTextView;
	private int[] globalkeyString;
	private List<Integer> globalkeyList;
	private ArrayList<TDepart> tDepartsList;
	private ArrayList<TStaff> tStaffsList;
	private int read;
	private int nid;
	private String dids = null;
	private boolean isdownvoice = false;
	private int docid;
	private int readmen = 0;
	/**
	 * This is the launching intent, handed back unchanged as the result whenever the screen
	 * closes.
	 */
	private Intent intent_read;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_g11__announcementdetails_acitivity);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.setTitle("群公告详情");
		intent_read = getIntent();
		// initview reads notice without a null check, so the caller must put a GroupNotice under
		// "notice".
		notice = (GroupNotice) intent_read
				.getSerializableExtra("notice");
		Log.d("[ZOZO]", "notice:" + notice);
		initview();
	}

	// 初始化的数据
	private void initview() {
		relativeLayout = (RelativeLayout) this
				.findViewById(R.id.g11_announcementdetails_weidurelativelayout);
		this.relativeLayout.setVisibility(View.GONE);
		titleTextView = (TextView) this
				.findViewById(R.id.g11_announcementdetailstex_titletview);
		contentTextView = (TextView) this
				.findViewById(R.id.g11_announcementdetailstex_contenttview);
		departTextView = (TextView) this
				.findViewById(R.id.g11_announcementdetails_bumentextveiw);
		timeTextView = (TextView) this
				.findViewById(R.id.g11_announcementdetails_timetextveiw);
		mentTextView = (TextView) this
				.findViewById(R.id.g11_announcementdetails_fabumentextview);
		weiduTextView = (TextView) this
				.findViewById(R.id.g11_announcementdetails_weidutextview);
		yiduTextView = (TextView) this
				.findViewById(R.id.g11_announcementdetails_yidutextview);
		gridView = (AutoHeightGridView) findViewById(R.id.g11_announcemendetails_gridView);
		recordfileTextView = (TextView) findViewById(R.id.g11_announcemendetails_recordfile);
		pictureXian = (View) findViewById(R.id.picturedivide);
		recordXian = (View) findViewById(R.id.includerecord);
		pictureList = new ArrayList<String>();
		tDepartsList = new ArrayList<TDepart>();
		tStaffsList = new ArrayList<TStaff>();
		globalkeyList = new ArrayList<Integer>();

		titleTextView.setText(notice.title);
		contentTextView.setText(notice.content);
		// notice.time is in seconds; appending "000" turns it into milliseconds for Date, so
		// "1500" becomes "1500000".
		String time = notice.time + "000";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(DataUtil.getLong(time, 0));
		time = sdf.format(date);
		timeTextView.setText(time);
		// Finds the publisher by scanning every cached room member for the notice's room id and
		// globalkey. A non-empty name card is preferred over the plain name. If several entries
		// match, the last one visited wins. If none match, the text view keeps its layout text.
		Map<String, TRoomMember> roomMembersDict = MsgMgr.instance(this)._roomMembersDict;
		Set<String> keySet = roomMembersDict.keySet();
		for (String key : keySet)
		{
			TRoomMember member = roomMembersDict.get(key);
			if (member.getRoomid() == notice.roomid && member.getGlobalkey() == notice.globalkey.longValue()) {
				if (member.getNamecard().length() > 0 && member != null) {
					mentTextView.setText(member.getNamecard());
				} else {
					mentTextView.setText(member.getName());
				}
			}
		}

		pics = notice.pics;

		// pics is a comma-separated list of resource paths, so "a.jpg,b.jpg" gives two grid
		// entries; a value with no comma becomes one entry.
		if (StringUtil.isValid(pics)) {

			gridView.setVisibility(View.VISIBLE);
			pictureXian.setVisibility(View.VISIBLE);

			if (pics.contains(",")) {
				String picArray[] = pics.split(",");
				for (int i = 0; i < picArray.length; i++) {
					pictureList.add(picArray[i]);
				}
			} else {
				pictureList.add(pics);
			}
			pictureImagerAdapter = new G11_AnnoucementPictureAdapter(this,
					pictureList);
			gridView.setAdapter(pictureImagerAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only the tapped picture is passed to the pager, as a full resource path, so
					// position 0 is always that picture, and editing is turned off.
					String s = pictureList.get(position);
					if (StringUtil.isValid(s)) {
						String force_url = WebMgr.composeCompanyResPath(s);
						Intent intent = new Intent(
								C11_1_1_1_GroupNoticeDetail.this,
								ImagePagerActivity.class);
						ArrayList<String> pagerUris = new ArrayList<String>();
						pagerUris.add(force_url);

						intent.putExtra("mArrayUri", pagerUris);
						intent.putExtra("mPagerPosition", 0);
						intent.putExtra("needEdit", false);
						startActivity(intent);
						pagerUris.clear();
					}

				}
			});
		} else {
			gridView.setVisibility(View.GONE);
			pictureXian.setVisibility(View.GONE);
		}
	}

	// 标题栏上面的内容
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.g11_announcementdetails, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// The home button closes the same way as the back key and a successful delete, with
			// RESULT_OK and the original intent.
			this.setResult(RESULT_OK, intent_read);
			finish();
			return true;
		} else if (id == R.id.g11_anouncementdetailsmenu) {
			// 弹出删除确认框
			String message = "确定";
			String message2 = "取消";
			// The delete request runs only from the confirm button's listener; the second button
			// gets no listener.
			showDialog("", "删除公告",
					new View.OnClickListener() {
						public void onClick(View v) {
							// 网络请求
							upLoardeleterAnnouncementDetails();
						}
					}, null, message, message2);
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is handled here so the caller gets RESULT_OK, the same as with the home
			// button.
			this.setResult(RESULT_OK, intent_read);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 删除
	private void upLoardeleterAnnouncementDetails() {

		// The server needs the current user's globalkey and web session plus the notice's roomid
		// and nid to find what to delete.
		showProgressBar(true);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("type", "delnotice");
		data.put("globalkey", Login.instance().globalkey);
		data.put("session", Login.instance().websession);
		data.put("roomid", notice.roomid);
		data.put("nid", notice.nid);
		WebMgr.instance().request_Roominfo(data, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject response, int err) {

				// The progress bar is hidden before the outcome is checked, so it also closes on
				// failure. Success needs both err 0 and status 1 in the response.
				showProgressBar(false);
				if (err == 0 && response.optInt("status") == 1) {
					JSONObject obj = response.optJSONObject("data");

					// Posting WRE_NEEDWEBUPDATE lets EventBus subscribers reload from the server
					// before this screen finishes with RESULT_OK.
					EventBus.getDefault().post(
							new WorkReportEvent(
									WorkReportEvent.WREvent.WRE_NEEDWEBUPDATE));
					showMiddleToast("删除成功");
					setResult(RESULT_OK, intent_read);
					finish();
				} else {
					showMiddleToast(R.string.send_feedback_faild);
				}
			}

			@Override
			public void done() {

			}

		});
	}

	// 播放语音
	private void playVoice(String audio) {
		// The cache file name is the part after the last "/", so "voice/a1.amr" becomes "a1.amr";
		// a path with no slash is used whole.
		if (audio != null && audio.length() > 0) {
			int pos = audio.lastIndexOf("/");
			String fileName = audio;
			if (pos >= 0) {
				fileName = fileName.substring(pos + 1, audio.length());
			}

			String localPath = Helper.getShifuRemoteAudioSavePath(fileName,
					this);
			// A cached file plays at once; otherwise it is downloaded to that same local path and
			// plays when the download finishes.
			if (new File(localPath).exists()) {
				doPlayVoice(localPath);
			} else {
				doWebDownloadVoice(audio, localPath);
			}
			Log.d("[ZOZO]", "playVoice O:" + audio + " l:" + localPath);
		}
	}

	private void doWebDownloadVoice(final String remotePath,
			final String localPath) {

		// isdownvoice blocks a second download while one is running; both callbacks clear it, so a
		// later tap can retry after a failure.
		if (isdownvoice) {
			return;
		}
		showProgressBar(R.string.shifu_download_voice_hint);
		isdownvoice = true;
		WebMgr.instance().download_fileWithBlock(
				WebMgr.composeCompanyResPath(remotePath), localPath,
				new DownloadCompletion() {

					@Override
					public void onSuccess(String path1, String path2) {
						isdownvoice = false;
						showProgressBar(false);
						// Plays the localPath captured from the caller, not the paths passed to
						// this callback.
						doPlayVoice(localPath);
					}

					@Override
					public void onProgress(long total, long current) {

					}

					@Override
					public void onFailed(String arg0, int arg1) {
						isdownvoice = false;
						showProgressBar(false);
					}
				});
	}

	private void doPlayVoice(String audio) {
		if (audio != null && audio.length() > 0) {
			try {
				// The player opens as a dialog tagged "dialog_playback"; any exception while
				// showing it is caught and ignored, so a failure shows nothing to the user.
				PlaybackFragment playbackFragment = new PlaybackFragment();
				playbackFragment.newInstance(audio).show(
						getSupportFragmentManager().beginTransaction(),
						"dialog_playback");
			} catch (Exception e) {
			}
		}
	}

	// 递归收集部门及其子部门的员工
	public List<TStaff> getstaffList(TDepart tDepart) {
		// Walks the tree depth first: it adds this department's staff, then recurses into each
		// non-null child department. The results go into the field tStaffsList, which is never
		// cleared here, so repeated calls append to it, and each call returns that same list.
		if (tDepart.staffs != null) {
			if (tDepart.staffs.size() > 0) {
				if (!tStaffsList.contains(tDepart.staffs)) {
					tStaffsList.addAll(tDepart.staffs);
				}
			}
		}

		List<TDepart> departs = tDepart.departs;

		if (departs != null && departs.size() > 0) {

			for (int i = 0; i < departs.size(); i++) {
				TDepart tDepart2 = departs.get(i);
				if (tDepart2 != null) {
					getstaffList(tDepart2);
				}
			}
		}
		return tStaffsList;

	}
}
