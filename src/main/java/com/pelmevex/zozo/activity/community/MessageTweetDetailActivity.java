/*
 * Shows one chat-room discussion post with its comments, and lets the user like it, comment or
 * reply, delete their own post or comments, pin or unpin it as room creator, or report it.
 * onCreate reads the post id, room id and type from the intent, builds the title bar and sends the
 * detail request. On success the reply becomes tweetObject, initHead fills the list header, the
 * adapter is attached, the input box is aimed at the post, and refreshComments fills mData.
 * Actions that change the post set dirty, and leaving with dirty set returns RESULT_OK with ACTION
 * 3 and the post.
 */
package com.pelmevex.zozo.activity.community;

import android.content.Intent;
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

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.ReportIllegalActivity;
import com.pelmevex.zozo.common.ClickSmallImage;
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

/**
 * Supplies its EnterEmojiLayout to the emoji fragment through getEnterLayout, so emoji picks go
 * into the same input box that onClickSend reads.
 */
public class MessageTweetDetailActivity extends BaseActivity implements EmojiFragment.IntfEnterEmojiLayout {

	public static final String EXTRA_TWEET = "tweetObject";

	/**
	 * Chat room id from the "roomId" extra, 0 if absent. It is used for the local room lookup and
	 * sent as roomid with comment, like, pin and delete-comment requests.
	 */
	private long roomId;
	private TextView zannum;
	private TextView pingte;
	private EditText content;
	private ListView listView;
	private Post tweetObject;
	private TextView liuran;
	/**
	 * Set only after a successful comment, comment delete, like or pin. The back paths and
	 * deleteTweet read it to decide whether to hand the updated post back to the caller.
	 */
	private boolean dirty; // 页面发生了局部变化
	/**
	 * Post id from the intent, used only by the detail request. Later requests use tweetObject.did
	 * from the parsed reply.
	 */
	private int did;
	View mListHead;
	private EnterEmojiLayout mEnterLayout;
	private ImageView ic_zan;
	private Intent intent;
	/**
	 * When 0, the default if the extra is missing, onClickSend requires a local chat room record
	 * before it sends a comment.
	 */
	private int type;

	/**
	 * Comments shown by the adapter. A full refresh replaces them in server order, and a newly
	 * sent comment is put in at index 0.
	 */
	private ArrayList<Comment2> mData = new ArrayList<Comment2>();

	/**
	 * Set while a comment list request is in flight, so refreshComments drops overlapping calls.
	 * It is reset first thing in the reply callback.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l2_activity_tweet_detail);
		intent = getIntent();
		type = intent.getIntExtra("type", 0);
		did = intent.getIntExtra("did", 0);
		roomId = intent.getLongExtra("roomId", 0);
		// Runs before sendRequst, so tweetObject is still null here. The middle owner branch of
		// the title bar is then skipped, and the choice for post authors is made when the third
		// action is tapped.
		initTiterBar();
		listView = (ListView) findViewById(R.id.listView);
		// The input layout sends through onClickSend. Its content field is later reused as the
		// place that holds the reply target in its tag.
		mEnterLayout = new EnterEmojiLayout(this, onClickSend,
				EnterLayout.Type.TextOnly, EnterEmojiLayout.EmojiType.SmallOnly);
		sendRequst();
	}

	private void initTiterBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.title_back);
		titleBar.setLeftText("返回");
		titleBar.setLeftTextColor(0xFFFFFFFF);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dirty) {
					Intent data = new Intent();
					data.putExtra("ACTION", 3);
					data.putExtra("DATA", tweetObject);
					setResult(RESULT_OK, data);
				}
				finish();
			}
		});
		titleBar.setTitle(getString(R.string.l2_tweet_detail_title));
		titleBar.setTitleColor(0xFFFFFFFF);
		titleBar.setSubTitleColor(0xFFFFFFFF);
		// Only a room found in the local message store gets an action button. Without one, no pin,
		// delete or report menu is offered.
		TChatRoom chatRoom = MsgMgr.instance(this).queryAChatRoom(roomId);
		if(chatRoom!=null){
			long GK = chatRoom.getCreategk();
			Log.e("[ZOZO]", "GK"+GK);
			// The room creator gets pin or unpin plus delete. The first label is chosen from
			// tweetObject.type at tap time, so it follows the toggle that Stick applies after
			// success.
			if(GK == Login.instance().globalkey){
				  titleBar.setDividerColor(0xFF888888);
					  final ImageView actionView = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
					
					@Override
					public void performAction(View view) {
						// The button can be tapped before the detail reply arrives, and every menu
						// action needs the post.
						if (tweetObject == null) {
							return;
						}
						if(tweetObject.type==0){
						    onCreateActionBarMenu(tweetObject,"置顶","删除");
						}else{
						    onCreateActionBarMenu(tweetObject,"取消置顶","删除");
						}
					}
				});
			  }else if(tweetObject != null && Login.instance().globalkey== tweetObject.globalkey){
				  titleBar.setDividerColor(0xFF888888);
				  ImageView actionView = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
					
					@Override
					public void performAction(View view) {
						onCreateActionBarMenu2(tweetObject,"删除","举报");	
					}
				});
			  }else{
				  titleBar.setDividerColor(0xFF888888);
				  ImageView actionView = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
					
					@Override
					public void performAction(View view) {
						if (tweetObject == null) {
							return;
						}
						// Checked at tap time, after the post has loaded. Its author gets delete
						// and report, and anyone else gets report only.
						if (Login.instance().globalkey == tweetObject.globalkey) {
							onCreateActionBarMenu2(tweetObject,"删除","举报");
						} else {
							onCreateActionBarMenu3(tweetObject,"举报");	
						}
					}
				});
			  }
		}
	}

	/**
	 * Only Back is handled here: it first closes an open input panel, otherwise it finishes
	 * after setting the result when dirty. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mEnterLayout.isEnterPanelShowing()) {
				mEnterLayout.closeEnterPanel();
				return true;
			}
			if (dirty) {
				Intent data = new Intent();
				data.putExtra("ACTION", 3);
				data.putExtra("DATA", tweetObject);
				setResult(RESULT_OK, data);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fills the list header from tweetObject, which must be non-null because it is read straight
	 * away. sendRequst calls this before listView.setAdapter, so the header is added before the
	 * adapter. The header view is inflated only once and reused on later calls.
	 */
	private void initHead() {
		Log.e("[ZOZO]", "tweetObject.title" + tweetObject.title);

		if (mListHead == null) {
			mListHead = mInflater.inflate(R.layout.l2_tweet_detail_head, null,
					false);
			TextView removebtn = (TextView) mListHead
					.findViewById(R.id.removebtn);
			// Added as a non-selectable header, so list row positions in the adapter still start
			// at the first comment.
			listView.addHeaderView(mListHead, null, false);

			removebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(
							getString(R.string.dlg_title_hint),
							getString(R.string.tweet_remove_hint),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									cancelAlertDialog();
									deleteTweet(tweetObject);
								}
							},
							null,
							getString(R.string.txt_common_del),
							getString(R.string.btn_dialog_cancel));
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
		 ImageView oneimg0 = (ImageView) mListHead.findViewById(R.id.oneimg0);
		View zanbtn = mListHead.findViewById(R.id.zanbtn);
		ImageView commentbtn = (ImageView) mListHead
				.findViewById(R.id.commentbtn);
		
		// A long press on the post text opens the shared copy dialog, and a plain tap on the
		// header below sets up a comment on the post.
		content.setOnLongClickListener(DialogCopy.getInstance());
		mListHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareAddComment(tweetObject, true);
			}
		});

		if (tweetObject != null) {
			tileTe.setText(tweetObject.title);
			String avatarPath = MsgMgr.instance(this)
					.getLocalAvatarPath(tweetObject.globalkey);
			File avatarFile = new File(avatarPath);
			if (!avatarFile.exists() || !avatarFile.isFile()) {
				avatarPath = WebMgr.composeAvatarPath(tweetObject.avatar);
			} else {
				avatarPath = "file://" + avatarPath;
			}

			ImageLoader.getInstance().displayImage(avatarPath, avatar,
					ImageLoadTool.optionsAvatar);

			if (tweetObject.applynum > 0) {
				pingte.setText(tweetObject.applynum + "");
			} else {
				pingte.setText("评论");
			}
			name.setText(tweetObject.name);
			
			// tpub is in seconds and is scaled to milliseconds for dayToNow. currentTime below
			// stays in seconds to match the l1end, l2end and l3end fields.
			time.setText(Global.dayToNow(tweetObject.tpub * 1000L));
			long currentTime =System.currentTimeMillis() /1000;
			// Badge levels are checked in order 1, 2, 3, so the highest active level wins. For
			// example, if l1end and l3end are both still in the future, member_v3 is shown. An end
			// time of 0 never counts as active.
			if(tweetObject.l1end !=0 && currentTime <=tweetObject.l1end){
				renzhen.setVisibility(View.VISIBLE);
				renzhen.setImageResource(R.drawable.member_v1);
				name.setTextColor(getResources().getColor(R.color.comentname));
			}
			if(tweetObject.l2end !=0 && currentTime <=tweetObject.l2end){
				renzhen.setVisibility(View.VISIBLE);
				renzhen.setImageResource(R.drawable.member_v2);
				name.setTextColor(getResources().getColor(R.color.comentname));
			}
			if(tweetObject.l3end !=0 && currentTime <=tweetObject.l3end){
				renzhen.setVisibility(View.VISIBLE);
				renzhen.setImageResource(R.drawable.member_v3);
				name.setTextColor(getResources().getColor(R.color.comentname));
			}
			// Only when all three end times are before now, with 0 counting as before now, is the
			// badge hidden and the name recoloured. An end time equal to now still counts as
			// active.
			if(tweetObject.l1end< currentTime && tweetObject.l2end<currentTime &&tweetObject.l3end<currentTime){
				renzhen.setVisibility(View.GONE);
				name.setTextColor(getResources().getColor(R.color.font_black_10));
			}

			// The post text must be non-null. Text that is blank after trimming hides the view
			// instead of showing an empty line.
			String msg = tweetObject.content.trim();
			if (msg.length() > 0) {
				content.setText(Global.changeHyperlinkColor(msg));
				content.setVisibility(View.VISIBLE);
			} else {
				content.setVisibility(View.GONE);
			}
			content.setMovementMethod(LongClickLinkMovementMethod
					.getInstance(this));
			if (tweetObject.likenum > 0) {
				zannum.setText(tweetObject.likenum + "");
			} else {
				zannum.setText("赞");
				zannum.setTextColor(getResources().getColor(R.color.font_black_9));
			}

			if (tweetObject.readnum > 0) {
				liuran.setText(tweetObject.readnum + "人浏览");
			}

			// cid equal to 1 marks that the current user has liked the post. Both the count colour
			// and the heart icon follow it, and onLike applies the same rule after a toggle.
			if(tweetObject.cid==1){
				zannum.setTextColor(getResources().getColor(R.color.red));
			} else {
				zannum.setTextColor(getResources().getColor(R.color.font_black_9));
			}
			if(tweetObject.cid==1){
				   ic_zan.setImageResource(R.drawable.ic_hongzan);
			}else{
				   ic_zan.setImageResource(R.drawable.ic_zan);
			}
			// pics is read here with no null check, so the post model must always supply a list.
			// Two or more images use the grid and its rows. One image uses the single large view,
			// and none hides both.
			int imageSize = tweetObject.pics.size();
			Log.d("[ZOZO]", "IMAGE COUNT=" + imageSize);
			if (imageSize > 1) {
				// Each image's click tag carries the full URL list plus its own index, so the
				// image viewer opens on the tapped picture and can page through the rest.
				ArrayList<String> urlList = null;
				if (tweetObject.pics != null && tweetObject.pics.size() > 0) {
					urlList = new ArrayList<String>(tweetObject.pics.size());
					urlList.addAll(tweetObject.pics);
				}
				ImageView imgViews[] = { img0, img1, img2, img3, img4, img5,
						img6, img7, img8 };
				// Two or three images fill the first row only, and unused slots in that row are
				// hidden.
				if (imageSize <= 3) {
					for (int i = 0; i < 3; i++) {
						if (i < imageSize) {
							ImageLoader.getInstance().displayImage(
									tweetObject.pics.get(i),
									imgViews[i],
									ImageLoadTool.optionsImage);

							ClickSmallImage.ClickImageParam cip = new ClickSmallImage.ClickImageParam(urlList,
									i, false);
							imgViews[i].setTag(cip);
							ClickSmallImage imgClickListener = new ClickSmallImage(
									this);
							imgViews[i].setOnClickListener(imgClickListener);

							imgViews[i].setVisibility(View.VISIBLE);
						} else {
							imgViews[i].setVisibility(View.GONE);
						}
					}

					imagesLayout0.setVisibility(View.VISIBLE);
					imagesLayout1.setVisibility(View.GONE);
					imagesLayout2.setVisibility(View.GONE);

				} else if (imageSize == 4) {
					for (int i = 0; i < 2; i++) {
						ImageLoader.getInstance().displayImage(
								tweetObject.pics.get(i),
								imgViews[i],
								ImageLoadTool.optionsImage);

						ClickSmallImage.ClickImageParam cip = new ClickSmallImage.ClickImageParam(urlList, i,
								false);
						imgViews[i].setTag(cip);
						ClickSmallImage imgClickListener = new ClickSmallImage(
								this);
						imgViews[i].setOnClickListener(imgClickListener);

						imgViews[i].setVisibility(View.VISIBLE);
					}
					for (int i = 2, index = 3; i < 4; i++, index++) {
						ImageLoader.getInstance()
								.displayImage(
										tweetObject.pics.get(i),
										imgViews[index],
										ImageLoadTool.optionsImage);

						ClickSmallImage.ClickImageParam cip = new ClickSmallImage.ClickImageParam(urlList, i,
								false);
						imgViews[index].setTag(cip);
						ClickSmallImage imgClickListener = new ClickSmallImage(
								this);
						imgViews[index].setOnClickListener(imgClickListener);

						imgViews[index].setVisibility(View.VISIBLE);
					}

					imgViews[2].setVisibility(View.GONE);
					imgViews[5].setVisibility(View.GONE);

					imagesLayout0.setVisibility(View.VISIBLE);
					imagesLayout1.setVisibility(View.VISIBLE);
					imagesLayout2.setVisibility(View.GONE);

				} else if (imageSize <= 6) {
					for (int i = 0; i < 6; i++) {
						if (i < imageSize) {
							ImageLoader.getInstance().displayImage(
									tweetObject.pics.get(i),
									imgViews[i],
									ImageLoadTool.optionsImage);

							ClickSmallImage.ClickImageParam cip = new ClickSmallImage.ClickImageParam(urlList,
									i, false);
							imgViews[i].setTag(cip);
							ClickSmallImage imgClickListener = new ClickSmallImage(
									this);
							imgViews[i].setOnClickListener(imgClickListener);

							imgViews[i].setVisibility(View.VISIBLE);
						} else {
							imgViews[i].setVisibility(View.GONE);
						}
					}

					imagesLayout0.setVisibility(View.VISIBLE);
					imagesLayout1.setVisibility(View.VISIBLE);
					imagesLayout2.setVisibility(View.GONE);
				} else if (imageSize <= 9) {
					for (int i = 0; i < 9; i++) {
						if (i < imageSize) {
							ImageLoader.getInstance().displayImage(
									tweetObject.pics.get(i),
									imgViews[i],
									ImageLoadTool.optionsImage);

							ClickSmallImage.ClickImageParam cip = new ClickSmallImage.ClickImageParam(urlList,
									i, false);
							imgViews[i].setTag(cip);
							ClickSmallImage imgClickListener = new ClickSmallImage(
									this);
							imgViews[i].setOnClickListener(imgClickListener);

							imgViews[i].setVisibility(View.VISIBLE);
						} else {
							imgViews[i].setVisibility(View.GONE);
						}
					}

					imagesLayout0.setVisibility(View.VISIBLE);
					imagesLayout1.setVisibility(View.VISIBLE);
					imagesLayout2.setVisibility(View.VISIBLE);

				}
				nineimg.setVisibility(View.VISIBLE);
				oneimg.setVisibility(View.GONE);
			} else if (tweetObject.pics != null
					&& tweetObject.pics.size() > 0) {

				ArrayList<String> urlList = new ArrayList<String>(
						tweetObject.pics.size());
				urlList.addAll(tweetObject.pics);

				ImageLoader.getInstance().displayImage(
						tweetObject.pics.get(0),
						oneimg0,
						ImageLoadTool.optionsImage);

				ClickSmallImage.ClickImageParam cip = new ClickSmallImage.ClickImageParam(urlList, 0, false);
				oneimg0.setTag(cip);
				ClickSmallImage imgClickListener = new ClickSmallImage(this);
				oneimg0.setOnClickListener(imgClickListener);

				oneimg0.setVisibility(View.VISIBLE);
				nineimg.setVisibility(View.GONE);
				oneimg.setVisibility(View.VISIBLE);
				
			} else {
				oneimg0.setVisibility(View.GONE);
				nineimg.setVisibility(View.GONE);
				oneimg.setVisibility(View.VISIBLE);
			}

			// Copied into a final local so the avatar and name listeners can open that user's
			// profile.
			final long globalkey = tweetObject.globalkey;
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onUserClicked(globalkey);
				}
			};

			avatar.setOnClickListener(listener);
			name.setOnClickListener(listener);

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

			// Only the post's author sees the remove button. The listener is set again here and
			// cleared for others, because the header view is reused across calls.
			if (tweetObject != null && tweetObject.globalkey == Login.instance().globalkey) {
				removebtn.setVisibility(View.VISIBLE);
				removebtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(
								getString(R.string.dlg_title_hint),
								getString(R.string.tweet_remove_hint),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										cancelAlertDialog();
										deleteTweet(tweetObject);
									}
								},
								null,
								getString(R.string.txt_common_del),
								getString(R.string.btn_dialog_cancel));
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
	 * Sends a deldiscuz request for the post's did. On status 1 it closes the screen, returning
	 * the post first only if dirty is set. Any other result, including a transport error, shows a
	 * failure toast.
	 */
	public void deleteTweet(Post post) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "deldiscuz");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", post.did);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int error) {
				if (error == 0) {
					int status = json.optInt("status");
					if (status == 1) {
						if (dirty) {
							Intent data = new Intent();
							data.putExtra("ACTION", 3);
							data.putExtra("DATA", tweetObject);
							setResult(RESULT_OK, data);
						}
						finish();
						return;
					}
				}
				showMiddleToast(R.string.tweet_remove_failed);
			}

			@Override
			public void done() {
			}
		});
	}

	// 删除评论
	private void deleteComment(final Comment2 comment) {
		// Sends a delapply request with the comment's aid. On success it removes the comment from
		// mData, lowers the comment count with a floor of 0, updates the comment label through
		// reducePinNumble, and marks the page dirty.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "delapply");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweetObject.did);
		params.put("roomid", roomId);
		params.put("aid", comment.aid);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
							@Override
							public void parseJson(JSONObject json, int error) {
								if (error == 0) {
									int status = json.optInt("status");
									if (status == 1) {
										mData.remove(comment);
										tweetObject.comments--;
										if (tweetObject.comments < 0) {
											tweetObject.comments = 0;
										}
										adapter.notifyDataSetChanged();
										reducePinNumble();
										dirty = true;
										return;
									}
								}
								showMiddleToast(R.string.tweet_remove_comment_failed);
							}

							@Override
							public void done() {
							}
						});
	}

	// 获取详情数据
	private void sendRequst() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "disxq");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", did);
		Log.e("[ZOZO]", "请求详情params;" + params.toString());
		WebMgr.instance().request_RoomDiscuWithZip(params,
				new WebMgrCompletion() {
					@Override
					public void parseJson(JSONObject data, int error) {
						if (error == 0) {
							Log.e("[ZOZO]", "请求详情json----->tweet;" + data);
							int status = data.optInt("status");
							JSONArray array = data.optJSONArray("data");
							if (status == 1) {
								// Status 1 is taken to carry a non-empty data array whose first
								// element is the post. Any other reply shows a load failure
								// message.
								JSONObject js = array.optJSONObject(0);
								tweetObject = new Post();
								tweetObject.fromJson(js);
								initHead();
								listView.setAdapter(adapter);
								prepareAddComment(tweetObject, false);
								refreshComments();
								return;
							}
						}
						showButtomToast(R.string.tweet_load_failed);
					}

					@Override
					public void done() {
					}
				});
	}

	/**
	 * Lowers applynum by one with no floor and refreshes the label. For example, 1 becomes 0 and
	 * the count is replaced by the plain comment label. Any value of 0 or below shows that label.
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
	 * Rows come straight from mData, and the item id is just the position. The ListView offsets
	 * rows past the header on its own.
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
			// Inflates a row once and caches its child views in a ViewHolder tag, so recycled rows
			// skip findViewById.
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

			// Same local-file-first lookup as the header. Here, though, the fallback uses
			// comment.owner.avatar as given, without composeAvatarPath, and comment.owner must be
			// non-null.
			String avatarPath = MsgMgr.instance(MessageTweetDetailActivity.this)
					.getLocalAvatarPath(comment.owner.globalkey);
			File avatarFile = new File(avatarPath);
			if (!avatarFile.exists() || !avatarFile.isFile()) {
				avatarPath = comment.owner.avatar;
			} else {
				avatarPath = "file://" + avatarPath;
			}

			ImageLoader.getInstance().displayImage(avatarPath, holder.avatar,
					ImageLoadTool.optionsAvatar);
			holder.name.setText(comment.owner.name);
			holder.time.setText(Global.dayToNow(comment.time * 1000L));

			String msg = comment.content.trim();
			if (msg.length() > 0) {
				holder.content.setText(Global.changeHyperlinkColor(msg));
				holder.content.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the row height steady for comments whose text
				// is blank.
				holder.content.setVisibility(View.INVISIBLE);
			}

			// A tap on the text or the row goes to doCommentClicked. Your own comment offers
			// delete, and anyone else's starts a reply.
			holder.content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doCommentClicked(comment);
				}
			});
			holder.content.setOnLongClickListener(DialogCopy.getInstance());

			final long globalkey = comment.owner.globalkey;
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Helper.gotoUserInfo(globalkey,
							MessageTweetDetailActivity.this, false);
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

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
	}

	View.OnClickListener onClickSend = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (tweetObject == null) {
				showButtomToast(R.string.tweet_load_failed);
				return;
			}
			
			// For type 0 the user must have a local record of the room. Without one, a toast is
			// shown and nothing is sent.
			if(type==0){
				TChatRoom queryAChatRoom = MsgMgr.instance(MessageTweetDetailActivity.this).queryAChatRoom(roomId);
				  if(queryAChatRoom==null){
					  showMiddleToast("你还不是该群里的成员，不能发布评论");
					  return;
				  }
			}
			String msg = mEnterLayout.getContent().trim();
			if (msg.length() == 0) {
				return;
			}

			// The progress bar is shown before the request and hidden first thing in the callback,
			// whatever the result.
			showProgressBar(true);
			Comment2 refer = (Comment2) mEnterLayout.content.getTag();
			long rid = refer.did;

			// The text is converted with EmojiMapUtil.unicode2emoji before the optional @name
			// prefix is added and before it is sent.
			msg = EmojiMapUtil.unicode2emoji(msg);

			String text = msg;
			Log.d("[ZOZO]", "commentObject.pid" + refer.aid
					+ "commentObject.owner" + refer.owner);

			// 回复某条评论时在内容前加上 @昵称
			if (refer.owner != null && refer.aid > 0) {
				text = "@" + refer.owner.name + " " + msg;
			}

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", "applydis");
			params.put("globalkey", Login.instance().globalkey);
			params.put("session", Login.instance().websession);
			params.put("did", rid);

			params.put("content", text);
			params.put("roomid", roomId);
			Log.d("[ZOZO]", "params" + params);

			WebMgr.instance().request_RoomDiscu(params,
					new WebMgrCompletion() {
						@Override
						public void parseJson(JSONObject json, int error) {
							showProgressBar(false);
							if (error == 0) {
							int status = json.optInt("status");
							Log.d("[ZOZO]", "json" + json);
							if (status == 1) {
								JSONObject data = json.optJSONObject("data");
								if (data != null) {
									Comment2 t = new Comment2();

									t.fromJson(data);
									Log.d("[ZOZO]", "comment" + t.owner.globalkey+" avatar;"+t.owner.avatar);
									if (tweetObject != null) {
										// After addNewComment, the comment label below is
										// refreshed from tweetObject.applynum.
										tweetObject.addNewComment(t);
									}
									// Put in at index 0 so the new comment shows at the top of the
									// list.
									mData.add(0, t);
									adapter.notifyDataSetChanged();
									
									if (tweetObject.applynum > 0) {
										pingte.setText(tweetObject.applynum
												+ "");
									} else {
										pingte.setText("评论");
									}

									mEnterLayout.clearContent();
									mEnterLayout.restoreDelete(t);
									mEnterLayout.hideKeyboard();
									showMiddleToast(R.string.tweet_comment_ok);
									// Resets the target to the post itself, so the next send is a
									// plain comment and not another reply to the same person.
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
	 * Points the input box at a post or a comment. It caches the layout's EditText in the content
	 * field, stores the target as its tag for onClickSend, and passes the target to restoreLoad.
	 * If refer is neither type, the tag is left unchanged and null is passed.
	 */
	void prepareAddComment(Object refer, boolean needShowKeyboard) {
		Comment2 commentObject = null;
		content = mEnterLayout.content;
		if (refer instanceof Comment2) {
			commentObject = (Comment2) refer;
			// Replying to a comment needs its owner to be non-null, because the owner's name goes
			// into the hint.
			content.setHint("回复 " + commentObject.owner.name);
			content.setTag(commentObject);
		} else if (refer instanceof Post) {
			commentObject = new Comment2((Post) refer);
			content.setHint("评论动态");
			content.setTag(commentObject);
		}

		mEnterLayout.restoreLoad(commentObject);
		if (needShowKeyboard) {
			content.requestFocus();
			Global.popSoftkeyboard(this, content, true);
		}
	}

	@Override
	public void onBackPressed() {
		if (mEnterLayout.isEnterPanelShowing()) {
			mEnterLayout.closeEnterPanel();
			return;
		} else if (dirty) { // 页面发生了局部变化
			Intent data = new Intent();
			data.putExtra("ACTION", 3);
			data.putExtra("DATA", tweetObject);
			setResult(RESULT_OK, data);

		}

		super.onBackPressed();
	}

	/**
	 * Your own comment opens a delete confirmation. The delete request is sent before the dialog
	 * is dismissed. Anyone else's comment starts a reply with the keyboard shown.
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
	 * Loads the comment list with lastid 0 and mode 1. It replaces mData only when the reply holds
	 * a non-empty array, so an empty or failed reply keeps the current list. Null entries in the
	 * array are skipped.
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
		Log.d("[ZOZO]", "params=" + params);
		WebMgr.instance().request_roomdiscuz(params,
				new WebMgrCompletion() {
					@Override
					public void parseJson(JSONObject json, int error) {
						isLoading = false;
						showProgressBar(false);

						if (error == 0) {
							int status = json.optInt("status");
							Log.d("[ZOZO]", "json=" + json);
							if (status == 1) {
								JSONArray data = json.optJSONArray("data");
								Log.d("[ZOZO]", "new tweetObject count="
										+ (data != null ? data.length() : 0));
								if (data != null && data.length() > 0) {
									mData.clear();
									for (int i = 0; i < data.length(); i++) {
										JSONObject dataJson = data
												.optJSONObject(i);
										if (dataJson != null) {
											Comment2 detail = new Comment2();
											detail.fromJson(dataJson);
											mData.add(detail);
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

	// 点赞
	public void onLike(final Post post) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (post.cid == 0) {
			params.put("cid", "1");// 点赞
		} else {
			params.put("cid", "0");// 取消点赞
		}
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", post.did);
		params.put("type", "clicklike");
		params.put("roomid", roomId);
		Log.d("[ZOZO]", "params = " + params);
		WebMgr.instance().request_RoomDiscu(params,
				new WebMgrCompletion() {
					@Override
					public void parseJson(JSONObject json, int error) {
						boolean sucess = false;
						if (error == 0) {
							Log.d("[ZOZO]", "json = " + json);
							int status = json.optInt("status");
							if (status == 1) {
								sucess = true;
								dirty = true;
							}
						}
						if (sucess) {
							// post.cid is read before tweetObject is updated. The zan button
							// passes tweetObject itself, so the toggle is based on the state the
							// request was sent with.
							if (post.cid == 0) {
								tweetObject.cid = 1;
								tweetObject.likenum++;
							} else if(post.cid==1) {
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
						ic_zan.setImageResource(tweetObject.cid==1?R.drawable.ic_hongzan : R.drawable.ic_zan);
						if(tweetObject.cid==1){
							zannum.setTextColor(getResources().getColor(R.color.red));
						}else{
							zannum.setTextColor(getResources().getColor(R.color.font_black_9));
						}
						adapter.notifyDataSetChanged();

					}

					@Override
					public void done() {
					}
				});
	}

	//置顶
	public void onCreateActionBarMenu(final Post post, String... ss) {
        final ActionSheet.Builder builder = ActionSheet.createBuilder(this,getSupportFragmentManager());
        builder.setCancelableOnTouchOutside(true);
          builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
          builder.setOtherButtonTitles(ss);
          builder.setListener(new ActionSheet.ActionSheetListener() {

              @Override
              public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                  switch (index) {
                      case 0:
                      	Stick(post);
                          break;
                      case 1:
                      	deleteTweet(post);
                          break;
                      default:
                          break;
                  }
              }

              @Override
              public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
              }
          });

          builder.show();
	}
	
	//删除举报
	public void onCreateActionBarMenu2(final Post post, String... ss) {
        final ActionSheet.Builder builder = ActionSheet.createBuilder(this,getSupportFragmentManager());
        builder.setCancelableOnTouchOutside(true);
          builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
          builder.setOtherButtonTitles(ss);
          builder.setListener(new ActionSheet.ActionSheetListener() {

              @Override
              public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                  switch (index) {
                      case 0:
                      	deleteTweet(post);
                          break;
                      case 1:
                      	Intent intent = new Intent(MessageTweetDetailActivity.this, ReportIllegalActivity.class);
                      	// The report is sent with reporttype 1, the post's did as postid and its
                      	// author's globalkey.
                      	intent.putExtra("reporttype", 1);
            					intent.putExtra("postid", post.did);
            					intent.putExtra("globalkey", post.globalkey);
            					startActivity(intent);
                          break;
                      default:
                          break;
                  }
              }

              @Override
              public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
              }
          });

          builder.show();
	}
	//举报
	public void onCreateActionBarMenu3(final Post post, String... ss) {
        final ActionSheet.Builder builder = ActionSheet.createBuilder(this,getSupportFragmentManager());
        builder.setCancelableOnTouchOutside(true);
          builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
          builder.setOtherButtonTitles(ss);
          builder.setListener(new ActionSheet.ActionSheetListener() {

              @Override
              public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            	  Intent intent = new Intent(MessageTweetDetailActivity.this, ReportIllegalActivity.class);
              	intent.putExtra("reporttype", 1);
  					intent.putExtra("postid", post.did);
  					intent.putExtra("globalkey", post.globalkey);
  					startActivity(intent);
              }
              @Override
              public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
              }
          });

          builder.show();
	}
	
		 /**
		  * Sends a topdiscuz request for the post in this room. Both pinning and unpinning show
		  * the same failure toast when the request fails.
		  */
		 public void Stick(final Post post){
			  HashMap<String, Object> params = new HashMap<String, Object>();
			  params.put("type", "topdiscuz");
			  params.put("globalkey", Login.instance().globalkey);
			  params.put("session", Login.instance().websession);
			  params.put("did",post.did);//动态id
			  params.put("roomid", roomId);//群id
			  // type 0 is an unpinned post, so mode 1 pins it; any other type is sent mode 2 to
			  // unpin. On success dirty is set and type is toggled, so the menu offers the other action.
			  if(post.type==0){
				  params.put("mode",1);//置顶
			  }else{
				  params.put("mode",2);//取消置顶
			  }
			  Log.e("[ZOZO]", "PARAMD"+params.toString());
			  WebMgr.instance().request_RoomDiscu(params,
					  new WebMgrCompletion() {
				  @Override
				  public void parseJson(JSONObject json, int error) {
					  boolean sucess = false;
					  if (error == 0) {
						  Log.e("[ZOZO]", "json" + json.toString());
						  int status = json.optInt("status");
						  if (status == 1) {
							  sucess = true;
							  dirty=true;
							  post.type = post.type == 0 ? 1 : 0;
					  }
					  }
					    if(!sucess){
								  showMiddleToast("置顶失败");
							  }

				  }

				  @Override
				  public void done() {
				  }
			  });
		 }

	/**
	 * Called by the emoji fragment through the interface, so selected emoji go into this screen's
	 * input box.
	 */
	@Override
	public EnterLayout getEnterLayout() {
		return mEnterLayout;
	}
}
