/*
 * Shows one community post with its comments, likers and reader count, and lets the user comment,
 * reply, like, delete, pin or report it. onCreate reads the Post from the intent, builds the list
 * header from it, then issues four server requests: comment list, post detail, likers and read
 * report. Their callbacks update the header views and the adapter's mData. The enter layout's
 * input field carries, as its tag, the Comment2 that the next send answers; prepareAddComment sets
 * it and onClickSend reads it. A successful comment, comment delete, like or pin sets dirty, and
 * leaving through the back key, back press or the title bar then returns the post with ACTION 3 as
 * the result.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.ReportIllegalActivity;
import com.pelmevex.zozo.activity.ZanListActivity;
import com.pelmevex.zozo.common.ClickSmallImage;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.LongClickLinkMovementMethod;
import com.pelmevex.zozo.dialog.DialogCopy;
import com.pelmevex.zozo.fragment.EmojiFragment;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Comment2;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.support.EmojiMapUtil;
import com.pelmevex.zozo.view.TitleBar;
import com.pelmevex.zozo.view.layout.EnterEmojiLayout;
import com.pelmevex.zozo.view.layout.EnterLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotRoomTweetDetailActivity extends BaseActivity implements EmojiFragment.IntfEnterEmojiLayout  {

	/**
	 * Intent extra key under which the caller passes the Post to show; onCreate reads it and may
	 * get null if the extra is absent.
	 */
	public static final String EXTRA_TWEET = "tweetObject";
	private EnterEmojiLayout mEnterLayout;
	private Intent intent;
	/**
	 * Read from the "type" extra, defaulting to 0; when 0, onClickSend only posts a comment if the
	 * local store knows the chat room roomId.
	 */
	private int type;
	/**
	 * Room id from the "roomId" extra, defaulting to 0; it is sent with the comment,
	 * comment-delete, like, pin and comment-list requests.
	 */
	private long roomId;
	/**
	 * Header views that the like, detail and liker callbacks rewrite after the header has been
	 * bound.
	 */
	private TextView zannum, liuran, pariseMen;
	/**
	 * Header label holding the comment count (applynum), or a fixed label when the count is zero
	 * or below.
	 */
	private TextView pingte;
	private Post tweetObject;
	private ListView listView;
	/**
	 * The enter layout's input field, assigned in prepareAddComment; its tag is the Comment2 reply
	 * target used by onClickSend.
	 */
	private EditText content;
	/**
	 * Set after any successful change made on this screen; the exit paths then return the post
	 * with RESULT_OK so the caller can refresh it.
	 */
	private boolean dirty;
	/**
	 * Comments shown by the adapter; refreshComments replaces them, a new comment is inserted at
	 * index 0, and a deleted one is removed.
	 */
	private ArrayList<Comment2> mData = new ArrayList<Comment2>();
	/**
	 * Keeps refreshComments from starting a second load while one is pending; the response
	 * callback clears it.
	 */
	private boolean isLoading = false;
	private ImageView ic_zan;
	/**
	 * Users who liked the post, filled by sendRequstZanMen; the first entry's name heads the liker
	 * text in pariseMen.
	 */
	private ArrayList<Post> listZan = new ArrayList<Post>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.l2_activity_tweet_detail);

		// Every extra has a default except the post, so a missing type or roomId silently becomes
		// 0.
		intent = getIntent();
		type = intent.getIntExtra("type", 0);
		tweetObject = (Post) intent.getSerializableExtra(EXTRA_TWEET);
		roomId = intent.getLongExtra("roomId", 0);
		initTiterBar();

		// The list must be found before initHead, which adds the header to it, and the header is
		// added before setAdapter, which older ListView versions require.
		listView = (ListView) findViewById(R.id.listView);
		// The enter layout must exist before prepareAddComment, which takes its input field; it is
		// text-only with small emoji, and onClickSend handles its send button.
		mEnterLayout = new EnterEmojiLayout(this, onClickSend, EnterLayout.Type.TextOnly,
				EnterEmojiLayout.EmojiType.SmallOnly);
		initHead();
		listView.setAdapter(adapter);

		// The default reply target is the post itself, without focusing the field or opening the
		// keyboard.
		prepareAddComment(tweetObject, false);

		// Four requests are issued one after another; each callback only touches its own part of
		// the screen, so they can finish in any order.
		refreshComments();
		sendRequst();
		sendRequstZanMen();
		sendRequstLiuran();
	}

	// Copy of the request parameters without the session token, for logging
	private static HashMap<String, Object> withoutSession(HashMap<String, Object> params) {
		// A shallow copy, so removing the token for the log line leaves the map that is actually
		// sent unchanged.
		HashMap<String, Object> copy = new HashMap<String, Object>(params);
		copy.remove("session");
		return copy;
	}

	private void initTiterBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);

		titleBar.setLeftImageResource(R.drawable.title_back);
		titleBar.setLeftText("返回");
		titleBar.setLeftTextColor(Color.WHITE);
		titleBar.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the post only when something changed here; otherwise the caller gets the
				// default result.
				if (dirty) {
					Intent results = new Intent();
					results.putExtra("ACTION", 3);
					results.putExtra("DATA", tweetObject);
					setResult(RESULT_OK, results);
				}
				finish();
			}
		});
		titleBar.setTitle(getString(R.string.l2_tweet_detail_title));
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setSubTitleColor(Color.WHITE);
		TitleBar.ImageAction moreAction;
		// The author of the post gets a delete-and-report sheet; anyone else only gets report.
		if (Login.instance().globalkey == tweetObject.globalkey) {
			titleBar.setDividerColor(Color.GRAY);
			moreAction = new TitleBar.ImageAction(R.drawable.ic_action_common) {
				@Override
				public void performAction(View view) {
					onCreateActionBarMenu2(tweetObject, "删除", "举报");
				}
			};
			titleBar.addAction(moreAction);
		} else {
			titleBar.setDividerColor(Color.GRAY);
			moreAction = new TitleBar.ImageAction(R.drawable.ic_action_common) {
				@Override
				public void performAction(View view) {
					onCreateActionBarMenu3(tweetObject, "举报");
				}
			};
			titleBar.addAction(moreAction);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open emoji or enter panel and consumes the key; only a second press
		// leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mEnterLayout.isEnterPanelShowing()) {
				mEnterLayout.closeEnterPanel();
				return true;
			}
			// Same result handling as the title bar's back button, so every exit path reports
			// changes the same way.
			if (dirty) {
				Intent results = new Intent();
				results.putExtra("ACTION", 3);
				results.putExtra("DATA", tweetObject);
				setResult(RESULT_OK, results);
			}

			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initHead() {
		// The header is inflated and attached only once; later calls reuse it and just rebind its
		// views from tweetObject.
		if (mListHead == null) {
			mListHead = mInflater.inflate(R.layout.l2_tweet_detail_head, null,
					false);
			TextView removeBtn = (TextView) mListHead
					.findViewById(R.id.removebtn);

			// Added as a non-selectable header, so header taps go to its own click listener rather
			// than the list's item handling.
			listView.addHeaderView(mListHead, null, false);
			removeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showDialog(getString(R.string.dlg_title_hint),
							getString(R.string.tweet_remove_hint),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									cancelAlertDialog();
									deleteTweet(tweetObject);
								}
							}, null, getString(R.string.txt_common_del),
							getString(R.string.btn_dialog_cancel));
				}
			});
		}
		View TweetItem = mListHead.findViewById(R.id.TweetItem);

		TextView tileTe = (TextView) mListHead.findViewById(R.id.tileTe);
		ImageView avatar = (ImageView) mListHead.findViewById(R.id.avatar);
		TextView name = (TextView) mListHead.findViewById(R.id.name);
		ImageView role = (ImageView) mListHead.findViewById(R.id.renzhen);
		TextView time = (TextView) mListHead.findViewById(R.id.time);
		TextView content = (TextView) mListHead.findViewById(R.id.content);
		zannum = (TextView) mListHead.findViewById(R.id.zannum);
		TextView removeBtn = (TextView) mListHead.findViewById(R.id.removebtn);
		View imagesLayout0 = mListHead.findViewById(R.id.imagesLayout0);
		View imagesLayout1 = mListHead.findViewById(R.id.imagesLayout1);
		View imagesLayout2 = mListHead.findViewById(R.id.imagesLayout2);
		View oneimg = mListHead.findViewById(R.id.oneimg);
		View nineimg = mListHead.findViewById(R.id.nineimg);
		pingte = (TextView) mListHead.findViewById(R.id.pingte);
		liuran = (TextView) mListHead.findViewById(R.id.liuran);
		pariseMen = (TextView) mListHead.findViewById(R.id.pariseTe);
		ImageView img0 = (ImageView) mListHead.findViewById(R.id.img0);
		ImageView img1 = (ImageView) mListHead.findViewById(R.id.img1);
		ImageView img2 = (ImageView) mListHead.findViewById(R.id.img2);
		ImageView img3 = (ImageView) mListHead.findViewById(R.id.img3);
		ImageView img4 = (ImageView) mListHead.findViewById(R.id.img4);
		ImageView img5 = (ImageView) mListHead.findViewById(R.id.img5);
		ImageView img6 = (ImageView) mListHead.findViewById(R.id.img6);
		ImageView img7 = (ImageView) mListHead.findViewById(R.id.img7);
		ImageView img8 = (ImageView) mListHead.findViewById(R.id.img8);
		ic_zan = (ImageView) mListHead.findViewById(R.id.ic_zan);
		ImageView oneimg0 = (ImageView) mListHead.findViewById(R.id.oneimg0);
		View zanbtn = mListHead.findViewById(R.id.zanbtn);
		ImageView commentbtn = (ImageView) mListHead
				.findViewById(R.id.commentbtn);

		content.setOnLongClickListener(DialogCopy.getInstance());
		// Tapping anywhere on the header makes the post the reply target and opens the keyboard.
		mListHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				prepareAddComment(tweetObject, true);
			}
		});
		// With no post, the header keeps its inflated layout and no listeners other than the ones
		// above are set.
		if (tweetObject != null) {
			tileTe.setText(tweetObject.title);
			String localpath = MsgMgr.instance(this).getLocalAvatarPath(
					tweetObject.globalkey);
			String avatarPath = null;
			File localfile = new File(localpath);
			// A cached avatar file for the author is preferred; otherwise the server path built by
			// WebMgr.composeAvatarPath is loaded.
			if (localfile != null && localfile.exists() && localfile.isFile()) {
				avatarPath = "file://" + localpath;
			} else {
				avatarPath = WebMgr.composeAvatarPath(tweetObject.avatar);
			}
			ImageLoader.getInstance().displayImage(avatarPath, avatar,
					ImageLoadTool.optionsAvatar);
			if (tweetObject.applynum > 0) {
				pingte.setText("" + tweetObject.applynum);
			} else {
				pingte.setText("评论");
			}
			name.setText(tweetObject.name);
			// tpub is in seconds, so it is scaled to milliseconds before dayToNow.
			time.setText(Global.dayToNow(tweetObject.tpub * 1000L));

			// Time now in seconds, matching the l1end..l3end membership expiry stamps; a stamp of
			// 0 means no membership at that level.
			long date = (System.currentTimeMillis() / 1000);
			// The three checks run in order and each overwrites the badge, so the highest active
			// level wins; for example, with both l1end and l3end in the future, the v3 badge is
			// shown.
			if (tweetObject.l1end != 0 && date <= tweetObject.l1end) {
				role.setVisibility(View.VISIBLE);
				role.setImageResource(R.drawable.member_v1);
				name.setTextColor(getResources().getColor(R.color.comentname));
			}
			if (tweetObject.l2end != 0 && date <= tweetObject.l2end) {
				role.setVisibility(View.VISIBLE);
				role.setImageResource(R.drawable.member_v2);
				name.setTextColor(getResources().getColor(R.color.comentname));
			}
			if (tweetObject.l3end != 0 && date <= tweetObject.l3end) {
				role.setVisibility(View.VISIBLE);
				role.setImageResource(R.drawable.member_v3);
				name.setTextColor(getResources().getColor(R.color.comentname));
			}
			// Only when all three stamps are before now is the badge hidden; a stamp of 0 counts
			// as expired here, so a user with no membership ends in this branch.
			if (tweetObject.l1end < date && tweetObject.l2end < date
					&& tweetObject.l3end < date) {
				role.setVisibility(View.GONE);
				name.setTextColor(getResources().getColor(R.color.font_black_10));
			}

			// Whitespace-only content counts as empty and hides the text view.
			String tweet = tweetObject.content.trim();
			if (tweet.length() > 0) {
				content.setText(Global.changeHyperlinkColor(tweet));
				content.setVisibility(View.VISIBLE);
			} else {
				content.setVisibility(View.GONE);
			}
			content.setMovementMethod(LongClickLinkMovementMethod
					.getInstance(this));

			if (tweetObject.likenum > 0) {
				zannum.setText("" + tweetObject.likenum);
			} else {
				zannum.setText("赞");
				zannum.setTextColor(getResources().getColor(
						R.color.font_black_9));
			}
			if (tweetObject.readnum > 0) {
				liuran.setText(tweetObject.readnum + "人浏览");
			}

			// cid 1 means the current user already liked the post; it selects the red count colour
			// and the filled icon, overriding the grey set just above.
			if (tweetObject.cid == 1) {
				zannum.setTextColor(getResources().getColor(R.color.red));
			} else {
				zannum.setTextColor(getResources().getColor(
						R.color.font_black_9));
			}
			ic_zan.setImageResource(tweetObject.cid == 1 ? R.drawable.ic_hongzan
					: R.drawable.ic_zan);

			// Layout by picture count: more than one uses the grid, where up to 3 fill the first
			// row, 4 form a 2x2 square, 5 or 6 fill two rows and 7 to 9 fill three rows; one
			// picture or none uses the single-image view.
			int imgcount = tweetObject.pics.size();

			Log.d("[ZOZO]", "IMAGE COUNT=" + imgcount);
			if (imgcount > 1) {
				// One shared copy of all picture URLs goes into every tile's click parameter, so
				// the viewer can page through the whole set starting at the tapped index.
				ArrayList<String> data = null;
				if (tweetObject.pics != null && tweetObject.pics.size() > 0) {
					data = new ArrayList<String>(tweetObject.pics.size());
					data.addAll(tweetObject.pics);
				}
				ImageView[] imgList = { img0, img1, img2, img3, img4, img5,
						img6, img7, img8 };
				// Slots past the picture count are hidden; for example, 2 pictures show slots 0
				// and 1 and hide slot 2.
				if (imgcount <= 3) {
					for (int i = 0; i < 3; ++i) {

						if (i < imgcount) {
							ImageLoader.getInstance().displayImage(
									tweetObject.pics.get(i), imgList[i],
									ImageLoadTool.optionsImage);
							ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(
									data, i, false);
							imgList[i].setTag(param);
							ClickSmallImage listner = new ClickSmallImage(this);
							imgList[i].setOnClickListener(listner);
							imgList[i].setVisibility(View.VISIBLE);
						} else {
							imgList[i].setVisibility(View.GONE);
						}
					}
					imagesLayout0.setVisibility(View.VISIBLE);
					imagesLayout1.setVisibility(View.GONE);
					imagesLayout2.setVisibility(View.GONE);
				} else if (imgcount == 4) {
					// For 4 pictures, slots 0 and 1 form the first row and slots 3 and 4 the
					// second, leaving slots 2 and 5 hidden so the grid looks square.
					for (int i = 0; i < 2; ++i) {
						ImageLoader.getInstance().displayImage(
								tweetObject.pics.get(i), imgList[i],
								ImageLoadTool.optionsImage);
						ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(
								data, i, false);
						imgList[i].setTag(param);
						ClickSmallImage listner = new ClickSmallImage(this);
						imgList[i].setOnClickListener(listner);
						imgList[i].setVisibility(View.VISIBLE);
					}
					int j = 3;
					// Picture i goes to slot j = i + 1, so picture 2 lands in slot 3 and picture 3
					// in slot 4; the click parameter keeps i, so the viewer still opens the right
					// picture.
					for (int i = 2; i < 4; ++i, ++j) {

						ImageLoader.getInstance().displayImage(
								tweetObject.pics.get(i), imgList[j],
								ImageLoadTool.optionsImage);
						ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(
								data, i, false);
						imgList[j].setTag(param);
						ClickSmallImage listner = new ClickSmallImage(this);
						imgList[j].setOnClickListener(listner);
						imgList[j].setVisibility(View.VISIBLE);
					}
					imgList[2].setVisibility(View.GONE);
					imgList[5].setVisibility(View.GONE);

					imagesLayout0.setVisibility(View.VISIBLE);
					imagesLayout1.setVisibility(View.VISIBLE);
					imagesLayout2.setVisibility(View.GONE);
				} else if (imgcount <= 6) {
					for (int i = 0; i < 6; ++i) {

						if (i < imgcount) {
							ImageLoader.getInstance().displayImage(
									tweetObject.pics.get(i), imgList[i],
									ImageLoadTool.optionsImage);
							ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(
									data, i, false);
							imgList[i].setTag(param);
							ClickSmallImage listner = new ClickSmallImage(this);
							imgList[i].setOnClickListener(listner);
							imgList[i].setVisibility(View.VISIBLE);
						} else {
							imgList[i].setVisibility(View.GONE);
						}
					}
					imagesLayout0.setVisibility(View.VISIBLE);
					imagesLayout1.setVisibility(View.VISIBLE);
					imagesLayout2.setVisibility(View.GONE);
				} else if (imgcount <= 9) {
					for (int i = 0; i < 9; ++i) {

						if (i < imgcount) {
							ImageLoader.getInstance().displayImage(
									tweetObject.pics.get(i), imgList[i],
									ImageLoadTool.optionsImage);
							ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(
									data, i, false);
							imgList[i].setTag(param);
							ClickSmallImage listner = new ClickSmallImage(this);
							imgList[i].setOnClickListener(listner);
							imgList[i].setVisibility(View.VISIBLE);
						} else {
							imgList[i].setVisibility(View.GONE);
						}
					}
					imagesLayout0.setVisibility(View.VISIBLE);
					imagesLayout1.setVisibility(View.VISIBLE);
					imagesLayout2.setVisibility(View.VISIBLE);
				}
				nineimg.setVisibility(View.VISIBLE);
				oneimg.setVisibility(View.GONE);
			} else {
				// With no pictures the single-image container stays visible but its image is
				// hidden.
				if (tweetObject.pics != null && tweetObject.pics.size() > 0) {
					ArrayList<String> data = new ArrayList<String>(
							tweetObject.pics.size());
					data.addAll(tweetObject.pics);
					ImageLoader.getInstance().displayImage(tweetObject.pics.get(0),
							oneimg0, ImageLoadTool.optionsImage);
					oneimg0.setTag(new ClickSmallImage.ClickImageParam(
							data, 0, false));
					oneimg0.setOnClickListener(new ClickSmallImage(this));
					oneimg0.setVisibility(View.VISIBLE);
					nineimg.setVisibility(View.GONE);
					oneimg.setVisibility(View.VISIBLE);
				} else {
					oneimg0.setVisibility(View.GONE);
					nineimg.setVisibility(View.GONE);
					oneimg.setVisibility(View.VISIBLE);
				}
			}
			// The author key is copied into a final local so the anonymous listener can use it.
			final long globalkey = tweetObject.globalkey;
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onUserClicked(globalkey);
				}
			};
			avatar.setOnClickListener(listener);
			name.setOnClickListener(listener);
			commentbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					doCommentBtnClicked();
				}

			});
			// Opens the liker list for this post, keyed by the author key and post id, with type
			// 1.
			pariseMen.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(NotRoomTweetDetailActivity.this,
							ZanListActivity.class);
					intent.putExtra("globkey", tweetObject.globalkey);
					intent.putExtra("did", tweetObject.did);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			});
			zanbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onLike(tweetObject);
				}
			});
			// The remove button is shown and wired only for the author; for others its listener is
			// cleared, so a rebind after a change cannot leave a stale delete action.
			if (tweetObject.globalkey == Login.instance().globalkey) {
				removeBtn.setVisibility(View.VISIBLE);
				removeBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						showDialog(getString(R.string.dlg_title_hint),
								getString(R.string.tweet_remove_hint),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										cancelAlertDialog();
										deleteTweet(tweetObject);
									}
								}, null, getString(R.string.txt_common_del),
								getString(R.string.btn_dialog_cancel));
					}
				});
			} else {
				removeBtn.setVisibility(View.GONE);
				removeBtn.setOnClickListener(null);
			}

		}
	}

	private void onUserClicked(long userId) {
		Helper.gotoUserInfo(userId, this, false);
	}

	private void doCommentBtnClicked() {
		prepareAddComment(tweetObject, true);
	}

	/**
	 * Success needs both no transport error and status 1. The parameter shadows the field, and the
	 * result sends the field through the qualified this rather than the parameter.
	 */
	public void deleteTweet(final Post tweetObject) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "deldiscuz");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweetObject.did);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int error) {
				boolean ok = false;
				if (error == 0) {
					int status = json.optInt("status");
					if (status == 1) {
						ok = true;
					}
				}
				// A deleted post closes the screen and always returns the result, so the caller can
				// drop the post from its list.
				if (ok) {
					// A deleted post closes the screen directly, without relying on dirty.
					Intent results = new Intent();
					results.putExtra("ACTION", 3);
					results.putExtra("DATA", NotRoomTweetDetailActivity.this.tweetObject);
					setResult(RESULT_OK, results);

					finish();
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
	 * Removes one comment on the server by its aid, sending the post id and room id with it.
	 */
	private void deleteComment(final Comment2 commentObject) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "delapply");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweetObject.did);
		params.put("roomid", roomId);
		params.put("aid", commentObject.aid);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int error) {
				boolean ok = false;
				if (error == 0) {
					int status = json.optInt("status");
					if (status == 1) {
						ok = true;
					}
				}
				if (ok) {
					// On success the comment leaves the list, comments is lowered but kept at 0 or
					// above, and reducePinNumble lowers the applynum counter that the header
					// shows.
					mData.remove(commentObject);
					tweetObject.comments--;
					if (tweetObject.comments < 0) {
						tweetObject.comments = 0;
					}
					adapter.notifyDataSetChanged();
					reducePinNumble();
					dirty = true;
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
	 * Fetches the full post by its id; on status 1 the first data element replaces tweetObject, so
	 * later likes and comments change the fresh object.
	 */
	private void sendRequst() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "disxq");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweetObject.did);
		Log.e("[ZOZO]", "请求详情params;" + withoutSession(params).toString());
		WebMgr.instance().request_RoomDiscuWithZip(params,
				new WebMgrCompletion() {

					@Override
					public void parseJson(JSONObject json, int error) {
						if (error == 0) {
							Log.e("[ZOZO]", "请求详情json----->tweet;" + json);
							int ok = json.optInt("status");
							JSONArray dataArray = json.optJSONArray("data");
							if (ok == 1) {
								JSONObject tweet = dataArray.optJSONObject(0);
								tweetObject = new Post();
								tweetObject.fromJson(tweet);
								// Only the reader count in the header is redrawn from the fetched
								// post; other header fields keep the values from the intent's
								// post.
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
	 * Lowers applynum without a floor; at 0 or below the header shows the fixed label instead of a
	 * number, for example 1 becomes 0 and shows the label.
	 */
	private void reducePinNumble() {
		tweetObject.applynum--;
		if (tweetObject.applynum > 0) {
			pingte.setText("" + tweetObject.applynum);
		} else {
			pingte.setText("评论");
		}
	}

	/**
	 * Send handler for the enter layout: it checks the post and room membership, builds the text,
	 * posts it, and on success shows the new comment at the top.
	 */
	OnClickListener onClickSend = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (tweetObject == null) {
				showButtomToast(R.string.tweet_load_failed);
				return;
			}
			// Type 0 screens need the room to be in the local chat room store; otherwise a toast
			// explains that the user is not a member, and nothing is sent.
			if (type == 0) {
				if (MsgMgr.instance(NotRoomTweetDetailActivity.this)
						.queryAChatRoom(roomId) == null) {
					showMiddleToast("你还不是该群里的成员，不能发布评论");
					return;
				}
			}

			// Empty or whitespace-only input is ignored, without a toast.
			final String text = mEnterLayout.getContent().trim();
			if (text.length() == 0) {
				return;
			}

			showProgressBar(true);
			// The tag set by prepareAddComment is the reply target; its did, not the post field,
			// gives the post id the comment is posted to.
			final Comment2 curComment = (Comment2) mEnterLayout.content
					.getTag();

			long toId = curComment.did;
			// Emoji conversion runs before any mention prefix, so the prefix itself is not
			// converted.
			String txt = EmojiMapUtil.unicode2emoji(text);
			Log.d("[ZOZO]", "commentObject.pid" + curComment.aid
					+ "commentObject.owner" + curComment.owner);
			// A reply to an existing comment (aid above 0, with an owner) is prefixed with a
			// mention; for example, owner name "abc" and input "ok" are sent as "@abc ok".
			if (curComment.owner != null && curComment.aid > 0) {
				txt = "@" + curComment.owner.name + " " + txt;
			}

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", "applydis");
			params.put("globalkey", Login.instance().globalkey);
			params.put("session", Login.instance().websession);
			params.put("did", toId);
			params.put("content", txt);
			params.put("roomid", roomId);
			Log.d("[ZOZO]", "params" + withoutSession(params));
			WebMgr.instance().request_RoomDiscu(params,
					new WebMgrCompletion() {
						@Override
						public void parseJson(JSONObject json, int error) {
							// The progress bar is hidden before parsing, so it also clears on
							// failure.
							showProgressBar(false);
							boolean ok = false;
							if (error == 0) {
								int status = json.optInt("status");
								 Log.d("[ZOZO]", "json"+json);
								if (status == 1) {
									JSONObject jdata = json.optJSONObject("data");
									if (jdata != null) {
										ok = true;
										Comment2 comment = new Comment2();
										comment.fromJson(jdata);
										Log.d("[ZOZO]", "comment"
												+ comment.owner.globalkey
												+ " avatar;"
												+ comment.owner.avatar);
										if (tweetObject != null) {
											tweetObject.addNewComment(comment);
										}

										// The new comment goes to index 0, so it appears at the
										// top.
										mData.add(0, comment);

										adapter.notifyDataSetChanged();

										// The header count is read after addNewComment has been
										// applied to the post.
										if (tweetObject.applynum > 0) {
											pingte.setText(""
													+ tweetObject.applynum);
										} else {
											pingte.setText("评论");
										}
										mEnterLayout.clearContent();
										// Resets the reply target to the post itself, so the next
										// send is a plain comment rather than another reply.
										content.setTag(new Comment2(tweetObject));
										mEnterLayout.restoreDelete(comment);
										mEnterLayout.hideKeyboard();
										showMiddleToast(R.string.tweet_comment_ok);
										content.setHint("评论");

										dirty = true;
									}
								}
							}
							if (!ok) {
								showMiddleToast(R.string.tweet_comment_failed);
							}
						}

						@Override
						public void done() {
						}
					});
		}
	};

	/**
	 * Sets who the next comment answers: a Comment2 is used as is with a reply hint, and a Post is
	 * wrapped in a new Comment2. For any other type the tag is left unchanged and restoreLoad gets
	 * null.
	 */
	void prepareAddComment(Object toWho, boolean doOpen) {
		// The field is cached here, and the send handler's success path relies on this having run
		// at least once, which onCreate ensures.
		content = mEnterLayout.content;
		Comment2 data = null;
		if (toWho instanceof Comment2) {
			data = (Comment2) toWho;
			content.setHint("回复 " + data.owner.name);
			content.setTag(data);
		} else if (toWho instanceof Post) {
			data = new Comment2((Post) toWho);
			content.setHint("评论动态");
			content.setTag(data);
		}

		mEnterLayout.restoreLoad(data);

		// Only user taps pass true, which focuses the field and raises the soft keyboard.
		if (doOpen) {
			content.requestFocus();
			Global.popSoftkeyboard(NotRoomTweetDetailActivity.this, content,
					true);
		}
	}

	@Override
	public void onBackPressed() {
		// Mirrors onKeyDown: an open panel is closed first; otherwise the result is set before the
		// default back handling finishes the activity.
		if (mEnterLayout.isEnterPanelShowing()) {
			mEnterLayout.closeEnterPanel();
		} else {
			if (dirty) {
				Intent results = new Intent();
				results.putExtra("ACTION", 3);
				results.putExtra("DATA", tweetObject);
				setResult(RESULT_OK, results);
			}

			super.onBackPressed();
		}
	}

	/**
	 * Tapping your own comment asks whether to delete it; tapping someone else's comment starts a
	 * reply to it.
	 */
	private void doCommentClicked(final Comment2 comment) {
		if (comment.owner.globalkey == Login.instance().globalkey) {
			showDialog(getString(R.string.tweet_tweet),
					getString(R.string.tweet_remove_comment_hint),
					new View.OnClickListener() {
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
	 * Loads the comment list for the post from the start (lastid 0); it does nothing while a load
	 * is pending or when there is no post.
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
		params.put("mode", 1);
		Log.d("[ZOZO]", "params=" + withoutSession(params));
		WebMgr.instance().request_roomdiscuz(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int error) {
				// Cleared on every parsed response, including errors, so a failed load does not
				// block the next refresh.
				isLoading = false;
				showProgressBar(false);
				if (error == 0) {
					int status = json.optInt("status");
					 Log.d("[ZOZO]", "json="+json);
					if (status == 1) {
						JSONArray dataList = json.optJSONArray("data");
						Log.d("[ZOZO]", "new tweetObject count="
								+ (dataList == null ? 0 : dataList.length()));
						// An empty or missing list keeps the comments already shown instead of
						// clearing them.
						if (dataList != null && dataList.length() > 0) {
							mData.clear();
							
							int count = dataList.length();
							for (int i = 0; i < count; ++i) {
								JSONObject cell = dataList.optJSONObject(i);
								if (cell != null) {
									Comment2 tweet = new Comment2();
									tweet.fromJson(cell);
									mData.add(tweet);
								}
							}
							adapter.notifyDataSetChanged();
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
	 * Toggles the like: it sends cid "1" when the post is not liked and "0" when it is. On success
	 * it flips cid, adjusts likenum and updates the liker text. The count and icon are redrawn in
	 * every case.
	 */
	public void onLike(final Post data) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (data.cid == 0) {
			params.put("cid", "1");
		} else {
			params.put("cid", "0");
		}
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", data.did);
		params.put("type", "clicklike");
		params.put("roomid", roomId);
		Log.d("[ZOZO]", "params = " + withoutSession(params));
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int error) {
				boolean ok = false;
				if (error == 0) {
					Log.d("[ZOZO]", "json = " + json);
					int status = json.optInt("status");
					if (status == 1) {
						dirty = true;
						ok = true;
					}
				}
				if (ok) {
					// Liking puts the current user's name first in listZan; one liker gives the
					// single-liker text, several give the name with the "and others" text, phrased
					// for your own post or someone else's.
					if (data.cid == 0) {
						tweetObject.cid = 1;
						tweetObject.likenum++;
						Post liker = new Post();
							liker.name = Login.instance().curLoginUser.name;
							listZan.add(0,liker);
							if (listZan.size() > 0) {
								String name = listZan.get(0).name;
								pariseMen.setVisibility(View.VISIBLE);
								if (listZan.size() == 1) {
									Log.e("[ZOZO]","tweetObject.globalkey"+tweetObject.globalkey );
									if (tweetObject.globalkey == Login.instance().globalkey) {
										pariseMen.setText(name + "赞了你的动态");
									} else {
	
										pariseMen.setText(name + "赞了他的动态");
									}
								} else {
									if (tweetObject.globalkey == Login.instance().globalkey) {
										pariseMen.setText(name	+ "..等人赞了你的动态");
									}else{
										pariseMen.setText(name	+ "..等人赞了他的动态");
									}
								
								}
							}
							 else {
							pariseMen.setVisibility(View.GONE);
								if (tweetObject.likenum >0) {
									String name = Login.instance().curLoginUser.name;
									if (listZan.get(0).name.endsWith(name)) {
										listZan.remove(0);
									}
									if (listZan.size() > 0) {
										String name1 = listZan.get(0).name;
										pariseMen.setVisibility(View.VISIBLE);
										if (listZan.size() == 1) {
											Log.e("[ZOZO]","tweetObject.globalkey"+tweetObject.globalkey );
											if (tweetObject.globalkey == Login.instance().globalkey) {
												pariseMen.setText(name1 + "赞了你的动态");
											} else {
					
												pariseMen.setText(name1 + "赞了他的动态");
											}
										} else {
											if (tweetObject.globalkey == Login.instance().globalkey) {
												pariseMen.setText(name1	+ "..等人赞了你的动态");
											}else{
												pariseMen.setText(name1	+ "..等人赞了他的动态");
											}
										
										}
									}else {
										pariseMen.setVisibility(View.GONE);
									}
								}else {
									pariseMen.setVisibility(View.GONE);
								}
							}
					} else if (data.cid == 1) {
						tweetObject.cid = 0;
						tweetObject.likenum--;

					}
					
				} else {
					showMiddleToast(R.string.tweet_like_failed);
				}
				// Redrawn from tweetObject after both success and failure, so a failed request
				// leaves the previous state on screen.
				if (tweetObject.likenum > 0) {
					zannum.setText("" + tweetObject.likenum);

				} else {
					zannum.setText("赞");
					zannum.setTextColor(getResources().getColor(
							R.color.font_black_9));
				}
				ic_zan.setImageResource(tweetObject.cid == 1 ? R.drawable.ic_hongzan
						: R.drawable.ic_zan);
				if (tweetObject.cid == 1) {
					zannum.setTextColor(getResources().getColor(R.color.red));
				} else {
					zannum.setTextColor(getResources().getColor(
							R.color.font_black_9));
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void done() {
			}
		});
	}

	/**
	 * Sheet whose first item pins the post and whose second deletes it.
	 */
	public void onCreateActionBarMenu(final Post tweetPost, String... items) {
		ActionSheet.Builder builder = ActionSheet.createBuilder(this,
				getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(items);
		builder.setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				if (index == 0) {
					Stick(tweetPost);
				} else if (index == 1) {
					deleteTweet(tweetPost);
				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}
		});
		builder.show();
	}

	/**
	 * Author's sheet: index 0 deletes the post and index 1 opens the report screen with report
	 * type 1, the post id and the author key.
	 */
	public void onCreateActionBarMenu2(final Post tweetPost, String... items) {
		ActionSheet.Builder builder = ActionSheet.createBuilder(this,
				getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(items);
		builder.setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				if (index == 0) {
					deleteTweet(tweetPost);
				} else if (index == 1) {
					Intent intent = new Intent(NotRoomTweetDetailActivity.this,
							ReportIllegalActivity.class);
					intent.putExtra("reporttype", 1);
					intent.putExtra("postid", tweetPost.did);
					intent.putExtra("globalkey", tweetPost.globalkey);
					startActivity(intent);
				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}
		});
		builder.show();
	}

	/**
	 * Any item in this sheet opens the report screen, since report is its only option.
	 */
	public void onCreateActionBarMenu3(final Post tweetPost, String... items) {
		ActionSheet.Builder builder = ActionSheet.createBuilder(this,
				getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(items);
		builder.setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				Intent intent = new Intent(NotRoomTweetDetailActivity.this,
						ReportIllegalActivity.class);
				intent.putExtra("reporttype", 1);
				intent.putExtra("postid", tweetPost.did);
				intent.putExtra("globalkey", tweetPost.globalkey);
				startActivity(intent);
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}
		});
		builder.show();
	}

	/**
	 * Pins or unpins the post: mode 1 when the post's type is 0, and 2 otherwise. Success only
	 * sets dirty, and no view changes here.
	 */
	public void Stick(final Post tweetPost) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "topdiscuz");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweetPost.did);
		params.put("roomid", roomId);
		if (tweetPost.type == 0) {
			params.put("mode", 1);
		} else {
			params.put("mode", 2);
		}

		Log.e("[ZOZO]", "PARAMD" + withoutSession(params).toString());
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int error) {
				boolean ok = false;
				if (error == 0) {
					Log.e("[ZOZO]", "json" + json.toString());
					int status = json.optInt("status");
					if (status == 1) {
						ok = true;
					}
				}
				if (ok) {
					dirty = true;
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
	 * Clears listZan before the request, so the list holds only server likers until onLike adds
	 * the current user.
	 */
	private void sendRequstZanMen() {
		listZan.clear();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "clickxqlist");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweetObject.did);
		Log.e("[ZOZO]", "sendRequstZanMen请求详情params;" + withoutSession(params).toString());
		WebMgr.instance().request_RoomDiscuWithZip(params,
				new WebMgrCompletion() {
					@Override
					public void parseJson(JSONObject json, int error) {
						if (error == 0) {
							Log.e("[ZOZO]","sendRequstZanMen请求详情json----->tweet;" + json);
							int ok = json.optInt("status");
							JSONArray dataArray = json.optJSONArray("data");
							if (ok == 1) {
									Log.e("[ZOZO]",	"dataArray.size"+ (dataArray == null ? 0 : dataArray.length()));
									// With no likers, or an empty reply, the liker text is hidden.
									if (dataArray != null	&& dataArray.length() > 0) {
									if (dataArray != null) {
										for (int i = 0; i < dataArray.length(); i++) {
											JSONObject tweet = dataArray.optJSONObject(i);
											if (tweet != null) {
												Post cur = new Post();
												cur.fromJson(tweet);
												listZan.add(cur);
											}
										}
										if (listZan.size() > 0) {
											String name = listZan.get(0).name;
											pariseMen.setVisibility(View.VISIBLE);
											// One liker gives the single-liker text; several give
											// the first name with the "and others" text, phrased
											// for your own post or someone else's.
											if (listZan.size() == 1) {
												Log.e("[ZOZO]","tweetObject.globalkey"+tweetObject.globalkey );
												if (tweetObject.globalkey == Login.instance().globalkey) {
													pariseMen.setText(name + "赞了你的动态");
												} else {

													pariseMen.setText(name + "赞了他的动态");
												}
											} else {
												if (tweetObject.globalkey == Login.instance().globalkey) {
													pariseMen.setText(name+ "..等赞了你的动态");
												}else{
													pariseMen.setText(name+ "..等赞了他的动态");
												}
											
											}
										}else {
										pariseMen.setVisibility(View.GONE);
										} 
									}	
								}else {
									pariseMen.setVisibility(View.GONE);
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
	 * Sends the read request for this post; the reader count shown comes from the detail request
	 * in sendRequst.
	 */
	private void sendRequstLiuran() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "readdis");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweetObject.did);
		Log.e("[ZOZO]", "sendRequstLiuran请求详情params;" + withoutSession(params).toString());
		WebMgr.instance().request_RoomDiscu(params,
				new WebMgrCompletion() {
				

					@Override
					public void parseJson(JSONObject json, int error) {
						if (error == 0) {
							Log.e("[ZOZO]", "sendRequstLiuran请求详情json----->tweet;" + json);
							int ok = json.optInt("status");
							JSONArray dataArray = json.optJSONArray("data");
							}
						}
					@Override
					public void done() {

					}
				});
	}

	/**
	 * Adapter over mData, where ids are positions; the list's header is not counted here.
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

			// Rows are recycled through a ViewHolder tag, so every field and listener is set again
			// on each call for the comment now at this position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.comment_item, parent,
						false);

				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);

				holder.name = (TextView) convertView.findViewById(R.id.name);

				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Comment2 comment = mData.get(position);

			String avatarPath = null;
			String localpath = MsgMgr.instance(NotRoomTweetDetailActivity.this)
					.getLocalAvatarPath(comment.owner.globalkey);
			File localfile = new File(localpath);
			// A cached avatar file for the commenter wins; otherwise owner.avatar is loaded as
			// given, without the composeAvatarPath step the header uses.
			if (localfile != null && localfile.exists() && localfile.isFile()) {
				avatarPath = "file://" + localpath;
			} else {
				avatarPath = comment.owner.avatar;
			}
			ImageLoader.getInstance().displayImage(avatarPath, holder.avatar,
					ImageLoadTool.optionsAvatar);

			holder.name.setText(comment.owner.name);

			// Comment time is in seconds, scaled to milliseconds for dayToNow.
			holder.time.setText(Global.dayToNow(comment.time * 1000L));

			String content = comment.content.trim();
			if (content.length() > 0) {
				holder.content.setText(Global.changeHyperlinkColor(content));
				holder.content.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the row height for an empty comment.
				holder.content.setVisibility(View.INVISIBLE);
			}

			holder.content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					doCommentClicked(comment);
				}
			});
			holder.content.setOnLongClickListener(DialogCopy.getInstance());

			final long puserid = comment.owner.globalkey;

			holder.avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Helper.gotoUserInfo(puserid, NotRoomTweetDetailActivity.this, false);
				}
			});

			// Tapping the row or its text goes through doCommentClicked, which either deletes your
			// own comment or replies to someone else's.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					doCommentClicked(comment);
				}
			});

			return convertView;
		}

	};
	/**
	 * List header built once by initHead and kept for later rebinding.
	 */
	View mListHead;

	/**
	 * Cached row views, stored as the recycled row's tag.
	 */
	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
	}

	/**
	 * Hands the enter layout to the EmojiFragment.IntfEnterEmojiLayout interface the activity
	 * implements.
	 */
	@Override
	public EnterLayout getEnterLayout() {
		return mEnterLayout;
	}
}
