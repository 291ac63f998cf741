/*
 * Shows one user's posts in a pull-to-refresh list and handles the actions the list raises on each
 * post. onCreate reads the user's globalkey and name from the intent, looks up the views and calls
 * sendRequest. sendRequest fetches a page of posts, fills dataSource and hands it to
 * L0_TweetAdapter, which reports taps, likes, deletes and red-bag taps back through the listener
 * methods. Paging state is shared across these methods: isLoading blocks overlapping fetches,
 * willLoadMore chooses between replacing and appending, and lastid with bCanLoadMore carry the
 * cursor from one page to the next. Red-bag posts lead to an answer or direct claim request, and a
 * successful claim shows a dialog and reloads the list.
 */
package com.pelmevex.zozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.community.L2_TweetDetailActivity;
import com.pelmevex.zozo.activity.community.L2_TweetVideoDetailActivity;
import com.pelmevex.zozo.activity.community.SpacialActivity;
import com.pelmevex.zozo.activity.community.TweetPlaceDetailActivity;
import com.pelmevex.zozo.adapter.L0_TweetAdapter;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.event.SetEvent;
import com.pelmevex.zozo.interf.PostListListener;
import com.pelmevex.zozo.interf.SendRooomTweetListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Redbag;
import com.pelmevex.zozo.model.RoomDynamic;
import com.pelmevex.zozo.support.FootUpdate;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the adapter's post listener, the swipe layout's refresh listener, the footer's
 * load-more target and the send-tweet listener, so every one of these actions comes back into this
 * single instance and its shared paging fields.
 */
public class MyTweetActivity extends BaseActivity implements
        PostListListener, SwipeRefreshLayout.OnRefreshListener, FootUpdate.LoadMore,SendRooomTweetListener{

    /**
     * Request code used to start every detail screen opened from a post. A RESULT_OK reply reloads
     * the feed from the first page.
     */
    public static final int RESULT_EDIT_TWEET = 1006;
    /**
     * onActivityResult handles this code the same way as RESULT_EDIT_TWEET.
     */
    public static final int RESULT_SEND = 1005;
    public static final int RESULT_EDIT_ADDITION = 1007;

    private static final String TAG = "MyTweetActivity";

    /**
     * Built in onCreate over dataSource and reset to that same list after each change, so it must
     * exist before any response handler runs.
     */
    private L0_TweetAdapter adapter;
    private ListView listView;
    private View blankLayout;
    private  TChatRoom room;
    /**
     * Set by sendRequest and cleared only in that request's parseJson. sendRequest, loadMore and
     * onRefresh all return at once while it is true, so at most one fetch is in flight.
     */
    boolean isLoading = false;
    /**
     * Posts in display order. A refresh replaces the contents, a load-more appends to them, and
     * red-bag marking and deletion change them in place.
     */
    private List<Post> dataSource = new ArrayList<>();
    protected ArrayList<RoomDynamic> mData = new ArrayList<RoomDynamic>();
    private String name;
    private View parentView;
    /**
     * Read by sendRequest both when it builds the request and when it handles the reply. False
     * asks for the first page with lastid 0 and replaces the list; true sends lastid and appends.
     * It stays true after a load-more until onRefresh sets it back to false.
     */
    boolean willLoadMore = false;
    /**
     * Trimmed answer typed into the red-bag dialog. confirmPassword sets it before it calls
     * robRedBag, which sends this field as the answer, so that order has to hold.
     */
    String get_guessPwd;
    /**
     * Paging cursor: the did of the last post after the most recent full page.
     */
    private long lastid = 0;
    /**
     * Set only when the latest non-empty page held at least 20 posts. An empty page or a short
     * page clears it, and loadMore does nothing while it is false.
     */
    boolean bCanLoadMore = false;
    private  View actions_layout;
    private ImageView avatar;
    private TextView messager;
    private LinearLayout messagerli;
    private long roomid;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Retry handler that reloads from the first page, going through onRefresh's busy check.
     */
    View.OnClickListener onClickRetry = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRefresh();
        }
    };

    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean isRefreshing) {
        swipeRefreshLayout.setRefreshing(isRefreshing);
    }

    /**
     * Needs init to have found swipeRefreshLayout first; this method and the helpers around it,
     * except disableRefreshing, dereference the field without a check.
     */
    protected final void initRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(this);
        // R.color.green is the colour of the refresh spinner.
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    /**
     * This is the one swipe helper that tolerates a layout that was not found.
     */
    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }
    /**
     * Key of the user whose posts are shown. It is read from the globalkey intent extra, defaults
     * to 0 when the extra is absent, and is sent as friendgk.
     */
    private long globalkey;
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mytweet_activity);

        globalkey=getIntent().getLongExtra("globalkey",0);
        // May be null when the intent has no name extra; it becomes the title text.
        name=getIntent().getStringExtra("name");
        init();
        initViews();
        initRefreshLayout();
        adapter = new L0_TweetAdapter(this, this, this.dataSource);
        listView.setAdapter(adapter);
        sendRequest();
    }

    private void initViews() {
        initTitleBar();
    }

    /**
     * Finds the views and wires the message strip. swipeRefreshLayout is looked up last, so
     * nothing earlier in this method may use it.
     */
    private void init() {
        listView = (ListView) findViewById(R.id.listView);
        blankLayout = findViewById(R.id.layout_no_data);
        actions_layout=findViewById(R.id.actions_layout);
        avatar=(ImageView)findViewById(R.id.avatar);
        messager=(TextView)findViewById(R.id.messge);
        messagerli=(LinearLayout)findViewById(R.id.messageli);
        // Tapping the message strip opens ZanListActivity, hides the strip and posts
        // SetEvent.CHECK_GONE on the default EventBus for any subscriber.
        messagerli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MyTweetActivity.this,ZanListActivity.class);
                startActivity(intent);
                messagerli.setVisibility(View.GONE);
                EventBus.getDefault().post(SetEvent.CHECK_GONE);
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
    }

    /**
     * The back control finishes the activity, and the title shows the name read in onCreate.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(name);
        titleBar.setTitleColor(Color.WHITE);
    }

    /**
     * Shows the no-data view exactly when dataSource is empty. It is called only after a
     * successful feed reply, so it reflects the list as it stands after that reply.
     */
    private void setBlankLayout() {
        if (blankLayout != null) {
            if (dataSource.size() == 0) {
                blankLayout.setVisibility(View.VISIBLE);
            } else {
                blankLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("[ZOZO]", "L0_TweetActivity onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("[ZOZO]", "L0_TweetActivity onDestroy");
    }

    @Override
    public void onPostClicked(Post post) {

        // Fallback picture passed to SpacialActivity when a mode 1 post has no pictures.
        String uri = "http://www.sample-host.example/img/jn180.png";
        Log.e("[ZOZO]", "mode" + post.mode + "uri" + post.pics);
        if (post.mode == 1) {
            ArrayList pic = post.pics;
            // Only the first entry is used, and it is cast to String.
            if (pic.size() > 0) {
                uri = (String) pic.get(0);
            }


            Intent intent = new Intent(this, SpacialActivity.class);
            intent.putExtra("globkey", post.globalkey);
            intent.putExtra("did", post.did);
            intent.putExtra("pic", uri);
            intent.putExtra("title", post.title);
            intent.putExtra("content", post.content);
            startActivityForResult(intent, RESULT_EDIT_TWEET);
        } else if (post.mode == 2) {
            // A mode 2 post with zero or one picture does nothing when tapped.
            if (post.pics.size() > 1) {
                Intent intent = new Intent(this, L2_TweetVideoDetailActivity.class);
                intent.putExtra("tweetObject", post);
                intent.putExtra("roomId", roomid);
                intent.putExtra("type", 1);
                intent.putExtra("pingtai", 1);
                startActivityForResult(intent, RESULT_EDIT_TWEET);
            }
        } else if (post.mode == 4) {

            Intent intent = new Intent(this, TweetPlaceDetailActivity.class);
            intent.putExtra("tweetObject", post);
            intent.putExtra("roomId", roomid);
            intent.putExtra("type", 1);
            intent.putExtra("pingtai", 1);
            startActivityForResult(intent, RESULT_EDIT_TWEET);
            Log.e("[ZOZO]","startActivityForResult onPostClicked=" + RESULT_EDIT_TWEET);
        } else {
            Intent intent = new Intent(this, L2_TweetDetailActivity.class);
            intent.putExtra("tweetObject", post);
            intent.putExtra("roomId", roomid);
            intent.putExtra("type", 1);
            intent.putExtra("pingtai", 1);
            startActivityForResult(intent, RESULT_EDIT_TWEET);
            Log.d("[ZOZO]","startActivityForResult onPostClicked=" +  RESULT_EDIT_TWEET);
        }
    }

    @Override
    public void onUserClicked(long gk) {
        Helper.gotoUserInfo(gk, this, false);
    }

    @Override
    public void onComment(Post post) {
        Intent intent = new Intent(this, L2_TweetDetailActivity.class);
        intent.putExtra("tweetObject", post);
        intent.putExtra("roomId", roomid);
        intent.putExtra("type", 1);
        startActivityForResult(intent, RESULT_EDIT_TWEET);
    }

    @Override
    public void onLike(final Post post, final int position) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (post.cid == 0) {
            params.put("cid", "1");
        } else {
            params.put("cid", "0");
        }
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("did", post.did);
        params.put("type", "clicklike");
        params.put("roomid", roomid);
        Log.d("[ZOZO]", "params = " + params);
        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
            // Stays false when error is non-zero, so a failed request shows the same toast as a
            // like the server rejected.
            boolean succ=false;
            @Override
            public void parseJson(JSONObject json, int error) {
                if (error == 0) {
                    Log.d("[ZOZO]", "json = " + json);
                    int status = json.optInt("status");
                    succ = (status == 1);
                }

                if (succ) {
                    // p is the same object as post, so the cid change and the likenum change both
                    // land on the list entry the adapter shows.
                    Post p = post;
                    if (post.cid == 0) {
                        p.cid = 1;
                        post.likenum += 1;
                    } else if (post.cid == 1) {
                        p.cid = 0;
                        post.likenum -= 1;
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showMiddleToast(R.string.tweet_like_failed);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void done() {
            }
        });

    }

    @Override
    public void onDelete(final Post tweet, int position) {
        showDialog(getString(R.string.dlg_title_hint), getString(R.string.tweet_remove_hint), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelAlertDialog();
                deleteTweet(tweet);
            }
        }, null, getString(R.string.txt_common_del), getString(R.string.btn_dialog_cancel));
    }

    @Override
    public void onPullloadMore() {
        loadMore();
    }

    /**
     * Fetches one page of the shown user's posts with mode 3 and friendgk set to globalkey. The
     * early return keeps a second request from starting while willLoadMore and lastid are still in
     * use by the first.
     */
    private void sendRequest() {
        if (isLoading) return;

        isLoading = true;
        // The full progress bar appears only when nothing is on screen; otherwise the list stays
        // visible during the load.
        if(dataSource.size() <= 0) {
            showProgressBar(true);
        }

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("type", "fetchtweetsnew");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("mode", 3);
        params.put("friendgk", globalkey);
        // A refresh always asks from lastid 0, and a load-more passes the cursor saved from the
        // previous full page.
        if(willLoadMore) {
            params.put("lastid", lastid);
        } else {
            params.put("lastid", 0);
        }

        Log.d("[ZOZO]", "params----->" + params);
        WebMgr.instance().request_roomdiscuz(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                // The flags and spinners are cleared before the error check, so a failed request
                // also allows the next refresh or load-more.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                showProgressBar(false);
                // A non-zero error, or a status other than 1, leaves the list, the cursor and
                // bCanLoadMore unchanged.
                if (error == 0) {
                    int status = json.optInt("status");
                    if (status == 1) {
                        JSONArray jUserTalks = json.optJSONArray("data");
                        json.optJSONArray("apply");
                        JSONArray redbag = json.optJSONArray("redbag");

                        // An empty or missing data array leaves dataSource as it is, even on a
                        // refresh, and only turns load-more off.
                        if (jUserTalks != null && jUserTalks.length() > 0) {
                            // The list is cleared only once new posts are in hand, so a refresh
                            // keeps the old posts on screen until their replacements arrive.
                            if (!willLoadMore) {
                                dataSource.clear();
                            }

                            if (jUserTalks != null) {
                                for (int i = 0; i < jUserTalks.length(); i++) {
                                    JSONObject jPost = jUserTalks.optJSONObject(i);
                                    // Entries that are not JSON objects are skipped, so the list
                                    // can end up shorter than the array.
                                    if (jPost != null) {
                                        Post post = new Post();
                                        post.fromJson(jPost);
                                        dataSource.add(post);
                                        Log.e(TAG, "动态图片" + post.pics.toString());
                                    }
                                }
                            }
                            // a full page means more may follow
                            if (jUserTalks.length() >= 20) {
                                // Example: a first page of 20 posts whose last did is 980 sets
                                // lastid to 980 and enables load-more. A following page of 7 posts
                                // is appended and turns load-more off.
                                lastid = dataSource.get(dataSource.size() - 1).did;
                                bCanLoadMore = true;
                            } else {
                                bCanLoadMore = false;
                            }
                        }
                        else {
                            bCanLoadMore = false;
                        }
                        // The adapter is reset before the blank view is updated, so setBlankLayout
                        // sees the same list the adapter shows.
                        adapter.resetData(dataSource);
                        adapter.notifyDataSetChanged();
                        setBlankLayout();
                        // Each red bag is matched to a loaded post whose did equals the bag's oid.
                        // The first match is switched to mode 5 and given the bag, and a bag with
                        // no matching post is ignored. This runs after notifyDataSetChanged above,
                        // so it changes post objects the adapter already holds.
                        if (redbag != null && redbag.length() > 0) {
                            for (int i = 0; i < redbag.length(); i++) {
                                JSONObject post = redbag.optJSONObject(i);
                                if (post != null) {
                                    Redbag red = new Redbag();
                                    red.fromJson(post);
                                    for (Post pt : dataSource) {
                                        if (pt.did == red.oid) {
                                            pt.mode=5;
                                            pt.redbag=red;
                                            break;
                                        }
                                    }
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
    public void onRedBagClicked(final Post post, int position) {

        // Expected answer stored on the bag. confirmPassword compares it locally for every type
        // except 4.
        final String pwd_from_bag = post.redbag.extext2;
        final int bg_id = post.redbag.bagid;

        // moneyleft must be numeric text. Float.parseFloat throws NumberFormatException on text it
        // cannot parse and NullPointerException on null.
        float bagMoneyLeft = Float.parseFloat(post.redbag.moneyleft);
        long alreadyBagged = post.redbag.globalkey;
        if (Login.instance().globalkey == alreadyBagged) {
            Intent intent = new Intent(this, SelfShowRedBagInfo.class);
            Bundle bundle = new Bundle();
            // The bag id and the paging cursor go into the bundle as strings.
            bundle.putString("bagidKey", bg_id + "");
            bundle.putString("lastidKey", lastid + "");
            bundle.putString("bagMoneyKey", post.redbag.money);
            intent.putExtras(bundle);
            Log.e(TAG, "点击红包后：bg_id：" + bg_id + "lastid：" + lastid);
            startActivity(intent);
        } else {
            if (bagMoneyLeft > 0) {//红包有剩余就弹抢的dialog，没有就直接弹抢过了的dialog

                if (post.redbag.type == 2) {//类型2不需要口令，直接领取
                    showRobCommonDialog(bg_id,  post);
                } else {
                    View view = LayoutInflater.from(MyTweetActivity.this).inflate(R.layout.dialog_rob_redbag_pwd, null);
                    final Dialog redbag_Dialog = new Dialog(MyTweetActivity.this);
                    ((TextView) (view.findViewById(R.id.dl_tv_nickname))).setText(post.name);
                    ((TextView) (view.findViewById(R.id.dl_tv_hint))).setText(post.redbag.extext);
                    redbag_Dialog.setContentView(view);
                    redbag_Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//去掉白色边框
                    final TextView close_redbag_dialog = (TextView) view.findViewById(R.id.dl_close);
                    TextView confirm_password = (TextView) view.findViewById(R.id.button_answered_confirm);
                    final ImageView robbed_dl_iv_avatar = (ImageView) view.findViewById(R.id.dl_iv_avatar);
                    // Uses the cached avatar file when it exists as a regular file; otherwise it
                    // builds the server path from post.avatar. Each red-bag dialog in this class
                    // repeats the same lookup.
                    String picfile = MsgMgr.instance(MyTweetActivity.this).getLocalAvatarPath(post.globalkey);
                    File file = new File(picfile);
                    String avatar_url_dl;
                    if (file.exists() && file.isFile()) {
                        avatar_url_dl = "file://" + picfile;
                    } else {
                        avatar_url_dl = WebMgr.composeAvatarPath(post.avatar);
                    }
                    Log.e(TAG, "头像的路径*****头像的路径" + avatar_url_dl);
                    ImageLoader.getInstance().displayImage(avatar_url_dl, robbed_dl_iv_avatar, ImageLoadTool.optionsAvatar);
                    final EditText rob_dl_input = (EditText) view.findViewById(R.id.dl_et_inputpwd_guess);
                    close_redbag_dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            redbag_Dialog.dismiss();
                        }
                    });
                    confirm_password.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e(TAG, "确定按钮被点击了setOnClickListener的onClick方法执行了");
                            confirmPassword();
                        }

                        // For type 4 bags any non-empty answer is sent, and checking is left to
                        // the server. For other types the trimmed input must equal pwd_from_bag
                        // exactly before any request goes out, so a wrong guess only shows a
                        // toast. Example: a stored "abc" accepts " abc " and rejects "ABC".
                        private void confirmPassword() {
                            Log.e(TAG, "get_guessPwd判断了confirmPassword是：" + R.id.button_answered_confirm);

                            get_guessPwd = rob_dl_input.getText().toString().trim();
                            if (post.redbag.type == 4) {
                                if (get_guessPwd.length() > 0) {
                                    redbag_Dialog.dismiss();
                                    robRedBag(pwd_from_bag, bg_id, post);
                                } else {
                                    Toast.makeText(MyTweetActivity.this, "请回答问题", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                if (get_guessPwd.equals(pwd_from_bag)) {
                                    Log.e(TAG, "dialog中拿到输入的密码get_guessPwd");
                                    Log.e(TAG, "条目拿到的红包密码pwd_from_bg");
                                    redbag_Dialog.dismiss();
                                    robRedBag(pwd_from_bag, bg_id, post);
                                } else {
                                    Toast.makeText(MyTweetActivity.this, "密码不正确", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    Context context = redbag_Dialog.getContext();
                    // getIdentifier returns 0 when the platform has no titleDivider, findViewById
                    // then finds nothing, and the null check skips the recolouring.
                    int divierId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divier = redbag_Dialog.findViewById(divierId);
                    if (divier != null) {
                        divier.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // The window size is applied after show(). On a 1080 by 1920 screen the
                    // factors below give a dialog of 810 by 960 pixels.
                    redbag_Dialog.show();
                    DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕密度信息
                    int widthPixels = d.widthPixels; // 宽度
                    int heightPixels = d.heightPixels; // 高度
                    WindowManager.LayoutParams p = redbag_Dialog.getWindow().getAttributes();  //获取对话框当前的参数值
                    p.width = (int) (widthPixels * 0.75); // 宽度设置为屏幕的0.75
                    p.height = (int) (heightPixels * 0.5); // 高度设置为屏幕的0.5
                    // With outside touches ignored, the close button or the back key are the ways
                    // out.
                    redbag_Dialog.setCanceledOnTouchOutside(false);
                    redbag_Dialog.getWindow().setAttributes(p);

                }
            } else {
                showRobbedOverDialog(post, position);
            }
        }
    }

    /**
     * Sends the claim with get_guessPwd as the answer, not the pwd_from_bg argument, so that field
     * must already hold the typed text. On status 1 it shows the amount from data. Statuses 1121
     * to 1126 each have their own toast, any other status gets a general one, and a non-zero error
     * gets a request-failure toast.
     */
    private void robRedBag(String pwd_from_bg, int bg_id, Post post) {

        Log.e(TAG, "抢红包密码正确，继续弹出抢成功的dialog了");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "getredbag");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("bagid", bg_id);
        params.put("answer", get_guessPwd);
        Log.e(TAG, "params=======" + params.keySet());
        WebMgr.instance().request_Redbag(params, new WebMgrCompletion() {

            @Override
            public void parseJson(JSONObject json, int error) {
                Log.e(TAG, "parseJson*****parseJson****parseJson中的error" + error);
                Log.e(TAG, "请求红包返回的json" + json.toString());
                if (error == 0) {
                    int status = json.optInt("status");
                    Log.e(TAG, "parseJson*****parseJson****parseJson中的status" + status);
                    if (status == 1) {//status=1,说明是第一次领取
                        //弹出领取成功的dialog
                        View view = LayoutInflater.from(MyTweetActivity.this).inflate(R.layout.dialog_rob_over_or_not, null);
                        final Dialog robSuccess_Dialog = new Dialog(MyTweetActivity.this);
                        LinearLayout ll_success = (LinearLayout) (view.findViewById(R.id.dl_ll_robbed));
                        ll_success.setVisibility(View.VISIBLE);
                        TextView tv_robbed_howmuch = (TextView) (view.findViewById(R.id.tv_robbed_howmuch));
                        String moneyGet = json.optString("data");//领取的钱数
                        Log.e(TAG, "密码红包抢了多少钱" + moneyGet);
                        tv_robbed_howmuch.setText(moneyGet);
                        TextView restore_to = (TextView) (view.findViewById(R.id.restore_to_count));
                        restore_to.setVisibility(View.VISIBLE);
                        TextView tv_redbag_over = (TextView) (view.findViewById(R.id.dl_tv_redbag_over));
                        tv_redbag_over.setVisibility(View.GONE);
                        robSuccess_Dialog.setContentView(view);
                        // onRefresh starts a reload from the first page while the dialog is still
                        // being built, and the reset below reuses the current list; the new posts
                        // arrive when that request's parseJson runs. If a fetch is already
                        // running, onRefresh returns and nothing is reloaded.
                        onRefresh();
                        adapter.resetData(dataSource);
                        adapter.notifyDataSetChanged();
                        robSuccess_Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//去掉白色边框
                        final TextView close_redbag_dialog = (TextView) view.findViewById(R.id.dl_close_another);
                        final ImageView iv_avatar_outerlay = (ImageView) view.findViewById(R.id.civ_avatar);
                        TextView tv_show_redbag_nick = (TextView) (view.findViewById(R.id.tv_show_redbag_sb));
                        tv_show_redbag_nick.setText(post.name + "的红包");
                        String picfile = MsgMgr.instance(MyTweetActivity.this).getLocalAvatarPath(post.globalkey);
                        File file = new File(picfile);
                        String avatar_url;
                        if (file.exists() && file.isFile()) {
                            avatar_url = "file://" + picfile;
                        } else {
                            avatar_url = WebMgr.composeAvatarPath(post.avatar);
                        }
                        ImageLoader.getInstance().displayImage(avatar_url, iv_avatar_outerlay, ImageLoadTool.optionsAvatar);

                        close_redbag_dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {//关闭抢成功的dialog
                                robSuccess_Dialog.dismiss();
                            }
                        });
                        Context context = robSuccess_Dialog.getContext();
                        int divierId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                        View divier = robSuccess_Dialog.findViewById(divierId);
                        if (divier != null) {
                            divier.setBackgroundColor(Color.TRANSPARENT);
                        }
                        robSuccess_Dialog.show();
                        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕密度信息
                        int widthPixels = d.widthPixels; // 宽度
                        int heightPixels = d.heightPixels; // 高度
                        WindowManager.LayoutParams p = robSuccess_Dialog.getWindow().getAttributes();  //获取对话框当前的参数值
                        p.width = (int) (widthPixels * 0.75); // 宽度设置为屏幕的0.75
                        p.height = (int) (heightPixels * 0.8); // 高度设置为屏幕的0.8

                        robSuccess_Dialog.setCanceledOnTouchOutside(false);
                        robSuccess_Dialog.getWindow().setAttributes(p);
                        // The adapter is notified once more after the dialog is sized.
                        adapter.notifyDataSetChanged();


                    } else if (status == 1121) {
                        Toast.makeText(MyTweetActivity.this, "红包不存在...", Toast.LENGTH_SHORT).show();

                    } else if (status == 1122) {
                        Toast.makeText(MyTweetActivity.this, "红包以领完...", Toast.LENGTH_SHORT).show();

                    } else if (status == 1123) {
                        Toast.makeText(MyTweetActivity.this, "红包以领过不能重复...", Toast.LENGTH_SHORT).show();

                    } else if (status == 1124) {
                        Toast.makeText(MyTweetActivity.this, "自己发的红包不能领...", Toast.LENGTH_SHORT).show();

                    } else if (status == 1125) {
                        Toast.makeText(MyTweetActivity.this, "红包过期...", Toast.LENGTH_SHORT).show();

                    } else if (status == 1126) {
                        Toast.makeText(MyTweetActivity.this, "密码错误,请再试一次...", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(MyTweetActivity.this, "领红包错误,请报告联系示例平台官方", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MyTweetActivity.this, "红包请求错误,请联系示例平台官方", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void done() {

            }
        });
    }

    /**
     * Builds a dialog for a bag with nothing left and makes no request. Unlike the claim dialogs,
     * it reads the divider id and screen size from the activity's resources instead of the
     * dialog's context.
     */
    private void showRobbedOverDialog(Post post, int position) {
        View view = LayoutInflater.from(MyTweetActivity.this).inflate(R.layout.dialog_redbag_robbed_over, null);
        final Dialog other_Dialog = new Dialog(MyTweetActivity.this);
        other_Dialog.setContentView(view);
        other_Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//去掉白色边框
        final TextView close_redbag_dialog = (TextView) view.findViewById(R.id.dl_close_another_over);
        TextView tv_redbag_over = (TextView) (view.findViewById(R.id.dl_tv_redbag_over_really));
        tv_redbag_over.setVisibility(View.VISIBLE);
        final ImageView iv_avatar_outerlay = (ImageView) view.findViewById(R.id.civ_avatar);
        TextView tv_show_redbag_nick = (TextView) (view.findViewById(R.id.tv_show_redbag_sb_over));
        tv_show_redbag_nick.setText(post.name + "的红包");
        String picfile = MsgMgr.instance(MyTweetActivity.this).getLocalAvatarPath(post.globalkey);
        File file = new File(picfile);
        String avatar_url;
        if (file.exists() && file.isFile()) {
            avatar_url = "file://" + picfile;
        } else {
            avatar_url = WebMgr.composeAvatarPath(post.avatar);
        }
        ImageLoader.getInstance().displayImage(avatar_url, iv_avatar_outerlay, ImageLoadTool.optionsAvatar);

        close_redbag_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                other_Dialog.dismiss();
            }
        });
        int divierId = getResources().getIdentifier("android:id/titleDivider", null, null);
        View divier = other_Dialog.findViewById(divierId);
        if (divier != null) {
            divier.setBackgroundColor(Color.TRANSPARENT);
        }
        other_Dialog.show();
        DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕密度信息
        int widthPixels = d.widthPixels; // 宽度
        int heightPixels = d.heightPixels; // 高度
        WindowManager.LayoutParams p = other_Dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (widthPixels * 0.75); // 宽度设置为屏幕的0.75
        // On a 1080 by 1920 screen this gives 810 by 1536 pixels.
        p.height = (int) (heightPixels * 0.8); // 高度设置为屏幕的0.8

        other_Dialog.setCanceledOnTouchOutside(false);
        other_Dialog.getWindow().setAttributes(p);

    }

    /**
     * Claims a type 2 bag directly. The reply handling matches robRedBag, except that here the
     * refresh and adapter reset run after the success dialog is shown.
     */
    private void showRobCommonDialog(int bg_id, Post post) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "getredbag");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("bagid", bg_id);
        // Type 2 bags need no answer, so an empty string is sent instead of get_guessPwd.
        params.put("answer", "");
        Log.e(TAG, "params=======抢普通红包的参数" + params);
        WebMgr.instance().request_Redbag(params, new WebMgrCompletion() {

            @Override
            public void parseJson(JSONObject json, int error) {
                Log.e(TAG, "parseJson*****parseJson****parseJson中的error" + error);
                if (error == 0) {
                    int status = json.optInt("status");
                    Log.e(TAG, "parseJson*****parseJson****parseJson中的status" + status);
                    if (status == 1) {//status=1,说明是第一次领取
                        //弹出领取成功的dialog
                        View view = LayoutInflater.from(MyTweetActivity.this).inflate(R.layout.dialog_rob_over_or_not, null);
                        final Dialog robSuccess_Dialog = new Dialog(MyTweetActivity.this);
                        LinearLayout ll_success = (LinearLayout) (view.findViewById(R.id.dl_ll_robbed));
                        ll_success.setVisibility(View.VISIBLE);
                        TextView tv_robbed_howmuch = (TextView) (view.findViewById(R.id.tv_robbed_howmuch));
                        String moneyGet = json.optString("data");//领取的钱数
                        Log.e(TAG, "密码红包抢了多少钱" + moneyGet);
                        tv_robbed_howmuch.setText(moneyGet);
                        TextView restore_to = (TextView) (view.findViewById(R.id.restore_to_count));
                        restore_to.setVisibility(View.VISIBLE);
                        TextView tv_redbag_over = (TextView) (view.findViewById(R.id.dl_tv_redbag_over));
                        tv_redbag_over.setVisibility(View.GONE);
                        robSuccess_Dialog.setContentView(view);
                        robSuccess_Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//去掉白色边框
                        final TextView close_redbag_dialog = (TextView) view.findViewById(R.id.dl_close_another);
                        final ImageView iv_avatar_outerlay = (ImageView) view.findViewById(R.id.civ_avatar);
                        TextView tv_show_redbag_nick = (TextView) (view.findViewById(R.id.tv_show_redbag_sb));
                        tv_show_redbag_nick.setText(post.name + "的红包");
                        String picfile = MsgMgr.instance(MyTweetActivity.this).getLocalAvatarPath(post.globalkey);
                        File file = new File(picfile);
                        String avatar_url;
                        if (file.exists() && file.isFile()) {
                            avatar_url = "file://" + picfile;
                        } else {
                            avatar_url = WebMgr.composeAvatarPath(post.avatar);
                        }
                        ImageLoader.getInstance().displayImage(avatar_url, iv_avatar_outerlay, ImageLoadTool.optionsAvatar);

                        close_redbag_dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {//关闭抢成功的dialog
                                robSuccess_Dialog.dismiss();
                            }
                        });
                        Context context = robSuccess_Dialog.getContext();
                        int divierId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                        View divier = robSuccess_Dialog.findViewById(divierId);
                        if (divier != null) {
                            divier.setBackgroundColor(Color.TRANSPARENT);
                        }
                        robSuccess_Dialog.show();
                        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕密度信息
                        int widthPixels = d.widthPixels; // 宽度
                        int heightPixels = d.heightPixels; // 高度
                        WindowManager.LayoutParams p = robSuccess_Dialog.getWindow().getAttributes();  //获取对话框当前的参数值
                        p.width = (int) (widthPixels * 0.75); // 宽度设置为屏幕的0.75
                        p.height = (int) (heightPixels * 0.8); // 高度设置为屏幕的0.8

                        robSuccess_Dialog.setCanceledOnTouchOutside(false);
                        robSuccess_Dialog.getWindow().setAttributes(p);
                        // Because onRefresh returns early during a fetch, a claim that succeeds
                        // while the feed is loading leaves the new state unseen until the next
                        // refresh.
                        onRefresh();
                        adapter.resetData(dataSource);
                        adapter.notifyDataSetChanged();
                    } else if (status == 1121) {
                        Toast.makeText(MyTweetActivity.this, "红包不存在...", Toast.LENGTH_SHORT).show();

                    } else if (status == 1122) {
                        Toast.makeText(MyTweetActivity.this, "红包以领完...", Toast.LENGTH_SHORT).show();

                    } else if (status == 1123) {
                        Toast.makeText(MyTweetActivity.this, "红包以领过不能重复...", Toast.LENGTH_SHORT).show();

                    } else if (status == 1124) {
                        Toast.makeText(MyTweetActivity.this, "自己发的红包不能领...", Toast.LENGTH_SHORT).show();

                    } else if (status == 1125) {
                        Toast.makeText(MyTweetActivity.this, "红包过期...", Toast.LENGTH_SHORT).show();

                    } else if (status == 1126) {
                        Toast.makeText(MyTweetActivity.this, "密码错误,请再试一次...", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(MyTweetActivity.this, "领红包错误,请报告联系示例平台官方", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MyTweetActivity.this, "红包请求错误,请联系示例平台官方", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void done() {

            }
        });
    }

    @Override
    public void loadMore() {
        if(isLoading) return;
        if (bCanLoadMore) {
            Log.d("[ZOZO]", "tweet loadMore");
            willLoadMore = true;
            sendRequest();
        }
    }

    @Override
    public void onShare(Post post) {

    }

    @Override
    public void onRefresh() {
        if(isLoading) return;
        Log.d("[ZOZO]", "tweet onRefresh");
        willLoadMore = false;
        sendRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == RESULT_SEND) {
            if(resultCode == Activity.RESULT_OK) {
                onRefresh();
            }
        } else if(requestCode == RESULT_EDIT_TWEET) {
            if(resultCode == Activity.RESULT_OK) {
                onRefresh();
            }
        }
    }

    /**
     * Deletes on the server, then removes the post from dataSource only when the status is 1.
     * List.remove matches through Post.equals; if nothing matches, the list is unchanged but the
     * adapter is still reset.
     */
    public void deleteTweet(final Post tweet) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "deldiscuz");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("did", tweet.did);

        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

            @Override
            public void parseJson(JSONObject json, int error) {
                if(error == 0) {
                    int status = json.optInt("status");
                    if(status == 1) {
                        dataSource.remove(tweet);
                        adapter.resetData(dataSource);
                        adapter.notifyDataSetChanged();
                        // The return skips the failure toast, which covers both a non-zero error
                        // and any status other than 1.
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

    @Override
    public void sendTweetClicked(Post post) {
        onRefresh();
    }

    /**
     * Builds a comma-separated key list that starts with the current user's own globalkey and adds
     * each contact whose real type is CT_FRIENDS. A friend in a secret group, with a gtype from
     * FGT_SECRET_1 to FGT_SECRET_END, is skipped unless _deProtectGroupDict holds that group.
     * Example: own key 100, a plain friend 200 and a friend 300 in a locked secret group give
     * "100,200".
     */
    private String getMyFriendsGk() {
        String gks = "" + Login.instance().globalkey;
        for(TContact contact : MsgMgr.instance(this)._contactsDict.values()) {
            // Null entries and contacts that are not friends are skipped.
            if(contact != null && contact.getRealCType() == DBConst.CT_FRIENDS) {
                if((contact.getGtype() >= DBConst.FGT_SECRET_1 && contact.getGtype() <= DBConst.FGT_SECRET_END)
                        && !MsgMgr.instance(this)._deProtectGroupDict.containsKey(contact.getGtype())) {
                    continue;
                }

                gks += "," + contact.getGlobalkey();
            }
        }

        return gks;
    }
}
