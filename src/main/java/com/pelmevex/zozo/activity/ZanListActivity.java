/*
 * Shows either the viewer's like and comment notifications or the likers of one post, chosen by
 * whether the "globkey" extra is zero. Zero runs checkTweetZan, which appends the "apply" rows and
 * then the "click" rows. Non-zero runs sendRequstZanMen for post did through the zipped request.
 * Both fill dataSource and then attach the anonymous adapter. The adapter draws each row from
 * dataSource, prefers a cached local avatar file, builds the content text from zp and count, and
 * sends a row tap to a profile or a post screen chosen by type and mode.
 */
package com.pelmevex.zozo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.community.MessageTweetDetailActivity;
import com.pelmevex.zozo.activity.community.MessageTweetVideoDetailActivity;
import com.pelmevex.zozo.activity.community.SpacialActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点赞列表
 * 
 */
public class ZanListActivity extends Activity {

	ListView listView;
	LayoutInflater mInflater;
	private List<Post> dataSource = new ArrayList<Post>();
	/**
	 * Only zero versus non-zero matters here: it picks the request in onCreate and the content
	 * text in getView.
	 */
	private long zanOrPing = 0;

	private int did = 0;

	/**
	 * When this is 1, a row tap opens the user's profile instead of a post screen.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zan_list);
		zanOrPing = getIntent().getLongExtra("globkey", 0);

		did = getIntent().getIntExtra("did", 0);

		type = getIntent().getIntExtra("type", 0);

		// Must run before either request, because the callbacks use listView and getView uses
		// mInflater.
		initView();
		initTitleBar();

		if (zanOrPing == 0) {

			checkTweetZan();

		} else {
			sendRequstZanMen();
		}
	}

	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.title_back);
		titleBar.setLeftText("返回");
		titleBar.setLeftTextColor(Color.WHITE);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleBar.setTitle("消息");
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setDividerColor(Color.GRAY);
		titleBar.setActionTextColor(Color.WHITE);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		mInflater = LayoutInflater.from(this);
	}

	// ===========================================
	// Request APIs
	// ===========================================
	public void checkTweetZan() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "clicklist");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("mode", 2);
		HashMap<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("session");
		Log.e("[ZOZO]", "checkTweetZanparams----->tweet;" + logParams);
		WebMgr.instance().request_roomdiscuz(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int status) {
				if (status == 0 && json.optInt("status") == 1) {

					// The "apply" entries are added first and the "click" entries after them, so
					// the rows keep that grouping and order.
					JSONArray jsonArray = json.optJSONArray("apply");
					JSONArray jsonArray2 = json.optJSONArray("click");

					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.optJSONObject(i);
							if (jObject == null) {
								continue;
							}
							Post tweet = new Post();
							tweet.fromJson(jObject);
							dataSource.add(tweet);
						}
					}

					if (jsonArray2 != null) {
						for (int i = 0; i < jsonArray2.length(); i++) {
							JSONObject jObject = jsonArray2.optJSONObject(i);
							if (jObject == null) {
								continue;
							}
							Post tweet = new Post();
							tweet.fromJson(jObject);
							dataSource.add(tweet);
						}
					}

					// The adapter is attached only after dataSource is filled, so the ListView
					// reads the final count. Rows are appended, never cleared.
					listView.setAdapter(adapter);
				}
			}

			@Override
			public void done() {

			}

		});
	}

	private void sendRequstZanMen() {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "clickxqlist");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", did);

		HashMap<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("session");
		Log.e("[ZOZO]", "sendRequstZanMen请求详情params;" + logParams.toString());
		WebMgr.instance().request_RoomDiscuWithZip(params,
				new WebMgrCompletion() {
					@Override
					public void parseJson(JSONObject json, int status) {
						// status 0 means the transport call succeeded, and the body's own "status"
						// must also be 1 before rows are read.
						if (status == 0) {
							Log.e("[ZOZO]", "sendRequstZanMen请求详情json----->tweet;"
									+ json);
							if (json.optInt("status") == 1) {

								JSONArray jsonArray = json.optJSONArray("data");

								// A missing or empty array leaves the adapter unattached, so the
								// list stays blank.
								if (jsonArray != null && jsonArray.length() > 0) {

									if (jsonArray != null) {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jObject = jsonArray
													.optJSONObject(i);
											if (jObject == null) {
												continue;
											}
											Post tweet = new Post();
											tweet.fromJson(jObject);
											dataSource.add(tweet);
										}
									}

									listView.setAdapter(adapter);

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
	 * Holds the child views of one inflated row so that recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		TextView name;
		TextView content;
		ImageView avatar;
		TextView job;
		TextView title;
		TextView time;
	}

	/**
	 * Reads dataSource directly, and item ids are simply positions.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return dataSource.size();
		}

		@Override
		public Object getItem(int position) {
			return dataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered. Otherwise the holder
			// comes back from the tag.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.zan_item, parent, false);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);

				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.job = (TextView) convertView.findViewById(R.id.job);

				holder.title = (TextView) convertView.findViewById(R.id.title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Post post = dataSource.get(position);
			// 加载头像
			String localPath = MsgMgr.instance(ZanListActivity.this)
					.getLocalAvatarPath(post.globalkey);
			String uri = null;
			File avatarFile = new File(localPath);
			if (avatarFile.exists() && avatarFile.isFile()) {
				uri = "file://" + localPath;
			} else {
				uri = WebMgr.composeAvatarPath(post.avatar);
			}
			
			Log.e("[ZOZO]", "lalllauri"+ uri);
			
			ImageLoader.getInstance().displayImage(uri, holder.avatar,
					ImageLoadTool.optionsAvatar);

			// The name and company are joined with a hyphen.
			holder.name.setText(post.name + "-" + post.company);

			holder.job.setText(post.job);

			holder.title.setText(post.title);

			if (zanOrPing == 0) {
				holder.content.setVisibility(View.VISIBLE);

				// zp 1 is shown as a like and any other value as a comment. A count above 1 adds
				// the total, so a count of 3 gives the name plus "and 3 people" wording, while 1
				// or less names a single person.
				if (post.zp == 1) {// 点赞
					if (post.count > 1) {
						holder.content.setText(post.name + "等" + post.count
								+ "人赞过你");
					} else {
						holder.content.setText(post.name + "赞了你");
					}

				} else {// 评论
					if (post.count > 1) {
						holder.content.setText(post.name + "等" + post.count
								+ "人评论你");
					} else {
						holder.content.setText(post.name + "评论了你");
					}
				}

			} else {
				// On the likers list the content line is hidden, although its text is still set.
				holder.content.setVisibility(View.GONE);
				holder.content.setText(post.name + "赞了你");
			}

			// post.time is in seconds. The 1000L literal makes the product long, so large second
			// counts do not overflow int on the way to milliseconds.
			holder.time.setText(Global.dayToNow(post.time * 1000L));

			final long globalkey = post.globalkey;

			// Listeners are set again on every bind so that a recycled row acts on its current
			// post, not the one it first showed.
			holder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Helper.gotoUserInfo(globalkey, ZanListActivity.this, false);
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// When type is not 1, the screen depends on post.mode: 1 opens the column
					// screen with the first picture, 2 opens the video detail, and any other value
					// opens the text detail. The last two both get type 1.
					if (type == 1) {

						Helper.gotoUserInfo(globalkey, ZanListActivity.this,
								false);
					} else {

						Log.e("[ZOZO]", "DIAJILE");
						if (post.mode == 1) {
							
							// Expects post.pics to be non-null; when it is empty, the fixed
							// fallback image is passed on.
							String pic="http://www.img-host.example/img/jn180.png";
							ArrayList<String> array=post.pics;
							if(array.size()>0){
								pic=array.get(0);
							}
							Intent intent = new Intent(ZanListActivity.this, SpacialActivity.class);
							intent.putExtra("globkey", post.globalkey);
							intent.putExtra("did", post.did);
							intent.putExtra("title",post.title);
							intent.putExtra("pic",pic);
							intent.putExtra("content", post.content);
							startActivity(intent);						

						} else if (post.mode == 2) {
							Intent intent = new Intent(ZanListActivity.this,
									MessageTweetVideoDetailActivity.class);
							intent.putExtra("did", post.did);
							intent.putExtra("type", 1);
							startActivity(intent);
						} else {
							Intent intent = new Intent(ZanListActivity.this,
									MessageTweetDetailActivity.class);
							
							intent.putExtra("type", 1);
							intent.putExtra("did", post.did);
							startActivity(intent);

						}
					}
				}
			});
			return convertView;
		}
	};
}
