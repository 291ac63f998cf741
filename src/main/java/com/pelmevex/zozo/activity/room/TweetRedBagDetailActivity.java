/*
 * Shows one red-packet post from a room as a list header above its comment list, and lets the user
 * comment, reply, like, pin, delete or report it. onCreate reads the Post and room settings from
 * the Intent, fills the header from that Post, then starts four independent requests: comment
 * list, detail refresh, read count, and likers. Server replies arrive in WebMgrCompletion
 * callbacks, which change the shared state (tweetObject, mData, listZan) and the header views. The
 * dirty flag records any successful change, so leaving the screen returns ACTION 3 with the
 * current Post to the caller. The reply target travels on the input field's tag, set by
 * prepareAddComment and read by onClickSend.
 */
package com.pelmevex.zozo.activity.room;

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
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.ReportIllegalActivity;
import com.pelmevex.zozo.activity.ZanListActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.LongClickLinkMovementMethod;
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
import com.pelmevex.zozo.view.layout.EnterEmojiLayout;
import com.pelmevex.zozo.view.layout.EnterLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TweetRedBagDetailActivity extends BaseActivity implements EmojiFragment.IntfEnterEmojiLayout {
	/**
	 * Log tag used by the comment-send callback; the other log calls use the literal "[ZOZO]" tag.
	 */
	String TAG = TweetRedBagDetailActivity.class.getSimpleName();;

	/**
	 * Intent extra key under which the caller passes the serialized Post to show.
	 */
	public final static String EXTRA_TWEET = "tweetObject";
	/**
	 * Header view inflated once by initHead and added to the ListView above the comment rows.
	 */
	View mListHead;
	/**
	 * Not its own view; prepareAddComment points it at the EnterEmojiLayout's EditText, whose tag
	 * holds the current reply target.
	 */
	private EditText content;
	private TextView pingte, liuran, pariseMen, zannum;// 评论数、浏览人数、点赞者、点赞数
	private Intent intent;
	private EnterEmojiLayout mEnterLayout;
	/**
	 * Comments shown by the adapter. refreshComments replaces its contents, a successful send
	 * inserts at index 0, and deleteComment removes by object.
	 */
	private ArrayList<Comment2> mData = new ArrayList<Comment2>();
	/**
	 * Post being shown. It is first read from the Intent, then replaced by sendRequst when the
	 * detail reply arrives; later actions use whichever object is current.
	 */
	private Post tweetObject;
	private int mPxImageWidth;
	private boolean dirty;// 表明本页做过修改操作
	private ListView listView;
	private long roomId;// 该房间的房间Id
	private int type;// 为0时只有该房间的成员才能评论
	private boolean isLoading = false;// 表示当前页面数据是否正在刷新(防止重复请求数据)
	/**
	 * Read from the "pingtai" extra. refreshComments sends mode 0 when it is 1 and mode 1
	 * otherwise.
	 */
	private int pingtai;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.l2_activity_tweet_detail);
		intent = getIntent();
		// Missing extras default to 0, so with no "type" extra only room members can comment, and
		// roomId 0 is sent in requests and room lookups.
		type = intent.getIntExtra("type", 0);
		tweetObject = (Post) intent.getSerializableExtra(EXTRA_TWEET);
		roomId = intent.getLongExtra("roomId", 0);
		pingtai = intent.getIntExtra("pingtai", 0);
		initTiterBar();
		listView = (ListView) this.findViewById(R.id.listView);
		// The enter layout must exist before prepareAddComment runs below, because that method
		// reads its content field and calls restoreLoad on it.
		mEnterLayout = new EnterEmojiLayout(this, onClickSend, EnterLayout.Type.TextOnly,
				EnterEmojiLayout.EmojiType.SmallOnly);

		// initHead adds the header before setAdapter is called; older ListView versions reject
		// addHeaderView once an adapter is set.
		initHead();
		listView.setAdapter(adapter);
		// Sets the default reply target to the post itself, without raising the keyboard, so a
		// send with no earlier tap still has a Comment2 tag to read.
		prepareAddComment(tweetObject, false);
		// The four requests run in parallel with no ordering between their callbacks; each one
		// uses the did of tweetObject as it is at this point.
		refreshComments();
		sendRequst();
		sendRequstLiuran();
		sendRequstZanMen();

	}

	private void initTiterBar() {
		// Builds the title bar with a back action that mirrors the back key, then adds one
		// overflow action whose menu depends on who the user is. The room creator gets pin/unpin
		// plus delete, the post author gets delete plus report, and anyone else gets report only.
		// The room is looked up in the local MsgMgr store, so a null result means the room is not
		// known locally.
		TitleBar bar = (TitleBar) findViewById(R.id.title_bar);
		bar.setLeftImageResource(R.drawable.title_back);
		bar.setLeftText("返回");
		bar.setLeftTextColor(Color.WHITE);
		bar.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Returns ACTION 3 and the current Post only when something changed; otherwise
				// finish() leaves the result unset.
				if (dirty) {
					Intent intent = new Intent();
					intent.putExtra("ACTION", 3);
					intent.putExtra("DATA", tweetObject);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
		bar.setTitle(getString(R.string.l2_tweet_redbag_detail_title));
		bar.setTitleColor(Color.WHITE);
		bar.setSubTitleColor(Color.WHITE);
		// 添加右侧点点按钮(置顶)
		TChatRoom chatRoom = MsgMgr.instance(TweetRedBagDetailActivity.this).queryAChatRoom(roomId);// 获取
																									// 的数据库中该房间的实例
		if (chatRoom != null) {// 说明该用户是该房间的成员
			long GK = chatRoom.getCreategk();
			Log.e("[ZOZO]", "GK" + GK);
			// Compares the room's creator key with the logged-in user's key. A match makes this
			// user the room creator, who can moderate any post.
			if (GK == Login.instance().globalkey) {// 当前用户是房间创建者
				bar.setDividerColor(Color.GRAY);
				ImageView moreView = (ImageView) bar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
					@Override
					public void performAction(View view) {
						// The label follows the post's pin state: type 0 offers pin, any other
						// value offers unpin. Stick uses the same test to pick the mode it sends.
						if (tweetObject.type == 0) {
							onCreateActionBarMenu(tweetObject, "置顶", "删除");
						} else {
							onCreateActionBarMenu(tweetObject, "取消置顶", "删除");
						}
					}
				});
			} else {// 不是房主就弹出删除、举报
				// A member who is not the creator can delete only their own post; everyone else
				// can only report.
				if (Login.instance().globalkey == tweetObject.globalkey) {
					bar.setDividerColor(Color.GRAY);
					ImageView moreView = (ImageView) bar
							.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
								@Override
								public void performAction(View view) {
									onCreateActionBarMenu2(tweetObject, "删除", "举报");
								}
							});
				} else {
					bar.setDividerColor(Color.GRAY);
					ImageView moreView = (ImageView) bar
							.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
								@Override
								public void performAction(View view) {
									onCreateActionBarMenu3(tweetObject, "举报");
								}
							});
				}
			}
		} else {// 不是该房间的成员
			// A non-member gets the same choices as a member who is not the creator: delete and
			// report for their own post, report only otherwise.
			if (Login.instance().globalkey == tweetObject.globalkey) {
				bar.setDividerColor(Color.GRAY);
				ImageView moreView = (ImageView) bar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
					@Override
					public void performAction(View view) {
						onCreateActionBarMenu2(tweetObject, "删除", "举报");
					}
				});
			} else {
				bar.setDividerColor(Color.GRAY);
				ImageView moreView = (ImageView) bar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
					@Override
					public void performAction(View view) {
						onCreateActionBarMenu3(tweetObject, "举报");
					}
				});
			}
		}

	}

	// 监听到用户按下返回键时先收起输入面板，否则退出该页面并检查dirty的值来决定返回什么数据到之前的页面是否该进行刷新当前数据
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes an open emoji or enter panel first and stays on the screen; only a
			// second back press leaves.
			if (mEnterLayout.isEnterPanelShowing()) {
				mEnterLayout.closeEnterPanel();
				return true;
			}
			if (dirty) {
				Intent intent = new Intent();
				intent.putExtra("ACTION", 3);
				intent.putExtra("DATA", tweetObject);
				setResult(RESULT_OK, intent);
			}
			finish();
			// Returning true consumes BACK here, so the framework's default back handling is not
			// run for the key itself.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initHead() {
		mPxImageWidth = Global.dpToPx(ZozoApp.sWidthDp - 72 - 8) / 3;
		// The null check keeps the header from being inflated and added twice if initHead runs
		// again; the view lookups below still run each time.
		if (mListHead == null) {
			mListHead = mInflater.inflate(R.layout.l2_tweet_detail_head, null, false);
			TextView removeButton = (TextView) mListHead.findViewById(R.id.removebtn);
			// Passing false for isSelectable keeps the header from acting as a list item, so
			// ListView item clicks never report it.
			listView.addHeaderView(mListHead, null, false);
			removeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(getString(R.string.dlg_title_hint), getString(R.string.tweet_remove_hint),
							new OnClickListener() {
								@Override
								public void onClick(View view) {
									cancelAlertDialog();
									deleteTweet(tweetObject);
								}
							}, null, getString(R.string.txt_common_del), getString(R.string.btn_dialog_cancel));
				}
			});
		}
		View TweetItem = mListHead.findViewById(R.id.TweetItem);
		TextView tileTe = (TextView) mListHead.findViewById(R.id.tileTe);
		ImageView avatar = (ImageView) mListHead.findViewById(R.id.avatar);
		TextView name = (TextView) mListHead.findViewById(R.id.name);
		ImageView renzhen = (ImageView) mListHead.findViewById(R.id.renzhen);
		ImageView iv_offical = (ImageView) mListHead.findViewById(R.id.iv_offical);
		TextView time = (TextView) mListHead.findViewById(R.id.time);
		TextView content = (TextView) mListHead.findViewById(R.id.content);
		zannum = (TextView) mListHead.findViewById(R.id.zannum);
		TextView removebtn = (TextView) mListHead.findViewById(R.id.removebtn);
		View oneimg = mListHead.findViewById(R.id.oneimg);
		oneimg.setVisibility(View.VISIBLE);
		ImageView imageView0 = (ImageView) mListHead.findViewById(R.id.oneimg0) ;
		pingte = (TextView) mListHead.findViewById(R.id.pingte);// 评论
		liuran = (TextView) mListHead.findViewById(R.id.liuran);// 浏览人数
		pariseMen = (TextView) mListHead.findViewById(R.id.pariseTe);// 点赞者信息
		TextView tv_redbag_text = (TextView) mListHead.findViewById(R.id.tv_redbag_text);// 备注语
		tv_redbag_text.setVisibility(View.VISIBLE);
		ic_zan = (ImageView) mListHead.findViewById(R.id.ic_zan);
		View zanbtn = mListHead.findViewById(R.id.zanbtn);
		ImageView commentbtn = (ImageView) mListHead.findViewById(R.id.commentbtn);
		content.setOnLongClickListener(DialogCopy.getInstance());
		mListHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareAddComment(tweetObject, true);
			}
		});
		// Everything below needs tweetObject; with a null Post the header keeps its layout
		// defaults and none of its click handlers are set.
		if (tweetObject != null) {
			tileTe.setText(tweetObject.title);
			String path = MsgMgr.instance(this).getLocalAvatarPath(tweetObject.globalkey);
			File file = new File(path);
			String urlStr;
			if (file.exists() && file.isFile()) {
				urlStr = "file://" + path;
			} else {
				urlStr = WebMgr.composeAvatarPath(tweetObject.avatar);
			}
			ImageLoader.getInstance().displayImage(urlStr, avatar, ImageLoadTool.optionsAvatar);
			// applynum is the comment count shown beside the comment button; zero or less shows
			// the placeholder label instead of a number.
			if (tweetObject.applynum > 0) {
				pingte.setText(tweetObject.applynum + "");
			} else {
				pingte.setText("评论");
			}
			name.setText(tweetObject.name);
			// tpub is in seconds and dayToNow takes milliseconds, hence the factor 1000L; for
			// example tpub 1500000000 becomes 1500000000000.
			time.setText(Global.dayToNow(tweetObject.tpub * 1000L));
			// 设置用户头像标识,如果没到期就显示标识
			long now = System.currentTimeMillis() / 1000;
			// 会员期间显示对应的会员标识并改变名字颜色，不在会员
			// 时间范围内就不显示特殊标识，并且名字变为原色
			if (tweetObject.l1end != 0 && now <= tweetObject.l1end) {
				// The three tier checks run in order and each overwrites the badge, so the highest
				// tier still in force wins. With l1end and l3end both in the future, the v3 badge
				// is shown. An end of 0 counts as expired.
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
			// Reached only when all three end times are in the past, including 0; the badge is
			// hidden and the name colour reset. If any tier is still running, this branch is
			// skipped.
			if (tweetObject.l1end < now && tweetObject.l2end < now && tweetObject.l3end < now) {
				renzhen.setVisibility(View.GONE);
				name.setTextColor(getResources().getColor(R.color.font_black_10));
			}

			// 设置官方帐号小标识
			if (tweetObject.globalkey < 10000L) {
				// Author keys below 10000 show the official mark; any other key hides it.
				iv_offical.setVisibility(View.VISIBLE);
			} else {
				iv_offical.setVisibility(View.GONE);
			}
			// Paragraph tags are turned into span tags so the HTML rendering of
			// changeHyperlinkColor does not add paragraph spacing; content must not be null here.
			final String contentText = tweetObject.content.trim().replace("<p>", "<span>").replace("</p>", "</span>");
			if (contentText.length() > 0) {
				content.setText(Global.changeHyperlinkColor(contentText));
				content.setVisibility(View.VISIBLE);
			} else {
				content.setVisibility(View.GONE);
			}
			// The movement method makes links in the text clickable while still allowing the
			// long-click copy set above.
			content.setMovementMethod(LongClickLinkMovementMethod.getInstance(this));

			// A zero like count shows the placeholder label in grey; the colour check below then
			// sets red or grey again from cid.
			if (tweetObject.likenum > 0) {
				zannum.setText(tweetObject.likenum + "");
			} else {
				zannum.setText("赞");
				zannum.setTextColor(getResources().getColor(R.color.font_black_9));
			}
			if (tweetObject.readnum > 0) {
				liuran.setText(tweetObject.readnum + "人浏览");
			}
			// cid holds the current user's like state for this post, 1 meaning liked; it drives
			// the red count colour and the filled icon.
			if (tweetObject.cid == 1) {// 当有点赞的话
				zannum.setTextColor(getResources().getColor(R.color.red));
			} else {
				zannum.setTextColor(getResources().getColor(R.color.font_black_9));
			}
			ic_zan.setImageResource((tweetObject.cid == 1) ? R.drawable.ic_hongzan : R.drawable.ic_zan);
			// moneyleft must parse as a number; Float.parseFloat throws on null or on text that is
			// not numeric. A value above 0 means money is still left.
			float f=Float.parseFloat(tweetObject.redbag.moneyleft);
			// 设置各种红包图标(不同红包的不同图标红色、灰色不同样式)
			switch (tweetObject.redbag.type) {
			// Types 2, 3 and 4 each pick a live image while money is left and a greyed "_over"
			// image once it is 0 or less; the label is the same in both cases.
			case 2: // 恭喜
				if (f> 0) {
					imageView0.setImageResource(R.drawable.common_redbag);
					tv_redbag_text.setText("恭喜发财");
				} else {
					imageView0.setImageResource(R.drawable.common_redbag_over);
					tv_redbag_text.setText("恭喜发财");
				}
				break;
			case 3: // 密码
				if (f > 0) {
					imageView0.setImageResource(R.drawable.pwd_redbag);
					tv_redbag_text.setText("密码红包");
				} else {
					imageView0.setImageResource(R.drawable.pwd_redbag_over);
					tv_redbag_text.setText("密码红包");
				}
				break;
			case 4: // 问答
				if (f > 0) {
					imageView0.setImageResource(R.drawable.question_redbag);
					tv_redbag_text.setText("问答红包");
				} else {
					imageView0.setImageResource(R.drawable.question_redbag_over);
					tv_redbag_text.setText("问答红包");
				}
				break;
			// Type 5 hides the image only while money is left; once it runs out, the image keeps
			// whatever the layout gives it.
			case 5:
				if (f > 0) {// 红包还没有被领光
					imageView0.setVisibility(View.GONE);
				}
				break;
			// Any unknown type falls back to the common red-packet image and leaves the label text
			// from the layout.
			default:
				imageView0.setImageResource(R.drawable.common_redbag);
				break;
			}

			// Copied into a final local so the click listener keeps the author's key even if
			// tweetObject is replaced later.
			final long globalkey = tweetObject.globalkey;
			OnClickListener onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					onUserClicked(globalkey);
				}
			};
			avatar.setOnClickListener(onClickListener);
			name.setOnClickListener(onClickListener);
			// 点击评论按钮后可以添加评论
			commentbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doCommentBtnClicked();
				}
			});
			pariseMen.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TweetRedBagDetailActivity.this, ZanListActivity.class);
					// The liker list screen gets the author key, the post id, and type 1 to select
					// likes.
					intent.putExtra("globkey", tweetObject.globalkey);
					intent.putExtra("did", tweetObject.did);
					intent.putExtra("type", 1);// 点赞
					startActivity(intent);
				}
			});
			zanbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onLike(tweetObject);
				}
			});
			// Only the author sees the remove button; for others it is hidden and its listener
			// cleared.
			if (tweetObject.globalkey == Login.instance().globalkey) {// 自己的动态才显示删除
				removebtn.setVisibility(View.VISIBLE);
				removebtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(getString(R.string.dlg_title_hint), getString(R.string.tweet_remove_hint),
								new OnClickListener() {
									@Override
									public void onClick(View view) {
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

	// 头像被点击时打开用户信息
	private void onUserClicked(long globalkey) {
		// The false flag is passed through to Helper.gotoUserInfo unchanged.
		Helper.gotoUserInfo(globalkey, this, false);
	}

	private void doCommentBtnClicked() {
		prepareAddComment(tweetObject, true);
	}

	// 删除本条动态
	public void deleteTweet(final Post t) {
		// Asks the server to delete the post by did, sending the user's key and session with the
		// request.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "deldiscuz");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", t.did);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int status) {
				// status is the transport result (0 means a reply arrived) and json "status" is
				// the server's answer (1 means success); any other combination shows the failure
				// toast.
				if (status == 0) {
					int code = json.optInt("status");
					if (code == 1) {
						// On success a refresh event is posted on the EventBus for other screens,
						// and the screen finishes with RESULT_OK but no ACTION or DATA extras.
						EventBus.getDefault().post(SetEvent.TWEET_RFRESH);
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					} else {
						// 删除失败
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
	};

	// -----------------------------------------评论部分------------------------------
	private void deleteComment(final Comment2 c) {
		// Deletes one comment by its aid within this post and room; the local list and counters
		// change only after the server confirms.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "delapply");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweetObject.did);
		params.put("roomid", roomId);
		params.put("aid", c.aid);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int status) {
				if (status == 0) {
					int code = json.optInt("status");
					if (code == 1) {// 删除当前条目，刷新列表，评论数减1，大于0时显示数量，否则为"评论"
						// ArrayList.remove(Object) uses equals, so the same Comment2 instance
						// bound by the adapter is the one removed.
						mData.remove(c);
						// Two counters drop by one: comments is clamped at 0 here, and applynum is
						// lowered in reducePinNumble, which updates the visible count.
						tweetObject.comments--;
						if (tweetObject.comments < 0) {
							tweetObject.comments = 0;
						}
						adapter.notifyDataSetChanged();

						reducePinNumble();
						dirty = true;
					} else {
						// 删除失败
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
	};

	// 日志中隐藏 session
	private static String paramsForLog(HashMap<String, Object> params) {
		// Logs a copy of the map with the session value replaced by asterisks, so the map sent to
		// the server keeps its real session.
		HashMap<String, Object> copy = new HashMap<String, Object>(params);
		if (copy.containsKey("session")) {
			copy.put("session", "***");
		}
		return copy.toString();
	}

	private void sendRequstLiuran() {// 红包浏览
		// Sends a read request for this post when the screen opens; the reply is only logged.
		HashMap<String, Object> params1 = new HashMap<String, Object>();
		params1.put("type", "readdis");
		params1.put("globalkey", Login.instance().globalkey);
		params1.put("session", Login.instance().websession);
		params1.put("did", tweetObject.did);
		Log.e("[ZOZO]", "sendRequstLiuran请求详情params;" + paramsForLog(params1));
		WebMgr.instance().request_RoomDiscu(params1, new WebMgrCompletion() {

			@SuppressWarnings("unused")
			@Override
			public void parseJson(JSONObject json, int status) {
				if (status == 0) {
					Log.e("[ZOZO]", "sendRequstLiuran请求详情json----->tweet;" + json);
					int status1 = json.optInt("status");
					// 动态数据--json
					JSONArray dataArrays = json.optJSONArray("data");
				}
			}

			@Override
			public void done() {

			}
		});
	}

	// 请求红包详情，刷新浏览人数
	private void sendRequst() {
		// Fetches the full post by did through the zipped request helper and replaces tweetObject
		// with the parsed result.
		HashMap<String, Object> params1 = new HashMap<String, Object>();
		params1.put("type", "disxq");
		params1.put("globalkey", Login.instance().globalkey);
		params1.put("session", Login.instance().websession);
		params1.put("did", tweetObject.did);
		Log.e("[ZOZO]", "请求详情params;" + paramsForLog(params1));
		WebMgr.instance().request_RoomDiscuWithZip(params1, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int status) {
				if (status == 0) {
					Log.e("[ZOZO]", "请求详情json----->tweet;" + json);
					int status1 = json.optInt("status");
					// 动态数据--json
					JSONArray dataArrays = json.optJSONArray("data");
					// 当正常返回数据时
					if (status1 == 1) {
						// data must be a non-empty array when the server status is 1; element 0 is
						// taken as the post.
						JSONObject data = dataArrays.optJSONObject(0);
						// A new Post replaces the old one, so the counters changed earlier on the
						// old object are lost. Only the read count label is refreshed from it; the
						// rest of the header stays as drawn.
						tweetObject = new Post();
						tweetObject.fromJson(data);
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

	private void reducePinNumble() {
		// Not clamped: applynum can drop to 0 or below, and in that case the placeholder label is
		// shown instead of a number.
		tweetObject.applynum--;
		if (tweetObject.applynum > 0) {
			pingte.setText(tweetObject.applynum + "");
		} else {
			pingte.setText("评论");
		}
	}

	void prepareAddComment(Object target, boolean show) {
		// Sets the reply target on the input field. A Comment2 target means a reply to that
		// comment; a Post target is wrapped in a new Comment2 built from the post; any other
		// object leaves the tag unchanged and passes null to restoreLoad. When show is true it
		// focuses the field and raises the soft keyboard.
		content = mEnterLayout.content;
		Comment2 c2 = null;
		if (target instanceof Comment2) {
			c2 = (Comment2) target;
			// Reply hint uses the comment owner's name, so c2.owner must not be null for comment
			// targets.
			content.setHint("回复 " + c2.owner.name);
			content.setTag(c2);
		} else if (target instanceof Post) {
			c2 = new Comment2((Post) target);
			content.setHint("评论动态");
			content.setTag(c2);
		}
		// Hands the new target to the enter layout, which keeps per-target input state.
		mEnterLayout.restoreLoad(c2);
		if (show) {
			content.requestFocus();
			Global.popSoftkeyboard(this, content, true);
		}
	}

	// 返回键：先收起输入面板，再返回上一级页面
	@Override
	public void onBackPressed() {
		// 如果键盘在弹起状态---先收键盘--再回上一级页面
		if (mEnterLayout.isEnterPanelShowing()) {
			mEnterLayout.closeEnterPanel();
			return;
		}
		// Same result rule as the title-bar back and onKeyDown: ACTION 3 with the current Post
		// only if dirty.
		if (dirty) {
			Intent intent = new Intent();
			intent.putExtra("ACTION", 3);
			intent.putExtra("DATA", tweetObject);
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Sets the result again when the screen stops, so a dirty state is returned even if the
		// activity is left some other way than through back.
		if (dirty) {
			Intent intent = new Intent();
			intent.putExtra("ACTION", 3);
			intent.putExtra("DATA", tweetObject);
			setResult(RESULT_OK, intent);
		}
	}

	OnClickListener onClickSend = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Validates and sends the text in the input field as a comment on the post, or as a
			// reply to the comment held in the field's tag.
			if (tweetObject == null) {
				showButtomToast(R.string.tweet_load_failed);
				return;
			}

			// With type 0, commenting needs the room to exist in the local MsgMgr store; with any
			// other type this check is skipped.
			if (type == 0) {
				// 不是该群的成员不能评论
				TChatRoom room = MsgMgr.instance(TweetRedBagDetailActivity.this).queryAChatRoom(roomId);
				if (room == null) {
					showMiddleToast("你还不是该群里的成员，不能发布评论");
					return;
				}
			}

			// Empty or whitespace-only input returns silently, before the progress bar is shown.
			String input = mEnterLayout.getContent().trim();
			if (input.length() == 0) {
				return;
			}
			showProgressBar(true);
			// The tag is set by prepareAddComment during onCreate and after each successful send,
			// so it normally holds a Comment2.
			Comment2 c = (Comment2) mEnterLayout.content.getTag();
			long did = c.did;
			// Input is converted from unicode emoji to the app's emoji codes, then URLs to
			// markdown, before it is sent.
			String content = Helper.url2md(EmojiMapUtil.unicode2emoji(input));
			Log.e("[ZOZO]", "input " + content);

			// A reply to a real comment (owner set and aid above 0) gets an @name prefix; for
			// example input "hi" replying to owner X becomes "@X hi". A Post wrapped as Comment2
			// is sent without a prefix.
			content = ((c.owner != null && c.aid > 0L) ? ("@" + c.owner.name + " " + content) : content);
			// 提交服务端
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", "applydis");
			params.put("globalkey", Login.instance().globalkey);
			params.put("session", Login.instance().websession);
			params.put("did", did);
			params.put("content", content);
			params.put("roomid", roomId);
			Log.e("[ZOZO]", "params" + paramsForLog(params));
			WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
				@Override
				public void parseJson(JSONObject json, int status) {
					// The progress bar is hidden on every reply, whether it succeeded or failed.
					showProgressBar(false);

					if (status == 0) {
						int code = json.optInt("status");
						Log.e(TAG, "红包详情页面中的评论返回值status是：" + code);
						Log.e("[ZOZO]", "json" + json);

						// Code 1 with a data object adds the comment; the sensitive-words code
						// only shows a toast; any other code gives no message.
						if (code == 1) {
							Log.e(TAG, "红包详情中评论网络返回的status是：" + code);

							JSONObject data = json.optJSONObject("data");
							if (data != null) {
								Comment2 comment = new Comment2();
								comment.fromJson(data);
								Log.d("[ZOZO]", "comment" + comment.owner.globalkey + " avatar;" + comment.owner.avatar);

								if (tweetObject != null) {
									// addNewComment on the Post is expected to update applynum,
									// which is read right below for the label.
									tweetObject.addNewComment(comment);
								}

								{
									// 新增评论
									mData.add(0, comment);
									// The newest comment goes to the top, matching the server list
									// order used by refreshComments.
									adapter.notifyDataSetChanged();

									// 评论数大于0显示数量，否则显示“评论”
									if (tweetObject.applynum > 0) {
										pingte.setText(tweetObject.applynum + "");
									} else {
										pingte.setText("评论");
									}
								}
								// Clears the input, tells the enter layout the draft for this
								// target is used, and hides the keyboard.
								mEnterLayout.clearContent();
								mEnterLayout.restoreDelete(comment);
								mEnterLayout.hideKeyboard();

								showMiddleToast(R.string.tweet_comment_ok);
								// Resets the target to the post itself, so the next send is a
								// top-level comment and not another reply.
								TweetRedBagDetailActivity.this.content.setHint("评论");
								TweetRedBagDetailActivity.this.content.setTag(new Comment2(tweetObject));
								dirty = true;
							}
						} else if (code == WebConst.Error_sensitive_words) {
							showMiddleToast("评论中含有敏感词!!!");
						}
					} else {
						// 评论失败
						showMiddleToast(R.string.tweet_comment_failed);
					}
				}

				@Override
				public void done() {

				}
			});
		}
	};

	// 评论列表
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard ViewHolder reuse: a row is inflated only when the ListView has no recycled
			// view, and lookups are cached in the tag.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.comment_item, parent, false);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.content = (TextView) convertView.findViewById(R.id.content);// 评论内容
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// position counts data rows only; the ListView has already removed the header offset
			// before calling getView.
			final Comment2 comment = mData.get(position);
			Log.e("[ZOZO]", "99999content" + comment.content);
			// Like the header avatar, a cached local file wins, but here the fallback is
			// owner.avatar as given, with no path composing.
			String path = MsgMgr.instance(TweetRedBagDetailActivity.this).getLocalAvatarPath(comment.owner.globalkey);
			File file = new File(path);
			String urlStr;
			if (file.exists() && file.isFile()) {
				urlStr = "file://" + path;
			} else {
				urlStr = comment.owner.avatar;
			}

			// 圆圈头像
			ImageLoader.getInstance().displayImage(urlStr, holder.avatar, ImageLoadTool.optionsAvatar);
			holder.name.setText(comment.owner.name);
			holder.time.setText(Global.dayToNow(comment.time * 1000L));
			final String contentText = comment.content.trim().replace("<p>", "<span>").replace("</p>", "</span>");
			Log.e("[ZOZO]", "STR" + contentText);
			if (contentText.length() > 0) {
				holder.content.setText(Global.changeHyperlinkColor(contentText));
				holder.content.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE and not GONE, so a row with empty text keeps its height.
				holder.content.setVisibility(View.INVISIBLE);
			}
			// Tapping either the text or the whole row goes to doCommentClicked, which deletes own
			// comments or replies to others.
			holder.content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doCommentClicked(comment);
				}
			});
			holder.content.setOnLongClickListener(DialogCopy.getInstance());

			final long globalkey = comment.owner.globalkey;
			OnClickListener onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Helper.gotoUserInfo(globalkey, TweetRedBagDetailActivity.this, false);
				}
			};

			// 头像点击打开用户信息
			holder.avatar.setOnClickListener(onClickListener);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doCommentClicked(comment);
				}
			});
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id; rows have no stable ids beyond their index.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public int getCount() {
			return mData.size();
		}
	};

	/**
	 * the ViewHolder pattern, keeps the views of a reused list item
	 */
	static class ViewHolder {
		/**
		 * Cached child views of one comment row, stored in the row's tag by getView.
		 */
		ImageView avatar;
		TextView time;
		TextView name;
		TextView content;
	}

	// 评论被点击时：自己的评论弹出删除确认，别人的评论则回复
	private void doCommentClicked(final Comment2 c) {
		// Comparing the owner key with the logged-in key decides between delete confirmation and
		// reply.
		if (c.owner.globalkey == Login.instance().globalkey) {
			showDialog(getString(R.string.tweet_tweet), getString(R.string.tweet_remove_comment_hint),
					new OnClickListener() {// 右侧按钮
						@Override
						public void onClick(View view) {
							// The delete request is sent before the dialog closes; the list
							// changes only when the server reply arrives.
							deleteComment(c);
							cancelAlertDialog();
						}
					});
		} else {
			prepareAddComment(c, true);
		}
	}

	private void refreshComments() {// 获取评论列表
		// isLoading stops a second request while one is in flight; it is cleared at the start of
		// the callback, whatever the result.
		if (isLoading || (tweetObject == null)) {// 防止重复刷新
			return;
		} else {
			isLoading = true;
			showProgressBar(true);
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "applylist");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("roomid", roomId);
		// lastid 0 asks for the first page; this screen loads only that page.
		params.put("lastid", 0);
		params.put("did", tweetObject.did);
		if (pingtai == 1) {
			params.put("mode", 0);
		} else {
			params.put("mode", 1);
		}
		Log.e("[ZOZO]", "params=" + paramsForLog(params));
		WebMgr.instance().request_roomdiscuz(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int status) {
				isLoading = false;
				showProgressBar(false);
				if (status == 0) {
					int code = json.optInt("status");
					Log.e("[ZOZO]", "json=" + json);

					if (code == 1) {
						JSONArray dataArray = json.optJSONArray("data");
						Log.e("[ZOZO]", "new tweetObject count=" + (dataArray == null ? 0 : dataArray.length()));

						// The list is replaced only when the array has items; an empty or missing
						// array leaves the comments shown before unchanged.
						if (dataArray != null && dataArray.length() > 0) {
							// Cleared just before refilling, so entries that fail to parse as
							// objects are skipped without leaving old rows behind.
							mData.clear();
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject data = dataArray.optJSONObject(i);
								if (data != null) {
									Comment2 c = new Comment2();
									c.fromJson(data);
									mData.add(c);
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

	/** 点赞 */
	public void onLike(final Post tweet) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Sends the opposite of the current state: cid 0 asks to like and cid 1 asks to unlike.
		if (tweet.cid == 0) {
			params.put("cid", "1");
		} else {
			params.put("cid", "0");
		}
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweet.did);
		params.put("type", "clicklike");
		params.put("roomid", roomId);
		Log.d("[ZOZO]", "params = " + paramsForLog(params));
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int status) {
				// liked means the server accepted the toggle, whatever its direction; on failure
				// only the toast shows and the header is redrawn from the unchanged counts.
				boolean liked = false;
				if (status == 0) {
					Log.d("[ZOZO]", "json = " + json);
					int code = json.optInt("status");
					if (code == 1) {// 服务端返回成功
						dirty = true;
						liked = true;
					}
				}
				if (liked) {
					// The branch reads tweet.cid before it is changed, so it follows the direction
					// that was requested.
					if (tweet.cid == 0) {
						tweetObject.cid = 1;
						tweetObject.likenum++;
						// 把当前用户加到点赞列表最前面，页面顶部显示最新点赞人的姓名
						Post tweet2 = new Post();
						tweet2.name = Login.instance().curLoginUser.name;

						listZan.add(0, tweet2);
						if (listZan.size() > 0) {
							String name = listZan.get(0).name;
							pariseMen.setVisibility(View.VISIBLE);
							if (listZan.size() == 1) {// 只有一人时显示xxx赞了你/他的动态，多人时显示..等人赞了...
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
					} else if (tweet.cid == 1) {
						// 取消点赞：点赞数减1，如果列表第一个是我则删除，再用第一个人的姓名显示
						tweetObject.cid = 0;
						// Unlike path: the count drops by one. While likes remain, the user's own
						// entry is removed only if it is first in listZan, matched by name suffix.
						tweetObject.likenum--;
						if (tweetObject.likenum > 0) {
							String past = Login.instance().curLoginUser.name;// 取消点赞人的姓名
							if (listZan.get(0).name.endsWith(past)) {// 列表第一个是我的话就删除
								listZan.remove(0);
							}
							if (listZan.size() > 0) {
								String name = listZan.get(0).name;
								pariseMen.setVisibility(View.VISIBLE);
								if (listZan.size() == 1) {// 只有一人时显示xxx赞了你/他的动态，多人时显示..等人赞了...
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
						} else {
							String past = Login.instance().curLoginUser.name;
							// When the count reaches 0, the size check guards the removal and the
							// liker line is hidden.
							if (listZan.size() > 0 && listZan.get(0).name.endsWith(past)) {
								listZan.remove(0);
							}
							pariseMen.setVisibility(View.GONE);
						}
					}
				} else {
					showMiddleToast(R.string.tweet_like_failed);
				}
				// Count text, icon and colour are redrawn from tweetObject on every reply, success
				// or failure.
				if (tweetObject.likenum > 0) {
					zannum.setText(tweetObject.likenum + "");
				} else {
					zannum.setText("赞");
					zannum.setTextColor(getResources().getColor(R.color.font_black_9));
				}
				ic_zan.setImageResource((tweetObject.cid == 1) ? R.drawable.ic_hongzan : R.drawable.ic_zan);

				if (tweetObject.cid == 1) {// 当有点赞的话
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

	// 创建顶部删除创建者权限菜单(当用户是本房创建者时既可以删除也可以置顶)
	public void onCreateActionBarMenu(final Post tweet, String... otherButtons) {
		// Creator menu: button 0 pins or unpins and button 1 deletes, matching the label order
		// passed from initTiterBar. Cancel and tapping outside do nothing.
		ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(otherButtons);
		builder.setListener(new ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				if (index == 0) {
					Stick(tweet);
				} else if (index == 1) {
					deleteTweet(tweet);
				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}
		});
		builder.show();
	}

	// 创建顶部举报菜单(用户不是本房间创建者和本动态的创建者，则设置举报的菜单)
	public void onCreateActionBarMenu3(final Post tweet, String... otherButtons) {// 举报
		ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(otherButtons);
		builder.setListener(new ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				// Only one non-cancel button exists here, so any index opens the report screen
				// with report type 1, the post id and the author key.
				Intent intent = new Intent(TweetRedBagDetailActivity.this, ReportIllegalActivity.class);
				intent.putExtra("reporttype", 1);
				intent.putExtra("postid", tweet.did);
				intent.putExtra("globalkey", tweet.globalkey);
				startActivity(intent);// 跳转页面
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}
		});
		builder.show();
	}

	// 创建顶部删除举报菜单（用户是本动态创建者）
	public void onCreateActionBarMenu2(final Post tweet, String... otherButtons) {
		ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(otherButtons);
		builder.setListener(new ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				// Author menu: index 0 deletes at once without the confirm dialog used by the
				// header button, and index 1 opens the report screen.
				if (index == 0) {
					deleteTweet(tweet);
				} else if (index == 1) {
					Intent intent = new Intent(TweetRedBagDetailActivity.this, ReportIllegalActivity.class);
					intent.putExtra("reporttype", 1);
					intent.putExtra("postid", tweet.did);
					intent.putExtra("globalkey", tweet.globalkey);
					startActivity(intent);// 跳转页面
				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}
		});
		builder.show();
	}

	// 置顶或取消置顶
	public void Stick(final Post t) {
		// Pins or unpins the post in this room: mode 1 pins a post of type 0, and mode 2 unpins
		// any other type.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "topdiscuz");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", t.did);
		params.put("roomid", roomId);
		if (t.type == 0) {// 置顶
			params.put("mode", 1);
		} else {
			params.put("mode", 2);
		}
		Log.e("[ZOZO]", "PARAMD" + paramsForLog(params));

		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int status) {
				if (status == 0) {
					Log.e("[ZOZO]", "json" + json.toString());
					int code = json.optInt("status");
					if (code == 1) {
						// Success only sets dirty; t.type is not changed here, so the creator menu
						// keeps its current label until the Post is reloaded.
						dirty = true;
					} else {
						// 操作失败
						showMiddleToast("置顶失败");
					}
				} else {// 网络失败
					showMiddleToast("置顶失败");
				}
			}

			@Override
			public void done() {
			}
		});
	}

	// -----------------------------------------点赞部分---------------------------------------
	private ImageView ic_zan;// 动态中心最上面的点赞图片

	/**
	 * Users who liked the post, filled by sendRequstZanMen and changed locally by onLike; entry 0
	 * supplies the name in the liker line.
	 */
	private ArrayList<Post> listZan = new ArrayList<Post>();

	// 点赞列表
	private void sendRequstZanMen() {
		// Cleared before the request is sent, so a reply always rebuilds the list from empty.
		listZan.clear();
		HashMap<String, Object> params1 = new HashMap<String, Object>();
		params1.put("type", "clickxqlist");
		params1.put("globalkey", Login.instance().globalkey);
		params1.put("session", Login.instance().websession);
		params1.put("did", tweetObject.did);
		Log.e("[ZOZO]", "sendRequstZanMen请求详情params;" + paramsForLog(params1));
		// Each data element is parsed as a Post, from which only the name is used for display.
		WebMgr.instance().request_RoomDiscuWithZip(params1, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int status) {
				if (status == 0) {
					Log.e("[ZOZO]", "sendRequstZanMen请求详情json----->tweet;" + json);
					int status1 = json.optInt("status");
					if (status1 == 1) {
						// 动态数据--json
						JSONArray dataArray = json.optJSONArray("data");
						Log.e("[ZOZO]", "dataArray.size" + (dataArray == null ? 0 : dataArray.length()));
						if (dataArray != null && dataArray.length() > 0) {
							JSONObject data = null;
							if (dataArray != null) {
								for (int i = 0; i < dataArray.length(); i++) {
									data = dataArray.optJSONObject(i);
									if (data != null) {// 从数组中取出一个点赞对象
										Post t = new Post();
										t.fromJson(data);
										listZan.add(t);
									}
								}
								if (listZan.size() > 0) {
									String name = listZan.get(0).name;
									pariseMen.setVisibility(View.VISIBLE);
									// One liker shows the single-name phrase; two or more show the
									// first name followed by the "and others" phrase. The wording
									// depends on whether the post is the current user's.
									if (listZan.size() == 1) {// 只有一人时显示xxx赞了你/他的动态，多人时显示..等赞了...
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
						} else {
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

	@Override
	public EnterLayout getEnterLayout() {
		// Lets the EmojiFragment reach this screen's enter layout to insert emoji into the input
		// field.
		return mEnterLayout;
	}
}
