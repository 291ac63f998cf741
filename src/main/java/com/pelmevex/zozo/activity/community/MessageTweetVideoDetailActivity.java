/*
 * Shows one community post that carries a video, lists its comments, and lets the viewer like,
 * comment, reply, pin, delete or report it. onCreate reads the extras and calls sendRequst; its
 * "disxq" reply replaces tweetObject, then initHead fills the list header, the comment adapter is
 * attached, prepareAddComment sets the input box's reply target, and refreshComments loads the
 * comments. The input EditText's tag holds the Comment2 being answered, and onClickSend reads it,
 * so prepareAddComment must have run before a send. Successful changes set dirty, and every exit
 * path checks dirty and, when set, returns the post with ACTION 3.
 */
package com.pelmevex.zozo.activity.community;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.ReportIllegalActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.LongClickLinkMovementMethod;
import com.pelmevex.zozo.db.entity.TChatRoom;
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

public class MessageTweetVideoDetailActivity extends BaseActivity implements EmojiFragment.IntfEnterEmojiLayout {
	/**
	 * Input bar with a small-emoji panel. Its content EditText stores the current reply target as
	 * its tag.
	 */
	private EnterEmojiLayout mEnterLayout;
	/**
	 * Inflated once by initHead and reused on later calls, so the header is added to the list only
	 * once.
	 */
	View mListHead;
	/**
	 * These are kept as fields because onLike, reducePinNumble and onClickSend rewrite them after
	 * network replies.
	 */
	private TextView zannum, liuran, pingte;
	private ListView listView;
	private Intent intent;
	/**
	 * Read from the "type" extra, default 0. When it is 0, sending a comment requires a local chat
	 * room for roomId.
	 */
	private int type;
	/**
	 * Starts as the post passed in the extras and is replaced by the post parsed from the detail
	 * reply. The title bar's ownership check reads the extra's copy, because it runs before that
	 * reply arrives.
	 */
	private Post tweetObject;
	public static final String EXTRA_TWEET = "tweetObject";
	/**
	 * Used to look up the local chat room and sent as "roomid" with comment, like, pin and delete
	 * requests.
	 */
	private long roomId;
	/**
	 * Post id from the extras, used only for the detail request. Later requests use
	 * tweetObject.did.
	 */
	private int did;
	/**
	 * Comments shown by the adapter. A freshly sent comment is inserted at index 0, and
	 * refreshComments replaces the whole list.
	 */
	private ArrayList<Comment2> mData = new ArrayList<Comment2>();
	/**
	 * Stops refreshComments from starting a second request while one is still pending.
	 */
	private boolean isLoading = false;
	/**
	 * Set after a successful like, comment, comment delete or pin. It decides whether the updated
	 * post is returned as the activity result.
	 */
	private boolean dirty;
	private ImageView ic_zan;
	/**
	 * Same EditText as mEnterLayout.content. It is assigned in prepareAddComment and reset to the
	 * post target after each successful send.
	 */
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l2_activity_tweet_detail);
		intent = getIntent();
		// Missing extras default to 0, so a post opened without "did" asks the server for id 0.
		type = intent.getIntExtra("type", 0);
		did = intent.getIntExtra("did", 0);
		tweetObject = (Post) intent.getSerializableExtra(EXTRA_TWEET);
		roomId = intent.getLongExtra("roomId", 0);
		initTiterBar();
		listView = (ListView) findViewById(R.id.listView);

		// onClickSend becomes the bar's send action. Text-only input with small emoji only.
		mEnterLayout = new EnterEmojiLayout(this, onClickSend, EnterLayout.Type.TextOnly, EnterEmojiLayout.EmojiType.SmallOnly);

		// The header, adapter and comments are all built from the detail reply, not from the post
		// in the extras.
		sendRequst();

	}

	/**
	 * Adds a menu action only when a local chat room exists for roomId. The room creator gets pin
	 * or unpin plus delete, the post author gets delete plus report, and anyone else gets report
	 * only.
	 */
	private void initTiterBar() {
		TitleBar bar = (TitleBar) findViewById(R.id.title_bar);
		bar.setLeftImageResource(R.drawable.title_back);
		bar.setLeftText("返回");
		bar.setLeftTextColor(Color.WHITE);
		bar.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the same result as onBackPressed, but calls finish directly, so a
				// fullscreen video or open input panel is not closed first.
				if (dirty) {
					Intent intent = new Intent();
					intent.putExtra("ACTION", 3);
					intent.putExtra("DATA", tweetObject);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
		bar.setTitle(getString(R.string.l2_tweet_detail_title));
		bar.setTitleColor(Color.WHITE);
		bar.setSubTitleColor(Color.WHITE);
		TChatRoom room = MsgMgr.instance(this).queryAChatRoom(roomId);
		if (room != null) {
			long GK = room.getCreategk();
			Log.e("[ZOZO]", "GK" + GK);
			// The creator key stored with the room is compared with the logged-in user's key.
			if (GK == Login.instance().globalkey) {

				bar.setDividerColor(Color.GRAY);
				ImageView refreshAction = (ImageView) bar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
					@Override
					public void performAction(View view) {
						// The label is chosen from type at tap time. onCreateActionBarMenu maps
						// index 0 to Stick and index 1 to deleteTweet, whichever label is shown.
						if (tweetObject.type == 0) {
							onCreateActionBarMenu(tweetObject, "置顶", "删除");
						} else {
							onCreateActionBarMenu(tweetObject, "取消置顶", "删除");
						}

					}
				});
			} else {
				// Reads globalkey from the post passed in the extras, because this runs in
				// onCreate before sendRequst replies.
				if (Login.instance().globalkey == tweetObject.globalkey) {
					bar.setDividerColor(Color.GRAY);
					ImageView refreshAction = (ImageView) bar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
						@Override
						public void performAction(View view) {
							onCreateActionBarMenu2(tweetObject, "删除", "举报");
						}
					});
				} else {
					bar.setDividerColor(Color.GRAY);
					ImageView refreshAction = (ImageView) bar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
						@Override
						public void performAction(View view) {
							onCreateActionBarMenu3(tweetObject, "举报");
						}
					});
				}

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is passed on to onBackPressed. If anything changed, the updated post is
		// returned with ACTION 3. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dirty) {
				Intent intent = new Intent();
				intent.putExtra("ACTION", 3);
				intent.putExtra("DATA", tweetObject);
				setResult(RESULT_OK, intent);
			}
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fills the header from tweetObject. The null check limits inflating, adding the header and
	 * binding its first remove listener to the first call.
	 */
	private void initHead() {
		if (mListHead == null) {
			mListHead = mInflater.inflate(R.layout.l2_tweet_videodetail_head, null, false);
			TextView removeBtn = (TextView) mListHead.findViewById(R.id.removebtn);
			// The header is added before sendRequst calls listView.setAdapter. Older ListView
			// versions reject a header added after an adapter is set.
			listView.addHeaderView(mListHead, null, false);
			removeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDialog(getString(R.string.dlg_title_hint), getString(R.string.tweet_remove_hint), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							cancelAlertDialog();
							deleteTweet(tweetObject);
						}
					}, null, getString(R.string.txt_common_del), getString(R.string.btn_dialog_cancel));
				}
			});

		}
		View tweetItem = mListHead.findViewById(R.id.TweetItem);
		TextView tileTe = (TextView) mListHead.findViewById(R.id.tileTe);
		ImageView avatar = (ImageView) mListHead.findViewById(R.id.avatar);
		TextView name = (TextView) mListHead.findViewById(R.id.name);
		ImageView renzhen = (ImageView) mListHead.findViewById(R.id.renzhen);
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

		final JZVideoPlayerStandard tweetVideoItem = (JZVideoPlayerStandard) mListHead.findViewById(R.id.videoplayer);
		View zanbtn = mListHead.findViewById(R.id.zanbtn);
		ImageView commentbtn = (ImageView) mListHead.findViewById(R.id.commentbtn);

		content.setOnLongClickListener(DialogCopy.getInstance());
		// Tapping anywhere on the header makes the post the reply target and opens the keyboard.
		mListHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareAddComment(tweetObject, true);
			}
		});
		if (tweetObject != null) {
			tileTe.setText(tweetObject.title);
			// A cached local avatar file wins over the network. If the file is missing or is a
			// directory, the URL comes from composeAvatarPath on the post's avatar field.
			String path = MsgMgr.instance(this).getLocalAvatarPath(tweetObject.globalkey);
			File file = new File(path);
			String url;
			if (file.exists() && file.isFile()) {
				url = "file://" + path;
			} else {
				url = WebMgr.composeAvatarPath(tweetObject.avatar);
			}
			if (tweetObject.applynum > 0) {
				pingte.setText(tweetObject.applynum + "");
			} else {
				pingte.setText("评论");
			}
			ImageLoader.getInstance().displayImage(url, avatar, ImageLoadTool.optionsAvatar);
			name.setText(tweetObject.name);
			// tpub is in seconds. It is cast to long before the multiply because seconds around
			// 1.7e9 times 1000 overflow int.
			time.setText(Global.dayToNow((long) tweetObject.tpub * 1000));
			// Seconds, matching the l1end, l2end and l3end fields compared below.
			long now = System.currentTimeMillis() / 1000;
			// The three checks run in order, and each later match overrides the earlier one, so
			// the highest active level shows. For example, future l1end and l3end end with
			// member_v3 visible.
			if (tweetObject.l1end != 0 && now <= tweetObject.l1end) {
				renzhen.setVisibility(View.VISIBLE);
				renzhen.setImageResource(R.drawable.member_v1);
				name.setTextColor(getResources().getColor(R.color.comentname));
			}
			if (tweetObject.l2end != 0 && now <= tweetObject.l2end) {
				renzhen.setVisibility(View.VISIBLE);
				renzhen.setImageResource(R.drawable.member_v2);
				name.setTextColor(getResources().getColor(R.color.comentname));
			}
			if (tweetObject.l3end != 0 && now <= tweetObject.l3end) {
				renzhen.setVisibility(View.VISIBLE);
				renzhen.setImageResource(R.drawable.member_v3);
				name.setTextColor(getResources().getColor(R.color.comentname));
			}
			// An end of 0 also counts as expired here. The badge is hidden and the name colour
			// reset only when all three have passed.
			if (tweetObject.l1end < now && tweetObject.l2end < now && tweetObject.l3end < now) {
				renzhen.setVisibility(View.GONE);
				name.setTextColor(getResources().getColor(R.color.font_black_10));
			}
			// A whitespace-only body hides the content view entirely.
			String txt = tweetObject.content.trim();
			if (txt.length() > 0) {
				content.setText(Global.changeHyperlinkColor(txt));
				content.setVisibility(View.VISIBLE);
			} else {
				content.setVisibility(View.GONE);
			}
			content.setMovementMethod(LongClickLinkMovementMethod.getInstance(this));

			if (tweetObject.likenum > 0) {
				zannum.setText("" + tweetObject.likenum);
			} else {
				zannum.setText("赞");
				zannum.setTextColor(getResources().getColor(R.color.font_black_9));
			}

			if (tweetObject.readnum > 0) {
				liuran.setText(tweetObject.readnum + "人浏览");
			}
			// cid 1 marks the post as liked by the viewer. onLike flips it between 0 and 1, and it
			// selects both the count colour and the icon.
			if (tweetObject.cid == 1) {
				zannum.setTextColor(getResources().getColor(R.color.red));
			} else {
				zannum.setTextColor(getResources().getColor(R.color.font_black_9));
			}
			ic_zan.setImageResource(tweetObject.cid == 1 ? R.drawable.ic_hongzan : R.drawable.ic_zan);

			Log.d("[ZOZO]", "IMAGE COUNT=" + tweetObject.pics.size());
			// With only one entry, the player is left without a source.
			if (tweetObject.pics.size() > 0) {
				// first entry is the video, second its thumbnail
				if (tweetObject.pics.size() >= 2) {
					String thumbUrl = tweetObject.pics.get(1);
					String videoUrl = tweetObject.pics.get(0);
					if (thumbUrl != null) {
						tweetVideoItem.setUp(videoUrl, 0, "示例平台");
						tweetVideoItem.thumbImageView.setImageURI(Uri.parse(thumbUrl));
					}
				}
			}

			// The author key is captured when the listener is bound, so avatar and name open that
			// author's profile.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				final long g = tweetObject.globalkey;

				@Override
				public void onClick(View v) {
					onUserClicked(g);
				}
			};
			avatar.setOnClickListener(onClickListener);
			name.setOnClickListener(onClickListener);
			commentbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doCommentBtnClicked();
				}
			});
			zanbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLike(tweetObject);
				}
			});

			// The remove button is visible and active only on the viewer's own post.
			if (tweetObject.globalkey == Login.instance().globalkey) {
				removeBtn.setVisibility(View.VISIBLE);
				removeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(getString(R.string.dlg_title_hint), getString(R.string.tweet_remove_hint), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cancelAlertDialog();
								deleteTweet(tweetObject);
							}
						}, null, getString(R.string.txt_common_del), getString(R.string.btn_dialog_cancel));
					}
				});
			} else {
				removeBtn.setVisibility(View.GONE);
				removeBtn.setOnClickListener(null);
			}

		}

	}

	/**
	 * Fetches the post by did with request type "disxq". On status 1 only the first element of
	 * "data" is used. Any other outcome falls through to the failure toast, because the success
	 * path returns early.
	 */
	private void sendRequst() {

		HashMap<String, Object> params = new HashMap<>();
		params.put("type", "disxq");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", did);

		Log.e("[ZOZO]", "请求详情params;" + params.toString());
		WebMgr.instance().request_RoomDiscuWithZip(params, new WebMgrCompletion() {
			@Override
			public void done() {
			}

			@Override
			public void parseJson(JSONObject json, int errorNo) {
				if (errorNo == 0) {
					Log.e("[ZOZO]", "请求详情json----->tweet;" + json);
					int status = json.optInt("status");
					JSONArray aData = json.optJSONArray("data");

					if (status == 1) {
						JSONObject item = aData.optJSONObject(0);
						tweetObject = new Post();
						tweetObject.fromJson(item);
						initHead();
						// The adapter is set here, after initHead has added the header.
						listView.setAdapter(adapter);
						// Without the keyboard, this sets the input's tag to a Comment2 built from
						// the post, so a send has a target before the user taps anything.
						prepareAddComment(tweetObject, false);
						// Runs after tweetObject is set, because refreshComments returns early
						// while it is null.
						refreshComments();
						return;
					}

				}
				showButtomToast(R.string.tweet_load_failed);
			}
		});
	}

	private void onUserClicked(long gk) {
		Helper.gotoUserInfo(gk, MessageTweetVideoDetailActivity.this, false);
	}

	private void doCommentBtnClicked() {
		prepareAddComment(tweetObject, true);
	}

	/**
	 * Deletes by tweet.did. On success the activity finishes, returning the post if dirty was
	 * already set; on failure it shows a toast and stays open.
	 */
	public void deleteTweet(final Post tweet) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "deldiscuz");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweet.did);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
			@Override
			public void done() {

			}

			@Override
			public void parseJson(JSONObject json, int errorNo) {
				if (errorNo == 0) {
					int status = json.optInt("status");
					if (status == 1) {
						if (dirty) {
							Intent intent = new Intent();
							intent.putExtra("ACTION", 3);
							intent.putExtra("DATA", tweetObject);
							setResult(RESULT_OK, intent);
						}
						finish();
					} else {
						showMiddleToast(R.string.tweet_remove_failed);
					}
				} else {
					showMiddleToast(R.string.tweet_remove_failed);
				}

			}
		});

	}

	/**
	 * Deletes a comment by its aid. On success it removes the same object from mData and lowers
	 * comments, clamped at 0, and applynum through reducePinNumble, then marks dirty.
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
			public void done() {

			}

			@Override
			public void parseJson(JSONObject json, int errorNo) {
				if (errorNo == 0) {
					int status = json.optInt("status");
					if (status == 1) {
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
				} else {
					showMiddleToast(R.string.tweet_remove_comment_failed);
				}

			}
		});
	}

	/**
	 * Example: applynum 1 becomes 0, so the fixed label replaces the number; applynum 5 becomes 4
	 * and shows "4".
	 */
	private void reducePinNumble() {
		tweetObject.applynum--;
		if (tweetObject.applynum > 0) {
			pingte.setText(tweetObject.applynum + "");
		} else {
			pingte.setText("评论");
		}
	}

	/**
	 * Stops any playing video whenever the screen leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		JZVideoPlayer.releaseAllVideos();
	}

	View.OnClickListener onClickSend = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (tweetObject == null) {
				showButtomToast(R.string.tweet_load_failed);
				return;
			}
			// For type 0 the user must have the room locally, otherwise the send is refused with a
			// toast.
			if (type == 0) {
				TChatRoom room = MsgMgr.instance(MessageTweetVideoDetailActivity.this).queryAChatRoom(roomId);
				if (room == null) {
					showMiddleToast("你还不是该群里的成员，不能发布评论");

					return;
				}
			}
			String input = mEnterLayout.getContent().trim();
			// Empty or whitespace-only input is ignored before the progress bar is shown.
			if (input.length() == 0) {
				return;
			}
			showProgressBar(true);
			Comment2 comment = (Comment2) mEnterLayout.content.getTag();
			// The post id is taken from the target comment, not from tweetObject.
			long did = comment.did;
			// The typed text is converted by unicode2emoji before it is sent.
			final String text = EmojiMapUtil.unicode2emoji(input);
			Log.d("[ZOZO]", "commentObject.pid" + comment.aid + "commentObject.owner" + comment.owner);
			String comentUrl = "";
			if (comment.owner != null && comment.aid > 0) {
				comentUrl = "@" + comment.owner.name + " " + text;
			} else {
				comentUrl = text;
			}

			HashMap<String, Object> params = new HashMap<>();
			params.put("type", "applydis");
			params.put("globalkey", Login.instance().globalkey);
			params.put("session", Login.instance().websession);
			params.put("did", did);
			params.put("content", comentUrl);
			params.put("roomid", roomId);

			Log.d("[ZOZO]", "params" + params);
			WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
				@Override
				public void parseJson(final JSONObject json, int errorNo) {
					// Hides the progress bar on every reply, success or not.
					showProgressBar(false);
					if (errorNo == 0) {
						int status = json.optInt("status");
						Log.d("[ZOZO]", "json" + json);
						if (status == 1) {
							JSONObject data = json.optJSONObject("data");
							if (data != null) {
								Comment2 co = new Comment2();
								co.fromJson(data);
								Log.d("[ZOZO]", "comment" + co.owner.globalkey + " avatar;" + co.owner.avatar);
								if (tweetObject != null) {
									tweetObject.addNewComment(co);
								}
								// The new comment goes to the top, matching the newest-first order
								// of the loaded list.
								mData.add(0, co);
								adapter.notifyDataSetChanged();
								// The count is read after addNewComment has run on the post.
								if (tweetObject.applynum > 0) {
									pingte.setText(tweetObject.applynum + "");
								} else {
									pingte.setText("评论");
								}
								mEnterLayout.clearContent();
								mEnterLayout.restoreDelete(co);
								mEnterLayout.hideKeyboard();
								showMiddleToast(R.string.tweet_comment_ok);
								// The target is reset to the post, so the next send is a plain
								// comment rather than another reply.
								content.setHint("评论");
								content.setTag(new Comment2(tweetObject));
								dirty = true;
								return;
							}
						}
					}
					showMiddleToast(R.string.tweet_comment_failed);
				}

				@Override
				public void done() {
				}
			});

		}
	};

	/**
	 * The order matters. A fullscreen video consumes back first, then an open emoji or input
	 * panel, and only then is the result set and the screen closed.
	 */
	@Override public void onBackPressed() {
		if (JZVideoPlayer.backPress()) {
			return;
		}

		if (mEnterLayout.isEnterPanelShowing()) {
			mEnterLayout.closeEnterPanel();
			return;
		}
		if (dirty) {
			Intent intent = new Intent();
			intent.putExtra("ACTION", 3);
			intent.putExtra("DATA", tweetObject);
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	/**
	 * Row adapter over mData only. The header is added by the ListView, so adapter positions do
	 * not include it, and item ids are the positions.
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
			// Recycles row views. The ViewHolder in the row tag saves repeated findViewById calls.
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
			String path = MsgMgr.instance(MessageTweetVideoDetailActivity.this).getLocalAvatarPath(comment.owner.globalkey);
			File file = new File(path);
			String url;
			if (file.exists() && file.isFile()) {
				url = "file://" + path;
			} else {
				// Unlike the header, comment avatars use owner.avatar as given, without
				// composeAvatarPath.
				url = comment.owner.avatar;
			}
			ImageLoader.getInstance().displayImage(url, holder.avatar, ImageLoadTool.optionsAvatar);

			holder.name.setText(comment.owner.name);
			// comment.time is in seconds. The 1000L literal makes the multiply run in long.
			holder.time.setText(Global.dayToNow(comment.time * 1000L));
			String txt = comment.content.trim();
			if (txt.length() > 0) {
				holder.content.setText(Global.changeHyperlinkColor(txt));
				holder.content.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the row height, whereas the header's empty body uses GONE.
				holder.content.setVisibility(View.INVISIBLE);
			}
			// Listeners are rebound on every call, because a recycled row may have shown a
			// different comment.
			holder.content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doCommentClicked(comment);
				}
			});
			holder.content.setOnLongClickListener(DialogCopy.getInstance());

			final long gk = comment.owner.globalkey;
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Helper.gotoUserInfo(gk, MessageTweetVideoDetailActivity.this, false);
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					doCommentClicked(comment);
				}
			});
			return convertView;
		}
	};

	/**
	 * Holds the four row views of one comment row, stored as the row's tag.
	 */
	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
	}

	/**
	 * Tapping one of your own comments asks to delete it. Tapping someone else's makes it the
	 * reply target and opens the keyboard.
	 */
	private void doCommentClicked(final Comment2 info) {
		if (info.owner.globalkey == Login.instance().globalkey) {
			showDialog(getString(R.string.tweet_tweet), getString(R.string.tweet_remove_comment_hint), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					deleteComment(info);
					cancelAlertDialog();
				}
			});
		} else {
			prepareAddComment(info, true);
		}
	}

	/**
	 * Sets the reply target as the input's tag. A Comment2 gets a reply hint with the owner's
	 * name, and a Post is wrapped in a new Comment2. Any other object leaves the tag unchanged and
	 * passes null to restoreLoad.
	 */
	void prepareAddComment(Object object, boolean popKeyboard) {
		content = mEnterLayout.content;
		Comment2 comment = null;
		if (object instanceof Comment2) {
			comment = (Comment2) object;
			content.setHint("回复 " + comment.owner.name);
			content.setTag(comment);
		} else if (object instanceof Post) {
			comment = new Comment2((Post) object);
			content.setHint("评论动态");
			content.setTag(comment);
		}
		mEnterLayout.restoreLoad(comment);
		if (popKeyboard) {
			content.requestFocus();
			Global.popSoftkeyboard(this, content, true);
		}
	}

	/**
	 * Loads the first page (lastid 0, mode 1) for the post. mData is replaced only when the reply
	 * has at least one entry, so an empty reply keeps the current list.
	 */
	private void refreshComments() {
		if (isLoading || tweetObject == null) {
			return;
		}
		isLoading = true;
		showProgressBar(true);

		HashMap<String, Object> params = new HashMap<>();
		params.put("type", "applylist");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("roomid", roomId);
		params.put("lastid", 0);
		params.put("did", tweetObject.did);
		params.put("mode", 1);
		Log.d("[ZOZO]", "params=" + params);
		WebMgr.instance().request_roomdiscuz(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int errorno) {
				// The flag and progress bar are reset on every reply, so a failed load does not
				// block the next refresh.
				isLoading = false;
				showProgressBar(false);
				if (errorno == 0) {
					int stat = json.optInt("status");
					Log.d("[ZOZO]", "json=" + json);
					if (stat == 1) {
						JSONArray array = json.optJSONArray("data");
						Log.d("[ZOZO]", "new tweetObject count=" + (array != null ? array.length() : 0));
						if (array != null && array.length() > 0) {
							mData.clear();
							for (int i = 0; i < array.length(); ++i) {
								JSONObject comment = array.optJSONObject(i);
								if (comment != null) {
									Comment2 comm = new Comment2();
									comm.fromJson(comment);
									mData.add(comm);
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
	 * Asks for the opposite of the current cid. Example: cid 0 with likenum 3 sends "1"; on
	 * success tweetObject becomes cid 1 with likenum 4, a red count and the filled icon. On
	 * failure a toast shows and the views are redrawn from the unchanged values.
	 */
	public void onLike(final Post post) {
		HashMap<String, Object> params = new HashMap<>();
		if (post.cid == 0) {
			params.put("cid", "1");
		} else {
			params.put("cid", "0");
		}
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", post.did);
		params.put("type", "clicklike");
		params.put("roomid", roomId);
		Log.d("[ZOZO]", "params = " + params);

		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
			@Override
			public void done() {

			}

			@Override
			public void parseJson(JSONObject json, int i) {
				boolean success = false;
				if (i == 0) {
					Log.d("[ZOZO]", "json = " + json);
					if (json.optInt("status") == 1) {
						success = true;
						dirty = true;
					}
				}
				if (success) {
					// The branch reads post.cid but updates tweetObject. The header passes
					// tweetObject itself, so both name the same post.
					if (post.cid == 0) {
						tweetObject.cid = 1;
						tweetObject.likenum++;
					} else if (post.cid == 1) {
						tweetObject.cid = 0;
						tweetObject.likenum--;
					}
				} else {
					showMiddleToast(R.string.tweet_like_failed);
				}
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
		});

	}

	/**
	 * Index 0 calls Stick and index 1 deletes at once, without the confirm dialog used by the
	 * header's remove button.
	 */
	public void onCreateActionBarMenu(final Post post, String... actions) {
		ActionSheet.Builder builder;
		builder = ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelableOnTouchOutside(true).setCancelButtonTitle(getString(R.string.btn_dialog_cancel)).setOtherButtonTitles(actions).setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}

			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int buttonIndex) {
				if (buttonIndex == 0) {
					Stick(post);
				} else if (buttonIndex == 1) {
					deleteTweet(post);
				}
			}
		});
		builder.show();
	}

	/**
	 * Index 0 deletes the post. Index 1 opens the report screen with reporttype 1, the post id and
	 * the author's key.
	 */
	public void onCreateActionBarMenu2(final Post post, String... actions) {
		ActionSheet.Builder builder;
		builder = ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelableOnTouchOutside(true).setCancelButtonTitle(getString(R.string.btn_dialog_cancel)).setOtherButtonTitles(actions).setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}

			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int buttonIndex) {
				if (buttonIndex == 0) {
					deleteTweet(post);
				} else if (buttonIndex == 1) {
					Intent intent = new Intent(MessageTweetVideoDetailActivity.this, ReportIllegalActivity.class);
					intent.putExtra("reporttype", 1);
					intent.putExtra("postid", post.did);
					intent.putExtra("globalkey", post.globalkey);
					startActivity(intent);
				}
			}
		});
		builder.show();
	}

	/**
	 * Any button opens the report screen, since only one action is offered.
	 */
	public void onCreateActionBarMenu3(final Post post, String... actions) {
		ActionSheet.Builder builder;
		builder = ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelableOnTouchOutside(true).setCancelButtonTitle(getString(R.string.btn_dialog_cancel)).setOtherButtonTitles(actions).setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}

			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int buttonIndex) {
				Intent intent = new Intent(MessageTweetVideoDetailActivity.this, ReportIllegalActivity.class);
				intent.putExtra("reporttype", 1);
				intent.putExtra("postid", post.did);
				intent.putExtra("globalkey", post.globalkey);
				startActivity(intent);
			}
		});
		builder.show();
	}

	/**
	 * Pins or unpins the post by did in roomId. The caller passes tweetObject, so the type toggled
	 * on success is the one the title-bar menu reads next time.
	 */
	public void Stick(final Post tweet) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "topdiscuz");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweet.did);
		params.put("roomid", roomId);
		// The mode follows the pin state: 1 pins a post whose type is 0, and 2 unpins anything
		// else. On success dirty is set and type is toggled, so the menu offers the other action.
		if (tweet.type == 0) {
			params.put("mode", 1);
		} else {
			params.put("mode", 2);
		}
		Log.e("[ZOZO]", "PARAMD" + params.toString());
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
			@Override
			public void done() {

			}

			@Override
			public void parseJson(JSONObject json, int errorNo) {
				if (errorNo == 0) {
					Log.e("[ZOZO]", "json" + json.toString());
					int status = json.optInt("status");
					if (status == 1) {
						dirty = true;
						tweet.type = tweet.type == 0 ? 1 : 0;
					} else {
						// On failure type is left unchanged, so the menu keeps offering the same
						// action.
						showMiddleToast("置顶失败");
					}
				} else {
					showMiddleToast("置顶失败");
				}

			}
		});

	}

	/**
	 * Gives the emoji fragment the input bar so the emoji it picks go into this screen's EditText.
	 */
	@Override
	public EnterLayout getEnterLayout() {
		return mEnterLayout;
	}
}
