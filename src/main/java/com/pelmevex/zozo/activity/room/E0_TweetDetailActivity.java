/*
 * Shows one room discussion post with its comments, and lets the user like it, comment on it,
 * reply to comments, delete it, pin it or report it. onCreate reads the post, room id and type
 * from the intent. It then builds the title bar and the list header from the post, loads the
 * comments and sends a read mark. All of this goes through WebMgr requests whose callbacks update
 * the post object, the comment list mData and the cached header labels. The input bar's tag holds
 * the Comment2 being answered: prepareAddComment sets it and onClickSend reads it. A successful
 * like, comment, comment deletion or pin sets dirty, and the back paths and a successful delete
 * then return the post with ACTION 3 as a RESULT_OK result.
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
 * Implements the emoji fragment's interface so that fragment can reach this screen's input layout
 * through getEnterLayout.
 */
public class E0_TweetDetailActivity extends BaseActivity implements EmojiFragment.IntfEnterEmojiLayout{
	/**
	 * Intent key for the Post being shown; the same post object is handed back under DATA when the
	 * screen leaves with changes.
	 */
	public static final String EXTRA_TWEET = "tweetObject";//Post
	private Intent intent;
	View mListHead;
	private Post tweetObject;
	/**
	 * Comments shown by adapter; refreshComments replaces them and a successful send prepends, so
	 * the newest sent comment sits at index 0.
	 */
	private ArrayList<Comment2> mData = new ArrayList<Comment2>();
	private EnterEmojiLayout mEnterLayout;
	private ListView listView;
	private TextView zannum, liuran, pingte;
	private EditText content;
	private ImageView ic_zan;	
	/**
	 * isLoading blocks overlapping comment loads; dirty records that the server accepted a change
	 * to the post, which decides whether a result is returned on exit.
	 */
	private boolean isLoading = false, dirty;
	/**
	 * Only the value 0 is tested, in onClickSend, to require local room membership before
	 * commenting; it defaults to 0 when the intent has no type.
	 */
	private int type;	// 0: room
	/**
	 * Room the post belongs to, 0 if the intent lacks it; used to look up the local chat room
	 * record and sent with the comment, like, pin and list requests.
	 */
	private long roomId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l2_activity_tweet_detail);
		
		// The intent must carry the post under EXTRA_TWEET, since the title bar setup,
		// prepareAddComment and the read request dereference it directly.
		intent = getIntent();
		type = intent.getIntExtra("type", 0);
		tweetObject = (Post) intent.getSerializableExtra(EXTRA_TWEET);
		roomId = intent.getLongExtra("roomId", 0);
		
		initTiterBar();
		listView = (ListView)findViewById(R.id.listView);
		mEnterLayout = new EnterEmojiLayout(this, onClickSend, EnterLayout.Type.TextOnly, EnterEmojiLayout.EmojiType.SmallOnly);

		// ListView requires header views before setAdapter on older platform versions, so the
		// header comes first; prepareAddComment then targets the post itself without raising the
		// keyboard, and the comments and read mark are requested.
		initHead();
		listView.setAdapter(adapter);
		prepareAddComment(tweetObject, false);
		refreshComments();
		
		sendRequst();
	}

	/**
	 * Builds the title bar: the back button finishes the screen and returns the post when dirty.
	 * An overflow action is added only when the room exists in the local message store; the post's
	 * author gets delete and report entries, anyone else gets report only.
	 */
	private void initTiterBar(){
		TitleBar bar = (TitleBar) findViewById(R.id.title_bar);
		bar.setLeftImageResource(R.drawable.title_back);
		bar.setLeftText("返回");
		bar.setLeftTextColor(Color.WHITE);
		bar.setLeftClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
		
		// A missing local chat room record means no overflow action is added at all, whoever the
		// viewer is.
		TChatRoom r = MsgMgr.instance(this).queryAChatRoom(roomId);
		if (r != null) {
			r.getCreategk();
			if (Login.instance().globalkey == tweetObject.globalkey) {
				bar.setDividerColor(Color.GRAY);
				ImageView rightIv = (ImageView) bar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
					@Override
					public void performAction(View view) {
						// Index 0 of this sheet is delete and index 1 is report, matching the
						// order of these titles.
						onCreateActionBarMenu2(tweetObject, "删除","举报");
					}
				});
			} else {
				bar.setDividerColor(Color.GRAY);
				ImageView rightIv = (ImageView) bar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
					@Override
					public void performAction(View view) {
						// The single title maps to index 0; onCreateActionBarMenu3 reports on any
						// index anyway.
						onCreateActionBarMenu3(tweetObject, "举报");
					}
				});
			}
		}
	}
	
	/**
	 * Back first closes an open input panel and stops there; only a second press leaves, returning
	 * the post as a result if dirty. Returning true consumes the key, so super.onKeyDown is
	 * skipped for back.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
			return true;
        }
 
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Inflates the post header once and fills it from tweetObject: title, avatar, member badge,
	 * text, like/comment/read counts and the picture grid. It also wires the like, comment, avatar
	 * and delete controls. zannum, pingte, liuran and ic_zan are kept in fields so later callbacks
	 * can refresh counts without rebuilding the header.
	 */
	private void initHead(){
		if(mListHead == null){
			mListHead = mInflater.inflate(R.layout.l2_tweet_detail_head, null, false);
			final TextView removeBtn = (TextView) mListHead.findViewById(R.id.removebtn);
			// Passing false for selectable keeps the header from acting as a list item; taps reach
			// it through its own click listener set below.
			listView.addHeaderView(mListHead, null, false);
			removeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog(getString(R.string.dlg_title_hint),
							getString(R.string.tweet_remove_hint),
							new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									cancelAlertDialog();
									deleteTweet(tweetObject);
								}
							}, null, getString(R.string.txt_common_del), getString(R.string.btn_dialog_cancel));
				}
			});
		}
		
		mListHead.findViewById(R.id.TweetItem);
		final TextView tileTe = (TextView) mListHead.findViewById(R.id.tileTe);
		final ImageView avatar = (ImageView) mListHead.findViewById(R.id.avatar);
		final TextView name = (TextView) mListHead.findViewById(R.id.name);
		final ImageView renzhen = (ImageView) mListHead.findViewById(R.id.renzhen);
		final TextView time = (TextView) mListHead.findViewById(R.id.time);
		final TextView content = (TextView) mListHead.findViewById(R.id.content);
		zannum = (TextView) mListHead.findViewById(R.id.zannum);
		final TextView removeBtn = (TextView) mListHead.findViewById(R.id.removebtn);
		final View imagesLayout0 = mListHead.findViewById(R.id.imagesLayout0);
		final View imagesLayout1 = mListHead.findViewById(R.id.imagesLayout1);
		final View imagesLayout2 = mListHead.findViewById(R.id.imagesLayout2);
		final View oneImgLayout = mListHead.findViewById(R.id.oneimg);
		final View nineImgLayout = mListHead.findViewById(R.id.nineimg);
		pingte = (TextView) mListHead.findViewById(R.id.pingte);
		liuran = (TextView) mListHead.findViewById(R.id.liuran);
		
		final ImageView img0 = (ImageView) mListHead.findViewById(R.id.img0);
		final ImageView img1 = (ImageView) mListHead.findViewById(R.id.img1);
		final ImageView img2 = (ImageView) mListHead.findViewById(R.id.img2);
		final ImageView img3 = (ImageView) mListHead.findViewById(R.id.img3);
		final ImageView img4 = (ImageView) mListHead.findViewById(R.id.img4);
		final ImageView img5 = (ImageView) mListHead.findViewById(R.id.img5);
		final ImageView img6 = (ImageView) mListHead.findViewById(R.id.img6);
		final ImageView img7 = (ImageView) mListHead.findViewById(R.id.img7);
		final ImageView img8 = (ImageView) mListHead.findViewById(R.id.img8);
		
		ic_zan = (ImageView) mListHead.findViewById(R.id.ic_zan);
		final ImageView oneImg = (ImageView) mListHead.findViewById(R.id.oneimg0);
		final View zanBtn = mListHead.findViewById(R.id.zanbtn);
		final ImageView commentBtn = (ImageView) mListHead.findViewById(R.id.commentbtn);
		
		content.setOnLongClickListener(DialogCopy.getInstance());
		
		// Tapping anywhere on the header switches the input back to commenting on the post and
		// raises the keyboard.
		mListHead.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				prepareAddComment(tweetObject, true);
			}
		});
		
		if (tweetObject != null) {
			tileTe.setText(tweetObject.title);
			String path =  MsgMgr.instance(this).getLocalAvatarPath(tweetObject.globalkey);
			String composed;
			//本地路径存在，则为本地用户信息头像，直接加载本地头像路径
			File file = new File(path);
			if (file.exists() && file.isFile())
			{
				composed = "file://"+path;
			}
			else //本地路径不存在，则为别人的头像，通过群组内请求而来，加载网络路径
			{
				composed = WebMgr.composeAvatarPath(tweetObject.avatar);
			}
			ImageLoader.getInstance().displayImage(composed, avatar, ImageLoadTool.optionsAvatar);
			
            // applynum is the comment count; at 0 or below the label shows the plain word for
            // comment instead of a number.
            if (tweetObject.applynum > 0){
				pingte.setText(""+ tweetObject.applynum);
			}else{
				pingte.setText("评论");
			}
			
			name.setText(tweetObject.name);
			// tpub is in seconds; multiplying by 1000L gives milliseconds in long arithmetic, so
			// large timestamps cannot overflow int.
			time.setText(Global.dayToNow(tweetObject.tpub * 1000L));
			
			// Member levels are compared in epoch seconds and the three checks run in order, so
			// the highest still-valid level wins: with t = 1000, l1end = 2000 and l3end = 1500, v1
			// is set first and then replaced by v3. An end of 0 counts as no level and, being
			// below t, also satisfies the final all-expired test, which hides the badge and resets
			// the name color.
			long t = System.currentTimeMillis()/1000;
			if (tweetObject.l1end != 0 && t <= tweetObject.l1end)
			{
				renzhen.setVisibility(View.VISIBLE);
				renzhen.setImageResource(R.drawable.member_v1);
				name.setTextColor(getResources().getColor(R.color.comentname));
			}
			if (tweetObject.l2end !=0 && t <= tweetObject.l2end)
			{
				renzhen.setVisibility(View.VISIBLE);
				renzhen.setImageResource(R.drawable.member_v2);
				name.setTextColor(getResources().getColor(R.color.comentname));
			}
			if (tweetObject.l3end != 0 && t <= tweetObject.l3end)
			{
				renzhen.setVisibility(View.VISIBLE);
				renzhen.setImageResource(R.drawable.member_v3);
				name.setTextColor(getResources().getColor(R.color.comentname));
			}
			if (tweetObject.l1end < t && tweetObject.l2end < t
					&& tweetObject.l3end < t) {
				renzhen.setVisibility(View.GONE);
				name.setTextColor(getResources().getColor(R.color.font_black_10));
			}
				
				
			// Text that is blank after trimming hides the content view entirely; otherwise its
			// links are recolored before display.
			String text = tweetObject.content.trim();
			if (text.length() > 0) {
				content.setText(Global.changeHyperlinkColor(text));
				content.setVisibility(View.VISIBLE);
			}else {
				content.setVisibility(View.GONE);
			}
			content.setMovementMethod(LongClickLinkMovementMethod.getInstance(this));
			
			// likenum shows as a number when positive, else as the plain like word; the color set
			// here is then overridden by cid, where 1 means the viewer already liked it.
			if(tweetObject.likenum >0)
			{
				zannum.setText(""+ tweetObject.likenum);
			}else
			{   
				zannum.setText("赞");
				zannum.setTextColor(getResources().getColor(R.color.font_black_9));
			}
			if(tweetObject.readnum >0)
			{
				liuran.setText(tweetObject.readnum+"人浏览");
			}
			//cid: 0 未点过, 1 已点过
			if (tweetObject.cid == 1) {
				zannum.setTextColor(getResources().getColor(R.color.red));
			} else {
				zannum.setTextColor(getResources().getColor(R.color.font_black_9));
			}
			
			ic_zan.setImageResource(tweetObject.cid == 1 ? R.drawable.ic_hongzan : R.drawable.ic_zan);
			
			ArrayList<String> imageList = null;
			// N counts pictures: more than one uses the grid of three rows of three (img0 to
			// img8), and one or none uses the single-image view.
			final int N = tweetObject.pics.size();
			Log.d("[ZOZO]", "IMAGE COUNT="+N);
			if (N > 1) {	//多图模式
				if (tweetObject.pics != null && tweetObject.pics.size() > 0) {
					imageList = new ArrayList<String>(tweetObject.pics.size());
					imageList.addAll(tweetObject.pics);
				}
				
				// Grid slots are row-major: imagesLayout0 holds img0 to img2, imagesLayout1 img3
				// to img5, imagesLayout2 img6 to img8.
				ImageView[] imgViews = new ImageView[] { img0, img1, img2, img3, img4, img5, img6, img7, img8 };
				
				if (N <= 3) {		//[2,3]
					for (int i = 0; i < 3; i++) {
						if (i < N) {
							ImageLoader.getInstance().displayImage(tweetObject.pics.get(i), imgViews[i], ImageLoadTool.optionsImage);
							// The tag carries the full picture list and this picture's position
							// for the ClickSmallImage listener attached next.
							final ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(imageList, i, false);
							imgViews[i].setTag(param);
							final ClickSmallImage clickListener = new ClickSmallImage(this);
							imgViews[i].setOnClickListener(clickListener);
							imgViews[i].setVisibility(View.VISIBLE);
						} else {
							imgViews[i].setVisibility(View.GONE);
						}
					}
					imagesLayout0.setVisibility(View.VISIBLE);
					imagesLayout1.setVisibility(View.GONE);
					imagesLayout2.setVisibility(View.GONE);
				} else if (N == 4) {//Just 4
					for (int i = 0; i < 2; i++) {
						ImageLoader.getInstance().displayImage(tweetObject.pics.get(i), imgViews[i], ImageLoadTool.optionsImage);
						final ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(imageList, i, false);
						imgViews[i].setTag(param);
						final ClickSmallImage clickListener = new ClickSmallImage(this);
						imgViews[i].setOnClickListener(clickListener);
						imgViews[i].setVisibility(View.VISIBLE);
					}
					for (int i = 2, index = 3; i < 4; i++, index++) {
						ImageLoader.getInstance().displayImage(tweetObject.pics.get(i), imgViews[index], ImageLoadTool.optionsImage);
						final ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(imageList, i, false);
						imgViews[index].setTag(param);
						final ClickSmallImage clickListener = new ClickSmallImage(this);
						imgViews[index].setOnClickListener(clickListener);
						imgViews[index].setVisibility(View.VISIBLE);
					}
					
					imgViews[2].setVisibility(View.GONE);
					imgViews[5].setVisibility(View.GONE);
					
					imagesLayout0.setVisibility(View.VISIBLE);
					imagesLayout1.setVisibility(View.VISIBLE);
					imagesLayout2.setVisibility(View.GONE);
				} else if (N <= 6) {//[5,6]
					for (int i = 0; i < 6; i++) {
						if (i < N) {
							ImageLoader.getInstance().displayImage(tweetObject.pics.get(i), imgViews[i], ImageLoadTool.optionsImage);
							final ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(imageList, i, false);
							imgViews[i].setTag(param);
							final ClickSmallImage clickListener = new ClickSmallImage(this);
							imgViews[i].setOnClickListener(clickListener);
							imgViews[i].setVisibility(View.VISIBLE);
						} else {
							imgViews[i].setVisibility(View.GONE);
						}
					}
					imagesLayout0.setVisibility(View.VISIBLE);
					imagesLayout1.setVisibility(View.VISIBLE);
					imagesLayout2.setVisibility(View.GONE);
				} else if (N <= 9) {//[7,9]
					for (int i = 0; i < 9; i++) {
						if (i < N) {
							ImageLoader.getInstance().displayImage(tweetObject.pics.get(i), imgViews[i], ImageLoadTool.optionsImage);
							final ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(imageList, i, false);
							imgViews[i].setTag(param);
							final ClickSmallImage clickListener = new ClickSmallImage(this);
							imgViews[i].setOnClickListener(clickListener);
							imgViews[i].setVisibility(View.VISIBLE);
						} else {
							imgViews[i].setVisibility(View.GONE);
						}
					}
					imagesLayout0.setVisibility(View.VISIBLE);
					imagesLayout1.setVisibility(View.VISIBLE);
					imagesLayout2.setVisibility(View.VISIBLE);
				}
				nineImgLayout.setVisibility(View.VISIBLE);
				oneImgLayout.setVisibility(View.GONE);
			} else {	//单图模式
				// One picture goes into the large single view; with none, the single-image
				// container stays visible but its image view is hidden.
				if (tweetObject.pics != null && tweetObject.pics.size() > 0) {
					imageList = new ArrayList<String>(tweetObject.pics.size());
					imageList.addAll(tweetObject.pics);
					ImageLoader.getInstance().displayImage(tweetObject.pics.get(0), oneImg, ImageLoadTool.optionsImage);
					final ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(imageList, 0, false);
					oneImg.setTag(param);
					final ClickSmallImage clickListener = new ClickSmallImage(this);
					oneImg.setOnClickListener(clickListener);
					oneImg.setVisibility(View.VISIBLE);
					nineImgLayout.setVisibility(View.GONE);
					oneImgLayout.setVisibility(View.VISIBLE);
				} else {
					oneImg.setVisibility(View.GONE);
					nineImgLayout.setVisibility(View.GONE);
					oneImgLayout.setVisibility(View.VISIBLE);
				}
			}
			
			// The author key is copied into a final local so the avatar and name listeners can
			// open that user's profile.
			final long globalkey = tweetObject.globalkey;
			final OnClickListener userClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					onUserClicked(globalkey);
				}
			};
			
			avatar.setOnClickListener(userClickListener);
			name.setOnClickListener(userClickListener);
			commentBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					doCommentBtnClicked();
				}
			});
			zanBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onLike(tweetObject);
				}
			});
			
			// Only the author sees the header delete button, which asks for confirmation before
			// deleteTweet; for anyone else it is hidden and its listener cleared.
			if (tweetObject.globalkey == Login.instance().globalkey) {
				removeBtn.setVisibility(View.VISIBLE);
				removeBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(getString(R.string.dlg_title_hint),
								getString(R.string.tweet_remove_hint),
								new OnClickListener() {
									@Override
									public void onClick(View arg0) {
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
	
	private void onUserClicked(final long globalkey) {
		Helper.gotoUserInfo(globalkey,this,false);
	}
	
	/**
	 * Same effect as tapping the header: target the post itself and raise the keyboard.
	 */
	private void doCommentBtnClicked() {
		prepareAddComment(tweetObject, true);
	}
	
	/**
	 * 删除动态
	 */
	public void deleteTweet(final Post t)
	{
		// Sends deldiscuz with the post's did; as in every request here, success means network
		// status 0 and a JSON status field of 1.
		HashMap<String,Object> m = new HashMap<String,Object>();
        m.put("type", "deldiscuz");
        m.put("globalkey", Login.instance().globalkey);
        m.put("session", Login.instance().websession);
        m.put("did", t.did);
        WebMgr.instance().request_RoomDiscu(m, new WebMgrCompletion()
		{
			public void parseJson(JSONObject json,int status)
			{
				int ok = 0;
				if (status == 0) {
					ok = json.optInt("status");
				}
				// On success the screen closes, but the post is returned as a result only if dirty
				// was already set, so a delete with no earlier changes returns no data.
				if (ok == 1) {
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
			}

			public void done() {
			}
		});
	}
	/**
	 * 删除动态评论
	 * @param comment 要删除的评论
	 */
	private void deleteComment(final Comment2 comment)
	{       
		// Sends delapply for the comment's aid within this post and room.
		HashMap<String,Object> m = new HashMap<String,Object>();
        m.put("type", "delapply");
        m.put("globalkey", Login.instance().globalkey);
        m.put("session", Login.instance().websession);
        m.put("did", tweetObject.did);
        m.put("roomid", roomId);
        m.put("aid", comment.aid);
        WebMgr.instance().request_RoomDiscu(m, new WebMgrCompletion()
		{
			public void parseJson(JSONObject json,int status)
			{
				int ok = 0;
				if (status == 0) {
					ok = json.optInt("status");
				}
				// On success the comment is removed from mData with remove(Object), the post's
				// comments field drops by one and is clamped at 0, and reducePinNumble lowers
				// applynum and its label separately.
				if (ok == 1) {
					mData.remove(comment);
					tweetObject.comments--;
					if (tweetObject.comments < 0)
						tweetObject.comments = 0;
					adapter.notifyDataSetChanged();
					reducePinNumble();
					dirty = true;
				} else {
					showMiddleToast(R.string.tweet_remove_comment_failed);
				}
			}

			public void done() {
			}
		});
	}
    
	/**
	 * 已读请求
	 */
	private void sendRequst()
	{
		// Read mark (readdis) for the post; the response and any failure are ignored, and the read
		// count in liuran is not changed here.
		HashMap<String,Object> m = new HashMap<String,Object>();
        m.put("type", "readdis");
        m.put("globalkey", Login.instance().globalkey);
        m.put("session", Login.instance().websession);
        m.put("did", tweetObject.did);
    	WebMgr.instance().request_RoomDiscu(m, new WebMgrCompletion()
		{
			public void parseJson(JSONObject json,int status)
			{
			}

			public void done() {
			}
		});
    }
    
	/**
	 * Decrements applynum with no floor; the label switches to the plain word once the count
	 * reaches 0 or below, so 1 becomes 0 and shows the word.
	 */
	private void reducePinNumble(){
		tweetObject.applynum--;
		if(tweetObject.applynum > 0){
			pingte.setText(""+tweetObject.applynum);
		}else{
			pingte.setText("评论");
		}
	}
	
	/**
	 * Sets the reply target: a Comment2 becomes a reply with its owner's name in the hint, and a
	 * Post is wrapped in a new Comment2 so sends go to the post. The target is stored in the
	 * input's tag for onClickSend and also passed to restoreLoad. Any other object type leaves the
	 * tag and hint unchanged and passes null.
	 */
	void prepareAddComment(final Object object, boolean requestFocus) {
		// The content field is reassigned to the input bar's EditText, so after this call it
		// refers to the input and not to the header text view.
		content = mEnterLayout.content;
		Comment2 commentObject = null;
		if (object instanceof Comment2) {
			commentObject = (Comment2) object;
			content.setHint("回复 " + commentObject.owner.name);
			content.setTag(object);
		} else if (object instanceof Post) {
			commentObject = new Comment2((Post)object);
			content.setHint("评论动态");
			content.setTag(commentObject);
		}
		
		mEnterLayout.restoreLoad(commentObject);
		if (requestFocus) {
			content.requestFocus();
			Global.popSoftkeyboard(this, content, true);
		}
	}
		
	/**
	 * Sends the input as a comment or reply. The guards run in order: the post must exist, then
	 * for type 0 the room must exist locally, then the trimmed text must be non-empty; only after
	 * all three does the progress bar show.
	 */
	OnClickListener onClickSend = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (tweetObject == null) {
				showButtomToast(R.string.tweet_load_failed);
				return;
			}
			if (type == 0) {
				if (MsgMgr.instance(E0_TweetDetailActivity.this).queryAChatRoom(roomId) == null) {
					showMiddleToast("你还不是该群里的成员，不能发布评论");
					return;
				}
			}
			
			String text = mEnterLayout.getContent().trim();
			if (text.length() == 0)
				return;
			
			showProgressBar(true);
			
			// The tag set by prepareAddComment supplies the post id, so a reply is still posted to
			// the post. It is marked only by an "@name " prefix when the target has an owner and a
			// positive aid: replying to a comment by X turns "hi" into "@X hi".
			Comment2 commentObject = (Comment2) mEnterLayout.content.getTag();
			long did = commentObject.did;
			
			// Emoji are converted with EmojiMapUtil first, so the "@name " prefix added next is
			// not passed through the conversion.
			text = EmojiMapUtil.unicode2emoji(text);
			Log.d("[ZOZO]", "commentObject.pid"+commentObject.aid+"commentObject.owner"+commentObject.owner);
			if (commentObject.owner != null && commentObject.aid > 0) {
				text = "@" + commentObject.owner.name + " " + text;
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", "applydis");
			map.put("globalkey", Login.instance().globalkey);
			map.put("session", Login.instance().websession);
			map.put("did", did);
			map.put("content", text);
			map.put("roomid", roomId);
			Log.d("[ZOZO]", "params"+map.keySet());
			WebMgr.instance().request_RoomDiscu(map, new WebMgrCompletion() {
				
				@Override
				public void parseJson(JSONObject json, int status) {
					showProgressBar(false);
					int ok = 0;
					if (status == 0) {
						ok = json.optInt("status");
						Log.d("[ZOZO]", "json"+json);
						if (ok == 1) {
							// On success the returned comment is parsed, added to the post with
							// addNewComment and put first in mData, the comment label is refreshed
							// from applynum, and the input is cleared. The tag is reset to a new
							// post target so the next send is a plain comment, not another reply.
							JSONObject data = json.optJSONObject("data");
							if (data != null) {
								Comment2 comment = new Comment2();
								comment.fromJson(data);
								Log.d("[ZOZO]", "comment"+comment.owner.globalkey+" avatar;"+comment.owner.avatar);
								if (tweetObject != null) {
									tweetObject.addNewComment(comment);
								}
								mData.add(0, comment);
								adapter.notifyDataSetChanged();
								if (tweetObject.applynum > 0) {
									pingte.setText(""+ tweetObject.applynum);
								} else {
									pingte.setText("评论");
								}
								
								mEnterLayout.clearContent();
								mEnterLayout.restoreDelete(comment);
								mEnterLayout.hideKeyboard();
								showMiddleToast(R.string.tweet_comment_ok);
								content.setHint("评论");
								content.setTag(new Comment2(tweetObject));
								dirty = true;
								return;
							}
						}
					}
					// Reached on any failure: a non-zero network status, a status field other than
					// 1, or a missing data object; the progress bar was already hidden above.
					showMiddleToast(R.string.tweet_comment_failed);
				}
				
				@Override
				public void done() {}
			});
		}
	};
	
	/**
	 * Mirrors onKeyDown: an open input panel is closed first; otherwise the result is set when
	 * dirty before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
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
	 * A comment whose owner key equals the login key opens a delete confirmation; anyone else's
	 * comment becomes the reply target and raises the keyboard.
	 */
	private void doCommentClicked(final Comment2 comment) {
		if (comment.owner.globalkey == Login.instance().globalkey) {
			showDialog(getString(R.string.tweet_tweet), getString(R.string.tweet_remove_comment_hint), new OnClickListener() {
				@Override
				public void onClick(View view) {
					deleteComment(comment);
					cancelAlertDialog();
				}
			});
		} else {
			prepareAddComment(comment, true);
		}
	}
	
	/**
	 * Loads the post's comments (applylist with lastid 0 and mode 1) into mData. isLoading rejects
	 * a second call while one is in flight and is cleared at the start of the callback on every
	 * outcome.
	 */
	private void refreshComments() {
		if (isLoading || tweetObject == null)
			return;
		isLoading = true;
		showProgressBar(true);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", "applylist");
		map.put("globalkey", Login.instance().globalkey);
		map.put("session", Login.instance().websession);
		map.put("roomid", roomId);
		map.put("lastid", 0);
		map.put("did", tweetObject.did);
		map.put("mode", 1);
		Log.d("[ZOZO]", "params=" + map.keySet());
		WebMgr.instance().request_roomdiscuz(map, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int status) {
				isLoading = false;
				showProgressBar(false);
				int ok = 0;
				if (status == 0) {
					ok = json.optInt("status");
					Log.d("[ZOZO]", "json=" + json);
					if (ok == 1) {
						JSONArray array = json.optJSONArray("data");
						Log.d("[ZOZO]", "new tweetObject count=" + (array != null ? array.length() : 0));
						// The list is replaced only for a non-empty array, so an empty or failed
						// response keeps the comments already shown; null entries in the array are
						// skipped.
						if (array != null && array.length() > 0) {
							mData.clear();
							JSONObject obj = null;
							for (int i = 0; i < array.length(); i++) {
								obj = array.optJSONObject(i);
								if (obj != null) {
									Comment2 comment = new Comment2();
									comment.fromJson(obj);
									mData.add(comment);
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			@Override
			public void done() {}
		});
	}
	
	/**
	 * Child views of a recycled comment row, kept as the row's tag so findViewById runs only when
	 * a row is first inflated.
	 */
	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
	}
	
	/**
	 * Shows mData as comment rows below the header; item ids are plain positions, so they shift
	 * when a comment is inserted at the top.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mData.size();
		}
		@Override
		public Object getItem(int i) {
			return mData.get(i);
		}
		@Override
		public long getItemId(int i) {
			return i;
		}
		// A recycled convertView brings its holder, so every text, visibility and listener below
		// is set again on each bind, or the row would keep the previous comment's data.
		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.comment_item, parent, false);
				holder = new ViewHolder();
				holder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.time = (TextView)convertView.findViewById(R.id.time);
				holder.content = (TextView)convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			final Comment2 comment = (Comment2) getItem(i);
			String path =  MsgMgr.instance(E0_TweetDetailActivity.this).getLocalAvatarPath(comment.owner.globalkey);
			String composed;
			//本地路径存在，则为本地用户信息头像，直接加载本地头像路径
			File file = new File(path);
			if (file.exists() && file.isFile())
			{
				composed = "file://"+path;
			}
			else //本地路径不存在，则为别人的头像，加载网络路径
			{
				// Unlike the header, the owner's avatar value is loaded as is, without
				// WebMgr.composeAvatarPath.
				composed = comment.owner.avatar;
			}
			
			ImageLoader.getInstance().displayImage(composed, holder.avatar, ImageLoadTool.optionsAvatar);
			holder.name.setText(comment.owner.name);
			
			String t = Global.dayToNow(comment.time * 1000L);
			holder.time.setText(t);
			t = comment.content.trim();
			if (t.length() > 0) {
				holder.content.setText(Global.changeHyperlinkColor(t));
				holder.content.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the row's layout space for an empty comment.
				holder.content.setVisibility(View.INVISIBLE);
			}
			holder.content.setOnClickListener(new OnClickListener() {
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
					Helper.gotoUserInfo(globalkey, E0_TweetDetailActivity.this,false);
				}
			});
			
			// Tapping the row or its text both lead to doCommentClicked; a long press on the text
			// opens the copy dialog.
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
	 * Toggles the like: cid 0 sends cid "1" (like), any other value sends "0" (unlike). Local
	 * state changes only after the server reports status 1, so a failed request leaves the count
	 * and icon unchanged and shows a toast.
	 */
	public void onLike(final Post tweetObj) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (tweetObj.cid == 0) {
			map.put("cid", "1");//点赞
		} else {
			map.put("cid", "0");//取消点赞
		}
		map.put("globalkey", Login.instance().globalkey);
		map.put("session", Login.instance().websession);
		map.put("did", tweetObj.did);
		map.put("type", "clicklike");
		map.put("roomid", roomId);
		
		Log.d("[ZOZO]", "params = " + map.keySet());
		WebMgr.instance().request_RoomDiscu(map, new WebMgrCompletion() {
			
			@Override
			public void parseJson(JSONObject json, int status) {
				int ok = 0;
				if (status == 0) {
					Log.d("[ZOZO]", "json = " + json);
					ok = json.optInt("status");
					if (ok == 1) {//请求成功
						dirty = true;
					} else {
						ok = 0;
					}
				} else {
					ok = 0;
				}
				
				// The branch reads tweetObj.cid, the value from before the toggle, and writes
				// tweetObject; the header calls onLike with tweetObject, so both refer to the same
				// post. Example: cid 0 and likenum 4 become cid 1 and likenum 5, shown as "5" in
				// red.
				if (ok != 0) {//请求成功
					if (tweetObj.cid == 0) {//之前未赞过，刚点赞成功
						tweetObject.cid = 1;
						tweetObject.likenum++;
					} else if(tweetObj.cid == 1){//取消点赞成功
						tweetObject.cid = 0;
						tweetObject.likenum--;
					}
				} else {
					showMiddleToast(R.string.tweet_like_failed);
				}

				//刷新数据
				if(tweetObject.likenum >0)
				{
					zannum.setText(""+ tweetObject.likenum);
				}else
				{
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
			public void done() {}
		});
	}
	
	/**
	 * Action sheet whose first entry pins the post with Stick and whose second deletes it without
	 * confirmation; the names passed set only the labels.
	 */
	public void onCreateActionBarMenu(final Post tweetObj, String... names) {
		ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(names);
		builder.setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				if (index == 0) {
					Stick(tweetObj);
				} else if (index == 1) {
					deleteTweet(tweetObj);
				}
			}
			
			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {}
		});
		builder.show();
	}
	
	public void onCreateActionBarMenu2(final Post tweetObj, String... names) {
		ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(names);
		builder.setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				// Index 0 deletes at once, without the confirmation dialog used by the header
				// button. The report passes the post's did and its author's key.
				if (index == 0) {
					deleteTweet(tweetObj);
				} else if (index == 1) {
					//举报动作
					Intent intent = new Intent(E0_TweetDetailActivity.this,ReportIllegalActivity.class);
					intent.putExtra("reporttype", 1);
					intent.putExtra("postid",tweetObj.did);
					intent.putExtra("globalkey", tweetObj.globalkey);
					startActivity(intent);
				}
			}
			
			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {}
		});
		builder.show();
	}
	/**
	 * Every button in this sheet opens the report screen, whatever its index, with reporttype 1,
	 * the post's did and its author's key.
	 */
	public void onCreateActionBarMenu3(final Post tweetObj, String... names) {
		ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(names);
		builder.setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                //举报
				Intent intent = new Intent(E0_TweetDetailActivity.this,ReportIllegalActivity.class);
				intent.putExtra("reporttype", 1);
				intent.putExtra("postid",tweetObj.did);
				intent.putExtra("globalkey", tweetObj.globalkey);
				startActivity(intent);

			}
			
			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {}
		});
		builder.show();
	}
	/**
	 * 动态置顶
	 */
	public void Stick(final Post tweetObj) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", "topdiscuz");
		map.put("globalkey", Login.instance().globalkey);
		map.put("session", Login.instance().websession);
		map.put("did", tweetObj.did);
		map.put("roomid", roomId);
		if(tweetObj.type == 0){
			map.put("mode", 1);
		}else{
			map.put("mode", 2);
		}

		Log.e("[ZOZO]", "PARAMD"+map.keySet());
		WebMgr.instance().request_RoomDiscu(map, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int status) {
				if (status == 0) {
					Log.e("[ZOZO]", "json"+json.toString());
					if (json.optInt("status") == 1) {
						dirty = true;
						return;
					}
				}
				showMiddleToast("置顶失败");
			}
			
			@Override
			public void done() {
			}
		});

	}

	/**
	 * Returns the input layout through the emoji fragment's interface.
	 */
	@Override
	public EnterLayout getEnterLayout() {
		return mEnterLayout;
	}
}
