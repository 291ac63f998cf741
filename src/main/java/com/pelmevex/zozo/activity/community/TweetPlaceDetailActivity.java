/*
 * Shows one community post with a header (author, start and end places, distance, likes, views)
 * above its comment list, and lets the user comment, reply, like, delete, pin or report. onCreate
 * reads the post, room id and flags from the intent, builds the title bar menu and list header
 * from that post, then starts up to four server requests: the comment list, the post details, a
 * read request and the liker list. Each request goes through WebMgr with a params map holding
 * type, globalkey, session and did, and each callback updates this activity's fields and views.
 * The shared dirty flag records any successful change, and leaving the screen then returns ACTION
 * 3 with the post as DATA.
 */
package com.pelmevex.zozo.activity.community;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.baoyz.actionsheet.ActionSheet.ActionSheetListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.ReportIllegalActivity;
import com.pelmevex.zozo.activity.ZanListActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.dialog.DialogCopy;
import com.pelmevex.zozo.event.SetEvent;
import com.pelmevex.zozo.fragment.EmojiFragment;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Comment2;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.support.EmojiMapUtil;
import com.pelmevex.zozo.view.TitleBar;
import com.pelmevex.zozo.view.TitleBar.ImageAction;
import com.pelmevex.zozo.view.layout.EnterEmojiLayout;
import com.pelmevex.zozo.view.layout.EnterLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the EmojiFragment host, so the emoji picker can reach the input panel through
 * getEnterLayout.
 */
public class TweetPlaceDetailActivity extends BaseActivity implements EmojiFragment.IntfEnterEmojiLayout {

	/**
	 * receive from intent
	 */
	public static final String EXTRA_TWEET = "tweetObject";
	/**
	 * The post being shown. Header listeners and callbacks read this field when they run, so after
	 * sendRequst replaces it they see the reloaded object.
	 */
	private Post tweetObject;
	/**
	 * Chat room the post belongs to; 0 when the intent has no roomId. It picks the title bar menu
	 * and is sent as roomid with comment, like and pin requests.
	 */
	private long roomId = 0;
	/**
	 * When 0, sending a comment requires a local chat room row for roomId.
	 */
	private int type = 0;
	/**
	 * When 1, the comment list is requested with mode 0; any other value sends mode 1.
	 */
	private int pingtai = 0;
	private ListView listView;
	/**
	 * Comments backing the adapter, newest sent comment inserted at index 0. The list header is
	 * not part of it.
	 */
	private ArrayList<Comment2> mData = new ArrayList<Comment2>();
	/**
	 * Stops a second comment-list request from starting while one is still waiting for its
	 * callback.
	 */
	private boolean isLoading = false;
	private EnterEmojiLayout mEnterLayout;
	private EditText content;
	private Intent intent;
	private TextView liuran, pingte, zannum, pariseMen;
	private ImageView ic_zan;
	/**
	 * Set after any successful comment send, comment delete, like toggle or pin toggle. When true,
	 * leaving the screen sets RESULT_OK with ACTION 3 and the current post.
	 */
	private boolean dirty;

	/**
	 * Users who liked the post, first entry shown in the liker banner. Filled by sendRequstZanMen
	 * and changed locally by onLike.
	 */
	private ArrayList<Post> listZan = new ArrayList<Post>();;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l2_activity_tweet_detail);
		// The intent extras must be read before initTiterBar and initHead, which both use
		// tweetObject and roomId.
		intent = getIntent();
		type = intent.getIntExtra("type", 0);
		tweetObject = (Post) intent.getSerializableExtra(EXTRA_TWEET);
		roomId = intent.getLongExtra("roomId", 0);
		pingtai = intent.getIntExtra("pingtai", 0);
		initTiterBar();
		listView = (ListView) findViewById(R.id.listView);
		// The input panel must exist before prepareAddComment, which reads its content field.
		mEnterLayout = new EnterEmojiLayout(this, onClickSend, EnterLayout.Type.TextOnly, EnterEmojiLayout.EmojiType.SmallOnly);
		// The header is added before setAdapter, the order older ListView versions require for
		// header views.
		initHead();
		listView.setAdapter(adapter);
		// Targets the input at the post itself without opening the keyboard, so a send with no
		// prior tap comments on the post.
		prepareAddComment(tweetObject, false);
		refreshComments();
		sendRequst();
		sendRequstLiuran();
		sendRequstZanMen();
	}

	private void initTiterBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.title_back);
		titleBar.setLeftText("返回");
		titleBar.setLeftTextColor(Color.WHITE);
		titleBar.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same result as onBackPressed, so the caller gets the changed post however the
				// screen is left.
				if (dirty) {
					Intent intent = new Intent();
					intent.putExtra("ACTION", 3);
					intent.putExtra("DATA", tweetObject);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
		titleBar.setTitle(getString(R.string.l2_tweet_detail_title));
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setSubTitleColor(Color.WHITE);


		// Picks the menu: the room creator gets pin or unpin plus delete, the post's author gets
		// delete and report, anyone else only report. With no local room row only the author check
		// is made.
		TChatRoom chatRoom = MsgMgr.instance(this).queryAChatRoom(roomId);
		if (chatRoom != null) {
			long gk = chatRoom.getCreategk();
			Log.e("[ZOZO]", "GK" + gk);
			// Compares the room creator's key with the logged-in user's key.
			if (gk == Login.instance().globalkey) {
				titleBar.setDividerColor(Color.GRAY);
				ImageView saveImg = (ImageView) titleBar.addAction(new ImageAction(R.drawable.ic_action_common) {
					@Override
					public void performAction(View view) {
						// The label is chosen at click time, so after Stick toggles type the next
						// menu offers the opposite action.
						if (tweetObject.type == 0) {
							onCreateActionBarMenu(tweetObject, "置顶", "删除");
						} else {
							onCreateActionBarMenu(tweetObject, "取消置顶", "删除");
						}
					}
				});

			}
			else if (Login.instance().globalkey == tweetObject.globalkey) {

				titleBar.setDividerColor(Color.GRAY);
				ImageView saveImg = (ImageView) titleBar.addAction(new ImageAction(R.drawable.ic_action_common) {
					@Override
					public void performAction(View view) {
						onCreateActionBarMenu2(tweetObject, "删除", "举报");
					}
				});
			}
			else {
				titleBar.setDividerColor(Color.GRAY);
				ImageView saveImg = (ImageView) titleBar.addAction(new ImageAction(R.drawable.ic_action_common) {
					@Override
					public void performAction(View view) {
						onCreateActionBarMenu3(tweetObject, "举报");
					}
				});
			}
		} else {

			if (Login.instance().globalkey == tweetObject.globalkey) {
				titleBar.setDividerColor(Color.GRAY);
				ImageView saveImg = (ImageView) titleBar.addAction(new ImageAction(R.drawable.ic_action_common) {
					@Override
					public void performAction(View view) {
						onCreateActionBarMenu2(tweetObject, "删除", "举报");
					}
				});
			} else {
				titleBar.setDividerColor(Color.GRAY);
				ImageView saveImg = (ImageView) titleBar.addAction(new ImageAction(R.drawable.ic_action_common) {
					@Override
					public void performAction(View view) {
						onCreateActionBarMenu3(tweetObject, "举报");
					}
				});
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same dirty result as the title bar button, unless the input panel
		// is open. Other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !mEnterLayout.isEnterPanelShowing()) {
			if (dirty) {
				Intent intent = new Intent();
				intent.putExtra("ACTION", 3);
				intent.putExtra("DATA", tweetObject);
				setResult(RESULT_OK, intent);
			}
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	View mListHead;

	/**
	 * Inflates the header once, then fills it from tweetObject and wires its buttons. The remove
	 * button handler set here when first inflating is replaced below by the author check.
	 */
	private void initHead() {
		if (mListHead == null) {
			mListHead = mInflater.inflate(R.layout.tweet_place_detail_head, null, false);
			TextView removebtn = (TextView) mListHead.findViewById(R.id.removebtn);

			listView.addHeaderView(mListHead, null, false);

			removebtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog(getString(R.string.dlg_title_hint), getString(R.string.tweet_remove_hint), new OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelAlertDialog();
							deleteTweet(tweetObject);
						}
					}, null, getString(R.string.txt_common_del), getString(R.string.btn_dialog_cancel));
				}
			});
		}

		mListHead.findViewById(R.id.TweetItem);
		TextView tileTe = (TextView) mListHead.findViewById(R.id.tileTe);
		ImageView avatar = (ImageView) mListHead.findViewById(R.id.avatar);
		TextView name = (TextView) mListHead.findViewById(R.id.name);
		ImageView renzhen = (ImageView) mListHead.findViewById(R.id.renzhen);
		TextView time = (TextView) mListHead.findViewById(R.id.time);
		TextView content = (TextView) mListHead.findViewById(R.id.content);
		 zannum = (TextView) mListHead.findViewById(R.id.zannum);
		TextView removebtn = (TextView) mListHead.findViewById(R.id.removebtn);

		mListHead.findViewById(R.id.imagesLayout0);
		mListHead.findViewById(R.id.imagesLayout1);
		mListHead.findViewById(R.id.imagesLayout2);
		mListHead.findViewById(R.id.oneimg);
		mListHead.findViewById(R.id.nineimg);

		 pingte = (TextView) mListHead.findViewById(R.id.pingte);
		liuran = (TextView) mListHead.findViewById(R.id.liuran);
		 pariseMen = (TextView) mListHead.findViewById(R.id.pariseTe);

		TextView startplace = (TextView) mListHead.findViewById(R.id.startplace);
		TextView endplace = (TextView) mListHead.findViewById(R.id.endplace);
		TextView bottomtitletime = (TextView) mListHead.findViewById(R.id.titletime);
		TextView totalLongTe = (TextView) mListHead.findViewById(R.id.longTe);
		ImageView img0 = (ImageView) mListHead.findViewById(R.id.img0);
		 ic_zan = (ImageView) mListHead.findViewById(R.id.ic_zan);
		ImageView oneimg0 = (ImageView) mListHead.findViewById(R.id.oneimg0);


		View zanbtn = mListHead.findViewById(R.id.zanbtn);

		ImageView commentbtn = (ImageView) mListHead.findViewById(R.id.commentbtn);
		// A long press on the post text is handled by the shared DialogCopy listener.
		content.setOnLongClickListener(DialogCopy.getInstance());
		// Tapping anywhere on the header targets the input at the post and opens the keyboard.
		mListHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				prepareAddComment(tweetObject, true);
			}
		});

		if (tweetObject != null) {

			tileTe.setText(tweetObject.title);
			String thumb = "";
			// A cached local avatar file wins; otherwise the server path is built from the post's
			// avatar field.
			String lm = MsgMgr.instance(this).getLocalAvatarPath(tweetObject.globalkey);
			File file = new File(lm);
			if (file.exists() && file.isFile()) {
				thumb = "file://" + lm;
			} else {
				thumb = WebMgr.composeAvatarPath(tweetObject.avatar);
			}
			ImageLoader.getInstance().displayImage(thumb, avatar, ImageLoadTool.optionsAvatar);
			// Shows the comment count, or the word for comment when the count is 0 or below.
			if (tweetObject.applynum > 0) {
				pingte.setText(tweetObject.applynum + "");
			} else {
				pingte.setText("评论");
			}
			name.setText(tweetObject.name);
			// tpub is in seconds; multiplying by a long literal gives milliseconds without int
			// overflow.
			time.setText(Global.dayToNow(tweetObject.tpub * 1000l));
			// The three member levels below are checked in order and a later one overwrites the
			// badge image. For example, if l1end and l3end are both in the future, the v3 badge is
			// shown.
			long nowSeconds = System.currentTimeMillis() / 1000;
			if (tweetObject.l1end != 0 && nowSeconds <= tweetObject.l1end) {
				renzhen.setVisibility(View.VISIBLE);
				renzhen.setImageResource(R.drawable.member_v1);
				name.setTextColor(getResources().getColor(R.color.comentname));
			}
			if (tweetObject.l2end != 0 && nowSeconds <= tweetObject.l2end) {
				renzhen.setVisibility(View.VISIBLE);
				renzhen.setImageResource(R.drawable.member_v2);
				name.setTextColor(getResources().getColor(R.color.comentname));
			}
			if (tweetObject.l3end != 0 && nowSeconds <= tweetObject.l3end) {
				renzhen.setVisibility(View.VISIBLE);
				renzhen.setImageResource(R.drawable.member_v3);
				name.setTextColor(getResources().getColor(R.color.comentname));
			}
			// An end time of 0 is below nowSeconds, so it counts as expired here. The badge is
			// hidden only when all three ends have passed; a level ending exactly at nowSeconds
			// still shows.
			if (tweetObject.l1end < nowSeconds && tweetObject.l2end < nowSeconds && tweetObject.l3end < nowSeconds) {
				renzhen.setVisibility(View.GONE);
				name.setTextColor(getResources().getColor(R.color.font_black_10));
			}

			String strcontent = tweetObject.content;
			// Only text longer than five characters is parsed; it gets p tags turned into span and
			// link colouring applied before the split.
			if (!strcontent.isEmpty() & strcontent.length() > 5) {
				{
					strcontent = strcontent.replace("<p>", "<span>");
					strcontent = strcontent.replace("</p>", "</span>");
					strcontent = Global.changeHyperlinkColor(strcontent).toString();
				}

				// The text is read as three dash-separated parts: start place, end place, total
				// distance. For example "X-Y-Z" sets start X, end Y and "总里程 Z". Any other number
				// of parts leaves these fields unset.
				if (strcontent.contains("-")) {
					String str[] = strcontent.split("-");
					if (str.length == 3) {
						startplace.setText(str[0]);
						endplace.setText(str[1]);
						totalLongTe.setText("总里程 " + str[2]);

						// The start place picks a city picture; a place not in this list keeps the
						// layout's default image.
						if (str[0].equals("上海市")) {
							img0.setImageResource(R.drawable.shanghai);
						} else if (str[0].equals("杭州市")) {
							img0.setImageResource(R.drawable.hangzhou);
						} else if (str[0].equals("南京市")) {
							img0.setImageResource(R.drawable.nanjing);
						} else if (str[0].equals("重庆市")) {
							img0.setImageResource(R.drawable.chongqing);
						} else if (str[0].equals("青岛市")) {
							img0.setImageResource(R.drawable.qingdao);
						} else if (str[0].equals("西安市")) {
							img0.setImageResource(R.drawable.xian);
						} else if (str[0].equals("成都市")) {
							img0.setImageResource(R.drawable.chengdu);
						} else if (str[0].equals("广州市")) {
							img0.setImageResource(R.drawable.guangzhou);
						} else if (str[0].equals("深圳市")) {
							img0.setImageResource(R.drawable.shenyang);
						} else if (str[0].equals("厦门市")) {
							img0.setImageResource(R.drawable.xiameng);
						} else if (str[0].equals("北京市")) {
							img0.setImageResource(R.drawable.beijing);
						} else if (str[0].equals("三亚")) {
							img0.setImageResource(R.drawable.shenyang);
						} else if (str[0].equals("长春市")) {
							img0.setImageResource(R.drawable.changchun);
						}
					}

				}
			}

			// time is in seconds; appending "000" as text makes milliseconds, e.g. 86400 becomes
			// 86400000, one day after the epoch.
			String times = tweetObject.time + "000";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			bottomtitletime.setText(sdf.format(new Date(DataUtil.getLong(times, 0))));

			 // Shows the like count, or the word for like in grey when there are none.
			 if (tweetObject.likenum >0) {
				zannum.setText(tweetObject.likenum + "");
			} else {
				zannum.setText("赞");
				zannum.setTextColor(getResources().getColor(R.color.font_black_9));
			}

			 // Shows "N人浏览" (N people viewed) only when readnum is positive; otherwise the layout
			 // text stays.
			 if (tweetObject.readnum >0) {
				liuran.setText(tweetObject.readnum + "人浏览");
			} 

			 // cid is the current user's like flag: 1 turns the count red and the thumb icon red.
			 if (tweetObject.cid == 1) {
					zannum.setTextColor(getResources().getColor(R.color.red));
				 } else {
					 zannum.setTextColor(getResources().getColor(R.color.font_black_9));
				 }

               ic_zan.setImageResource(tweetObject.cid == 1 ? R.drawable.ic_hongzan :R.drawable.ic_zan);

			int numpics = tweetObject.pics.size();
			Log.d("[ZOZO]", "IMAGE COUNT=" + numpics);
			if (numpics > 1) {
				ArrayList<String> pics1 = null;
				if (tweetObject.pics != null && tweetObject.pics.size() > 0) {
					pics1 = new ArrayList<String>(tweetObject.pics.size());
					pics1.addAll(tweetObject.pics);
				}
			}
			// Copied into a final local so the click listener keeps the author key of the post
			// shown now.
			final long globalkey = tweetObject.globalkey;
			OnClickListener oc = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onUserClicked(globalkey);
				}
			};
			avatar.setOnClickListener(oc);
			name.setOnClickListener(oc);

			commentbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					doCommentBtnClicked();
				}
			});

			// Opens the full liker list for this post, passing its author key and did.
			pariseMen.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(TweetPlaceDetailActivity.this, ZanListActivity.class);
					i.putExtra("globkey", tweetObject.globalkey);
					i.putExtra("did", tweetObject.did);
					i.putExtra("type", 1);
					startActivity(i);
				}
			});

			zanbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onLike(tweetObject);
				}
			});
			// Only the post's author sees the remove button; it asks for confirmation before
			// deleteTweet.
			if (tweetObject.globalkey == Login.instance().globalkey) {
				removebtn.setVisibility(View.VISIBLE);

				removebtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialog(getString(R.string.dlg_title_hint), getString(R.string.tweet_remove_hint), new OnClickListener() {

							@Override
							public void onClick(View v) {
								cancelAlertDialog();
								deleteTweet(tweetObject);
							}
						}, null, getString(R.string.txt_common_del), getString(R.string.btn_dialog_cancel));
					}
				});

			} else {
				removebtn.setVisibility(View.GONE);
				removebtn.setOnClickListener(null);
			}
		}
	}

	private void onUserClicked(long globalkey) {
		Helper.gotoUserInfo(globalkey, this, false);
	}

	private void doCommentBtnClicked() {
		prepareAddComment(tweetObject, true);
	}

	/**
	 * Asks the server to delete the post. On status 1 it posts TWEET_RFRESH on the EventBus and
	 * finishes with RESULT_OK and no extras; any other outcome shows a failure toast and stays.
	 */
	public void deleteTweet(final Post tweetObject) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "deldiscuz");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweetObject.did);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int code) {
				if (code == 0) {
					int status = json.optInt("status");
					if (status == 1) {

						EventBus.getDefault().post(SetEvent.TWEET_RFRESH);
						Intent i = new Intent();
						setResult(RESULT_OK, i);
						TweetPlaceDetailActivity.this.finish();
					
					} else {
						showMiddleToast(R.string.tweet_remove_failed);
					}
				} else {
					showMiddleToast(R.string.tweet_remove_failed);
				}
			}

			@Override
			public void done() {
			}
		});
	}

	/**
	 * Deletes one comment on the server and, on status 1, removes it from mData and lowers both
	 * comment counters.
	 */
	private void deleteComment(final Comment2 comment) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "delapply");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweetObject.did);
		params.put("roomid", roomId);
		params.put("aid", comment.aid);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int code) {
				if (code == 0) {
					int status = json.optInt("status");
					if (status == 1) {

						// Removes by equals, so the Comment2 object passed in must be the one held
						// in mData.
						mData.remove(comment);
						tweetObject.comments -= 1;
						// comments is kept at 0 or above; applynum is lowered separately by
						// reducePinNumble.
						if (tweetObject.comments < 0) {
							tweetObject.comments = 0;
						}
						adapter.notifyDataSetChanged();
						reducePinNumble();
						dirty = true;
					
					} else {
						showMiddleToast(R.string.tweet_remove_comment_failed);
					}
				} else {
					showMiddleToast(R.string.tweet_remove_comment_failed);
				}
			}

			@Override
			public void done() {
			}
		});
	}

	/**
	 * Sends the readdis request for this post once from onCreate.
	 */
	private void sendRequstLiuran() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "readdis");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweetObject.did);

		Log.e("[ZOZO]", "sendRequstLiuran请求详情params;" + params.keySet());
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int code) {
				if (code == 0) {
					Log.e("[ZOZO]", "sendRequstLiuran请求详情json----->tweet;" + json);
					int status = json.optInt("status");

					JSONArray sss = json.optJSONArray("data");
				}
			}

			@Override
			public void done() {

			}
		});
	}

	/**
	 * Reloads the post details from the server. On status 1 the first data object replaces
	 * tweetObject and the view count text is refreshed; other header fields keep the values from
	 * the intent.
	 */
	private void sendRequst() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "disxq");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweetObject.did);

		Log.e("[ZOZO]", "请求详情params;" + params.keySet());
		WebMgr.instance().request_RoomDiscuWithZip(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int code) {
				if (code == 0) {
					Log.e("[ZOZO]", "请求详情json----->tweet;" + json);
					int status = json.optInt("status");

					JSONArray sss = json.optJSONArray("data");
					if (status == 1) {
						JSONObject ss = sss.optJSONObject(0);
						tweetObject = new Post();
						tweetObject.fromJson(ss);
						// 浏览人数
						if (tweetObject.readnum > 0) {
							liuran.setText(tweetObject.readnum + "人浏览");
						}
					}
				}
			}

			@Override
			public void done() {

			}
		});
	}

	/**
	 * Lowers applynum by one and redraws the comment label; e.g. 1 becomes 0 and the label reverts
	 * to the word for comment.
	 */
	private void reducePinNumble() {
		tweetObject.applynum -= 1;

		if (tweetObject.applynum > 0) {
			pingte.setText(tweetObject.applynum + "");
		} else {
			pingte.setText("评论");
		}
	}

	/**
	 * Points the input at what a send will answer. A Comment2 is a reply to that comment; a Post
	 * is wrapped in a new Comment2 so both cases leave a Comment2 in the tag, which onClickSend
	 * reads. Any other object leaves the tag as it was.
	 */
	void prepareAddComment(Object obj, boolean showsoftkeyboard) {
		content = mEnterLayout.content;
		Comment2 commentobj = null;
		if (obj instanceof Comment2) {
			commentobj = (Comment2) obj;
			content.setHint("回复 " + commentobj.owner.name);
			content.setTag(commentobj);
		} else if (obj instanceof Post) {
			commentobj = new Comment2((Post) obj);
			content.setHint("评论动态");
			content.setTag(commentobj);
		}
		mEnterLayout.restoreLoad(commentobj);
		if (showsoftkeyboard) {
			content.requestFocus();
			Global.popSoftkeyboard(this, content, true);
		}
	}

	/**
	 * Sends the typed text as a comment or reply to whatever prepareAddComment put in the input's
	 * tag.
	 */
	OnClickListener onClickSend = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (tweetObject == null) {
				showButtomToast(R.string.tweet_load_failed);
				return;
			}

			// With type 0 the user must have a local row for this room, read as membership, before
			// commenting.
			if (type == 0) {
				TChatRoom room = MsgMgr.instance(TweetPlaceDetailActivity.this).queryAChatRoom(roomId);
				if (room == null) {
					showMiddleToast("你还不是该群里的成员，不能发布评论");
					return;
				}
			}
			String msgStr = mEnterLayout.getContent().trim();
			// Empty or blank input returns before the progress bar is shown.
			if (msgStr.length() == 0) {
				return;
			}
			showProgressBar(true);
			final Comment2 commentobj = (Comment2) mEnterLayout.content.getTag();
			final long did = commentobj.did;

			// Emoji are converted back from unicode before links are turned into markdown.
			msgStr = Helper.url2md(EmojiMapUtil.unicode2emoji(msgStr));
			Log.e("[ZOZO]", "input " + msgStr);

			// A reply to an existing comment (owner set and aid above 0) is prefixed with "@name
			// ".
			if (commentobj.owner != null && commentobj.aid > 0) {
				msgStr = "@" + commentobj.owner.name + " " + msgStr;
			}

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", "applydis");
			params.put("globalkey", Login.instance().globalkey);
			params.put("session", Login.instance().websession);
			params.put("did", did);
			params.put("content", msgStr);
			params.put("roomid", roomId);
			Log.d("[ZOZO]", "params" + params.keySet());
			WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

				@Override
				public void parseJson(JSONObject json, int code) {
					// The progress bar is hidden first, whatever the outcome.
					showProgressBar(false);
					if (code == 0) {
						int status = json.optInt("status");
						Log.d("[ZOZO]", "json" + json);
						if (status == 1) {
							JSONObject data = json.optJSONObject("data");
							if (data != null) {
								Comment2 newcommentobj = new Comment2();
								newcommentobj.fromJson(data);
								Log.d("[ZOZO]", "comment" + newcommentobj.owner.globalkey + " avatar;" + newcommentobj.owner.avatar);
								if (tweetObject != null) {
									tweetObject.addNewComment(newcommentobj);
								}
								// The new comment goes to the top of the list rather than being
								// reloaded from the server.
								mData.add(0, newcommentobj);
								adapter.notifyDataSetChanged();
								if (tweetObject.applynum > 0) {
									pingte.setText(tweetObject.applynum + "");
								} else {
									pingte.setText("评论");
								}
								mEnterLayout.clearContent();
								mEnterLayout.restoreDelete(newcommentobj);
								mEnterLayout.hideKeyboard();
								showMiddleToast(R.string.tweet_comment_ok);
								// After a successful send the input targets the post again, so the
								// next send is a top-level comment.
								content.setHint("评论");
								content.setTag(new Comment2(tweetObject));
								dirty = true;
							
							}
						} else if (status == WebConst.Error_sensitive_words) {

							showMiddleToast("评论中含有敏感词!!!");
						}
					} else {
						showMiddleToast(R.string.tweet_comment_failed);
					}
				}

				@Override
				public void done() {

				}
			});
		}
	};

	@Override
	public void onBackPressed() {
		// An open input panel is closed first and the screen stays.
		if (mEnterLayout.isEnterPanelShowing()) {
			mEnterLayout.closeEnterPanel();
		} else {
			if (dirty) {
				Intent intent = new Intent();
				intent.putExtra("ACTION", 3);
				intent.putExtra("DATA", tweetObject);
				setResult(RESULT_OK, intent);
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Sets the same result when the activity stops, so a caller still receives the changed
		// post if the screen is finished another way.
		if (dirty) {
			Intent intent = new Intent();
			intent.putExtra("ACTION", 3);
			intent.putExtra("DATA", tweetObject);
			setResult(RESULT_OK, intent);
		}
	}

	/**
	 * Tapping your own comment offers to delete it; tapping anyone else's starts a reply to it.
	 */
	private void doCommentClicked(final Comment2 comment) {
		if (comment.owner.globalkey == Login.instance().globalkey) {

			showDialog(getString(R.string.tweet_tweet), getString(R.string.tweet_remove_comment_hint), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteComment(comment);
					cancelAlertDialog();
				}
			});
		} else {
			prepareAddComment(comment, true);
		}
	}

	/**
	 * Loads the first page of comments (lastid 0) and replaces mData with it.
	 */
	private void refreshComments() {
		if (isLoading || tweetObject == null) {
			return;
		}
		isLoading = true;
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "applylist");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("roomid", roomId);
		params.put("lastid", 0);
		params.put("did", tweetObject.did);
		if (pingtai == 1) {
			params.put("mode", 0);
		} else {
			params.put("mode", 1);
		}

		Log.e("[ZOZO]", "params=" + params.keySet());

		WebMgr.instance().request_roomdiscuz(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int code) {
				isLoading = false;
				showProgressBar(false);
				if (code == 0) {
					int status = json.optInt("status");
					Log.e("[ZOZO]", "json=" + json);
					if (status == 1) {

						JSONArray dataArray = json.optJSONArray("data");
						Log.e("[ZOZO]", "new tweetObject count=" + (dataArray == null ? 0 : dataArray.length()));
						// An empty or missing data array returns without clearing mData, so the
						// old list stays visible.
						if (dataArray == null || dataArray.length() <= 0) {
							return;
						}
						mData.clear();
						// Null entries in the array are skipped.
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject jo = dataArray.optJSONObject(i);
							if (jo != null) {
								Comment2 commentObj = new Comment2();
								commentObj.fromJson(jo);
								mData.add(commentObj);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void done() {
			}
		});

	}

	/**
	 * Toggles the current user's like: sends cid 1 when not yet liked and 0 when liked. The local
	 * state changes only after a status 1 reply.
	 */
	public void onLike(final Post commentobj) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (commentobj.cid == 0) {
			params.put("cid", "1");
		} else {
			params.put("cid", "0");
		}
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", commentobj.did);
		params.put("type", "clicklike");
		params.put("roomid", roomId);
		Log.d("[ZOZO]", "params = " + params.keySet());

		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int code) {
				int ret = -1;
				if (code == 0) {
					Log.d("[ZOZO]", "json = " + json);
					int status = json.optInt("status");
					if (status == 1) {
						ret = 1;
						dirty = true;
					}
				}
				// Liking sets cid to 1, adds one like and puts a Post carrying the current user's
				// name at the front of listZan, so the banner shows that name.
				if (ret == 1) { // 成功
					if (commentobj.cid == 0) {// 点赞
						tweetObject.cid = 1;
						tweetObject.likenum += 1;

						Post mP = new Post();
						mP.name = Login.instance().curLoginUser.name;
						listZan.add(0, mP);
						if (listZan.size() > 0) {
							String name = listZan.get(0).name;
							pariseMen.setVisibility(View.VISIBLE);
							// One liker shows "name赞了你的动态" (liked your post) when the current user
							// wrote the post, else "name赞了他的动态"; more than one adds "..等人" (and
							// others).
							if (listZan.size() == 1) {
								Log.e("[ZOZO]", "tweetObject.globalkey" + tweetObject.globalkey);
								if (tweetObject.globalkey == Login.instance().globalkey) {
									pariseMen.setText(name + "赞了你的动态");
								} else {
									pariseMen.setText(name + "赞了他的动态");
								}

							} else {
								if (tweetObject.globalkey == Login.instance().globalkey) {
									pariseMen.setText(name + "..等人赞了你的动态");
								} else {
									pariseMen.setText(name + "..等人赞了他的动态");
								}

							}

						} else {
							pariseMen.setVisibility(View.GONE);
						}

					} else if (commentobj.cid == 1) {// 取消
						tweetObject.cid = 0;
						tweetObject.likenum -= 1;

						// Unliking removes the front listZan entry only when its name ends with
						// the current user's name. If likenum drops to 0 the banner is hidden
						// whatever listZan holds; e.g. 1 like becomes 0 and the banner goes.
						if (tweetObject.likenum > 0) {
							String name = Login.instance().curLoginUser.name;
							String sName = listZan.isEmpty() ? null : listZan.get(0).name;
							if (sName != null && sName.endsWith(name)) {

								listZan.remove(0);
							}

							if (listZan.size() > 0) {
								String name1 = listZan.get(0).name;
								pariseMen.setVisibility(View.VISIBLE);
								if (listZan.size() == 1) {
									Log.e("[ZOZO]", "tweetObject.globalkey" + tweetObject.globalkey);
									if (tweetObject.globalkey == Login.instance().globalkey) {
										pariseMen.setText(name1 + "赞了你的动态");
									} else {
										pariseMen.setText(name1 + "赞了他的动态");
									}

								} else {
									if (tweetObject.globalkey == Login.instance().globalkey) {
										pariseMen.setText(name1 + "..等人赞了你的动态");
									} else {
										pariseMen.setText(name1 + "..等人赞了他的动态");
									}

								}

							} else {
								pariseMen.setVisibility(View.GONE);
							}

						} else {
							pariseMen.setVisibility(View.GONE);
						}
					}

				} else { // 失败
					showMiddleToast(R.string.tweet_like_failed);
				}
				// The count and icon are redrawn from tweetObject on success and failure alike.
				if (tweetObject.likenum > 0) {
					zannum.setText(tweetObject.likenum + "");
				} else {
					zannum.setText("赞");
					zannum.setTextColor(getResources().getColor(R.color.font_black_9));
				}

				
				ic_zan.setImageResource(tweetObject.cid == 1 ? R.drawable.ic_hongzan : R.drawable.ic_zan);
				if (tweetObject.cid == 1) {
					zannum.setTextColor(getResources().getColor(R.color.red));
				} else {
					zannum.setTextColor(getResources().getColor(R.color.font_black_9));
				}

				adapter.notifyDataSetChanged();
			}

			@Override
			public void done() {
			}
		});
	}

	/**
	 * Adapter over mData for the comment rows below the header; positions count comments only.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their child views cached in a ViewHolder, then reused
			// when the ListView passes a convertView.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.comment_item, parent, false);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Comment2 comment = mData.get(position);
			{
				Log.e("[ZOZO]", "99999content" + comment.content);
			}
			// A cached local avatar file wins; otherwise comment.owner.avatar is used as it
			// stands, without composeAvatarPath.
			String lm = MsgMgr.instance(TweetPlaceDetailActivity.this).getLocalAvatarPath(comment.owner.globalkey);
			File file = new File(lm);
			String thumb = "";
			if (file.exists() && file.isFile()) {
				thumb = "file://" + lm;
			} else {
				thumb = comment.owner.avatar;
			}
			ImageLoader.getInstance().displayImage(thumb, holder.avatar, ImageLoadTool.optionsAvatar);
			holder.name.setText(comment.owner.name);
			holder.time.setText(Global.dayToNow(comment.time * 1000l));
			String strcontent = comment.content.trim();
			strcontent = strcontent.replace("<p>", "<span>");
			strcontent = strcontent.replace("</p>", "</span>");
			Log.e("[ZOZO]", "STR" + strcontent);
			// Empty text hides the content view with INVISIBLE, so the row keeps its height.
			if (strcontent.length() > 0) {
				holder.content.setText(Global.changeHyperlinkColor(strcontent));
				holder.content.setVisibility(View.VISIBLE);
			} else {
				holder.content.setVisibility(View.INVISIBLE);
			}
			// The row and its text both route taps to doCommentClicked; the avatar opens the
			// author's profile.
			holder.content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doCommentClicked(comment);
				}
			});
			holder.content.setOnLongClickListener(DialogCopy.getInstance());
			final long globalkey = comment.owner.globalkey;
			holder.avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Helper.gotoUserInfo(globalkey, TweetPlaceDetailActivity.this, false);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doCommentClicked(comment);
				}
			});
			return convertView;
		}
	};

	/**
	 * Caches the four row views so getView need not look them up again on reuse.
	 */
	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
	}

	/**
	 * Menu for the room creator: the first title pins or unpins through Stick, the second deletes.
	 * Index follows the order of titles.
	 */
	public void onCreateActionBarMenu(final Post post, final String... titles) {
		ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(titles);
		builder.setListener(new ActionSheetListener() {

			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {

				if (index == 0) {
					Stick(post);
				} else if (index == 1) {
					deleteTweet(post);
				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

			}
		});
		builder.show();
	}

	/**
	 * Menu for the post's author: the first title deletes the post, the second opens the report
	 * screen with mode 0.
	 */
	public void onCreateActionBarMenu2(final Post post, final String... titles) {
		ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(titles);
		builder.setListener(new ActionSheetListener() {

			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {

				if (index == 0) {
					deleteTweet(post);
				} else if (index == 1) {
					Intent i = new Intent(TweetPlaceDetailActivity.this, ReportIllegalActivity.class);
					i.putExtra("reporttype", 1);
					i.putExtra("postid", tweetObject.did);
					i.putExtra("mode", 0);
					i.putExtra("globalkey", tweetObject.globalkey);
					startActivity(i);
				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

			}
		});
		builder.show();
	}

	/**
	 * Report-only menu: any button opens the report screen for this post, without a mode extra.
	 */
	public void onCreateActionBarMenu3(final Post post, final String... titles) {
		ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(titles);
		builder.setListener(new ActionSheetListener() {

			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				Intent i = new Intent(TweetPlaceDetailActivity.this, ReportIllegalActivity.class);
				i.putExtra("reporttype", 1);
				i.putExtra("postid", post.did);
				i.putExtra("globalkey", post.globalkey);
				startActivity(i);

			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

			}
		});
		builder.show();
	}

	/**
	 * mode 1 sticks and mode 2 unsticks, chosen from the current type. On success dirty is set
	 * and the local type is toggled.
	 */
	public void Stick(final Post currentTweet) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "topdiscuz");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", currentTweet.did);
		params.put("roomid", roomId);
		// type: 0 是正常 1 是置顶
		if (currentTweet.type == 0) {
			// 置顶
			params.put("mode", 1);
		} else {
			// 取消置顶
			params.put("mode", 2);
		}
		Log.e("[ZOZO]", "PARAMD" + params.keySet());

		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int code) {
				if (code == 0) {
					Log.e("[ZOZO]", "json" + json.toString());
					int status = json.optInt("status");
					if (status == 1) {
						dirty = true;
						currentTweet.type = currentTweet.type == 0 ? 1 : 0;
					} else {
						showMiddleToast("置顶失败");
					}
				} else {
					showMiddleToast("置顶失败");
				}
			}

			@Override
			public void done() {
			}
		});
	}

	/**
	 * Reloads the liker list for this post and shows the banner for its first entry. listZan is
	 * cleared before the request, so an entry added by onLike before the reply comes back is
	 * dropped.
	 */
	private void sendRequstZanMen() {
		listZan.clear();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "clickxqlist");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweetObject.did);

		Log.e("[ZOZO]", "sendRequstZanMen请求详情params;" + params.keySet());
		WebMgr.instance().request_RoomDiscuWithZip(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int code) {
				if (code == 0) {
					Log.e("[ZOZO]", "sendRequstZanMen请求详情json----->tweet;" + json);
					int status = json.optInt("status");

					if (status == 1) {
						JSONArray dataArray = json.optJSONArray("data");
						Log.e("[ZOZO]", "dataArray.size" + (dataArray == null ? 0 : dataArray.length()));
						// No likers hides the banner.
						if (dataArray == null || dataArray.length() <= 0) {
							pariseMen.setVisibility(View.GONE);

						} else {

							if (dataArray != null) {
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject jo = dataArray.optJSONObject(i);
									if (jo != null) {
										Post post = new Post();
										post.fromJson(jo);

										{
											listZan.add(post);
										}

									}

								}

								if (listZan.size() > 0) {
									String name = listZan.get(0).name;
									pariseMen.setVisibility(View.VISIBLE);
									// One liker shows "name赞了你的动态" or "name赞了他的动态"; more than one
									// uses the "..等" wording.
									if (listZan.size() == 1) {
										Log.e("[ZOZO]", "tweetObject.globalkey" + tweetObject.globalkey);
										if (tweetObject.globalkey == Login.instance().globalkey) {
											pariseMen.setText(name + "赞了你的动态");
										} else {
											pariseMen.setText(name + "赞了他的动态");
										}

									} else {
										if (tweetObject.globalkey == Login.instance().globalkey) {
											pariseMen.setText(name + "..等赞了你的动态");
										} else {
											pariseMen.setText(name + "..等赞了他的动态");
										}

									}

								} else {
									pariseMen.setVisibility(View.GONE);
								}

							}

						}
					}
				}
			}

			@Override
			public void done() {

			}
		});
	}

	@Override
	public EnterLayout getEnterLayout() {
		return mEnterLayout;
	}
}
