/*
 * Builds the "me" page: the user's avatar, name, job or company line, sex, level and id, a club
 * badge fetched from the server, a hotel entry shown or not from a role returned by a signed
 * status check, and rows that open other screens. User data is copied from
 * Login.instance().curLoginUser into curUser when the fragment is created. It is copied again when
 * the detail-info screen returns OK or an MME_DIDWEBUPDATECONTACTS event arrives. The instance is
 * retained, so curUser and the role fields outlive rotation, while onCreateView rebuilds the
 * views, asks for the badge again and reapplies the stored role. Pull-to-refresh asks MsgMgr for
 * the user's basic info and stops the spinner in that callback.
 */
package com.pelmevex.zozo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.F1_SettingActivity;
import com.pelmevex.zozo.activity.F3_SettingMineInfoActivity;
import com.pelmevex.zozo.activity.businesspeople.MyissueActivity;
import com.pelmevex.zozo.activity.community.MycommunityActivity;
import com.pelmevex.zozo.activity.home.K9_1_1_AtentionMeActivity;
import com.pelmevex.zozo.activity.home.K9_1_MeissueActivity;
import com.pelmevex.zozo.activity.magicBox.F9_MyHotelActivity;
import com.pelmevex.zozo.activity.peopleBase.PeopleBase;
import com.pelmevex.zozo.activity.room.MyRestoreActivity;
import com.pelmevex.zozo.common.ClickSmallImage;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.event.SetEvent;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.emoji.EmojiconTextView;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class F0_MeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {
    /**
     * Request code for F3_SettingMineInfoActivity. onActivityResult matches it to redraw the user
     * block after an OK result.
     */
    public static final int REQUEST_DETAILINFO = 100;

    private AvatarCacheView avatarView;
    private EmojiconTextView nameView;
    private ImageView sexView;
    private TextView jobView;
    private ImageView levelView;
    private TextView jifenView;
    private ImageView clubImageView;
    private User curUser;
    private View myhotel;
    /**
     * Set before the status check is sent and cleared when its parseJson runs, so onResume never
     * starts a second check while one is pending.
     */
    private boolean isheziupdating = false;
    /**
     * Role code from the status check. Roles 1, 3, 99 and 101 reveal the hotel entry, and onClick
     * turns the role into the mode extra for F9_MyHotelActivity.
     */
    private int hezi_role = 0;
    private boolean hezi_isbuhuo = false;
    /**
     * Becomes true only after a response with id 0, so every onResume before that tries the check
     * again.
     */
    private boolean heziinfo_fetched = false;
    private ImageView imageView;
    private TextView zhangxing;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept apart from the swipe layout's own state. It blocks a second fetch until the first
     * callback clears it.
     */
    private boolean isRefreshing = false;
    private View moreArrowView;

    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }
    protected final void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    protected final void initRefreshLayout(View rootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    /**
     * This is the only helper here that accepts a call before initRefreshLayout has set
     * swipeRefreshLayout; the others would throw.
     */
    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a retained instance, onCreate and onDestroy run once across rotations. The EventBus
        // registration therefore spans all the recreated views, and the fetched role stays in the
        // fields.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        curUser = new User(Login.instance().curLoginUser);

        // Uses greenrobot EventBus priority 130, so this subscriber receives an event ahead of
        // subscribers with a lower priority.
        EventBus.getDefault().register(this, 130);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.f0_me, container, false);
        initRes(view);
        // Runs on every view creation, so the new club badge view is filled again after rotation.
        sendRequest();
        return view;
    }


    private void initRes(View rootView) {
        initRefreshLayout(rootView);
        avatarView = (AvatarCacheView) rootView.findViewById(R.id.avatar);
        nameView = (EmojiconTextView) rootView.findViewById(R.id.name);
        sexView = (ImageView) rootView.findViewById(R.id.sex);
        jobView = (TextView) rootView.findViewById(R.id.zozonumber);
        levelView = (ImageView) rootView.findViewById(R.id.level);
        jifenView = (TextView) rootView.findViewById(R.id.jifen);
        moreArrowView = rootView.findViewById(R.id.morearrow);
        zhangxing = (TextView)rootView.findViewById(R.id.kznumbertitle);
        imageView = (ImageView) rootView.findViewById(R.id.jifenicon);
        clubImageView = (ImageView)rootView.findViewById(R.id.clubImageView);
        myhotel = rootView.findViewById(R.id.myhotel);
        // A view made again after rotation shows the entry from the retained role.
        showHotelEntryForRole();

        View setingButton= rootView.findViewById(R.id.seting);
        View myPuBu = rootView.findViewById(R.id.mypu);
        View mycommunityItem = rootView.findViewById(R.id.community);
        View myRestoreItem = rootView.findViewById(R.id.my_restore);


        displayUserInfo();

        setingButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        moreArrowView.setOnClickListener(this);
        myhotel.setOnClickListener(this);
        myPuBu.setOnClickListener(this);
        mycommunityItem.setOnClickListener(this);
        myRestoreItem.setOnClickListener(this);
        rootView.findViewById(R.id.mycommunity).setOnClickListener(this);
        rootView.findViewById(R.id.my_events).setOnClickListener(this);
        rootView.findViewById(R.id.joined_events).setOnClickListener(this);
        rootView.findViewById(R.id.my_tickets).setOnClickListener(this);
        rootView.findViewById(R.id.check_tickets).setOnClickListener(this);
        rootView.findViewById(R.id.followed_hosts).setOnClickListener(this);


    }

    public void onEventMainThread(SetEvent setEvent) {
        switch (setEvent){
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // Repeats the status check on each resume until one response has arrived with id 0.
        if(!heziinfo_fetched) {
            doHeziWebUpdate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // A pull that comes before the previous fetch has answered is dropped, and its spinner is
        // left as it is.
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;

        // The fetched info is not read here. Whatever the status, the callback only clears the
        // flag and stops the spinner.
        MsgMgr.instance(getContext()).fetchStrangerBasicInfo(curUser.globalkey,new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType status, Object obj, int id) {
                isRefreshing = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v .getId()) {
            case R.id.seting:
                startActivity(new Intent(getActivity(), F1_SettingActivity.class));
                break;
            case R.id.avatar:
                // The avatar view's tag holds the ClickImageParam that displayUserInfo set, with
                // the local avatar file URI.
                new ClickSmallImage(this).onClick(v);
                break;
            case R.id.morearrow:
                startActivityForResult(new Intent(getActivity(), F3_SettingMineInfoActivity.class), REQUEST_DETAILINFO);
                break;
            case R.id.myhotel:
                Intent intent = new Intent(getActivity(), F9_MyHotelActivity.class);
                // Maps the role to a screen mode: role 1 gives mode 1, 101 gives 2 and 99 gives
                // 99. Any other role, including 3, which still shows the entry, sends mode 0.
                int mode = 0;
                if (hezi_role == 1) {
                    mode = 1;
                } else if (hezi_role == 101) {
                    mode = 2;
                } else if(hezi_role == 99){
                    mode = 99;
                }
                intent.putExtra("mode", mode);
                intent.putExtra("isbuhuo", hezi_isbuhuo);
                startActivity(intent);
                break;
            case R.id.mypu://我的谱布
                Intent intent2 = new Intent(getActivity(), PeopleBase.class);
                startActivity(intent2);
                break;
            case R.id.community:
                Intent intent3 = new Intent(getActivity(), MyissueActivity.class);
                startActivity(intent3);
                break;
            case R.id.mycommunity:
                startActivity(new Intent(getActivity(), MycommunityActivity.class));
                break;
            case R.id.my_events:
                startActivity(new Intent(getActivity(), K9_1_MeissueActivity.class).putExtra("type", 1));
                break;
            case R.id.joined_events:
                startActivity(new Intent(getActivity(), K9_1_MeissueActivity.class).putExtra("type", 2));
                break;
            case R.id.my_tickets: // its rows hand the ticket's cid (mode 1) to the ticket screen
                startActivity(new Intent(getActivity(), K9_1_MeissueActivity.class).putExtra("type", 3).putExtra("mode", 1));
                break;
            case R.id.check_tickets:
                startActivity(new Intent(getActivity(), K9_1_MeissueActivity.class).putExtra("type", 4));
                break;
            case R.id.followed_hosts:
                startActivity(new Intent(getActivity(), K9_1_1_AtentionMeActivity.class).putExtra("type", 2));
                break;
            case R.id.my_restore:
                Intent intent4 = new Intent(getActivity(), MyRestoreActivity.class);
                startActivity(intent4);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_DETAILINFO && resultCode == Activity.RESULT_OK) {
            // Copies the login user again, so edits made in the detail screen show up.
            refreshUserDisp();
        }
    }

    private void displayUserInfo() {
        if(curUser != null) {
            avatarView.setAvatar(curUser.globalkey,curUser.avatar);

            // The five length checks further down run after this. Between them they cover every
            // pairing of company and job length, so the nameView text set here is always replaced
            // while curUser is not null.
            if(Login.instance().getCompany().comid > 0){
                String name = curUser.company;
                if(!name.isEmpty()) {
                    nameView.setText(name);
                        Log.e("[ZOZO]", "COMNAME"+name);
                }
            }else{

                        nameView.setText(curUser.name);
                        Log.e("[ZOZO]", "name"+curUser.name);
                    }


            // Any sex value other than DBConst.SEX_BOY gets the girl icon.
            int sex = curUser.sex == DBConst.SEX_BOY ? R.drawable.ic_sex_boy : R.drawable.ic_sex_girl;

            sexView.setImageResource(sex);
            int level = curUser.grade;
            // Grade 1, and any grade outside 2 to 6, keeps the level-1 icon.
            int level_res = R.drawable.user_level1;
            switch (level){
                case 2:
                    level_res = R.drawable.user_level2;
                    break;
                case 3:
                    level_res = R.drawable.user_level3;
                    break;
                case 4:
                    level_res = R.drawable.user_level4;
                    break;
                case 5:
                    level_res = R.drawable.user_level5;
                    break;
                case 6:
                    level_res = R.drawable.user_level6;
                    break;
                default:
                    break;


            }
            levelView.setImageResource(level_res);
            // A length of 0 or 1 counts as empty. For example, company "Acme" with job "" shows
            // Acme as the name and the user's name on the job line, while both empty hides the job
            // line.
            if (curUser.job.length() > 1 && curUser.company.length() <= 1) {
                jobView.setText(curUser.job);
                jobView.setVisibility(View.VISIBLE);

                nameView.setText(curUser.name);
                jifenView.setText(curUser.jxid);

            }
            if (curUser.company.length() > 1 && curUser.job.length() <= 1) {

                nameView.setText(curUser.company);
                jobView.setText(curUser.name);
                jobView.setVisibility(View.VISIBLE);

                jifenView.setText(curUser.jxid);

            }
            if (curUser.company.length() <=1&& curUser.job.length()>1) {
                nameView.setText(curUser.name);
                jobView.setText(curUser.job);
                jobView.setVisibility(View.VISIBLE);

                jifenView.setText(curUser.jxid);

            }if (curUser.company.length()>1&&curUser.job.length()>1) {
                nameView.setText(curUser.company);
                jobView.setVisibility(View.VISIBLE);
                jobView.setText(curUser.job);
                jifenView.setText(curUser.jxid);

            }if(curUser.company.length()<=1 && curUser.job.length()<=1){
                nameView.setText(curUser.name);
                jobView.setVisibility(View.GONE);

                jifenView.setText(curUser.jxid);

            }
        }
        MsgMgr uMgr =MsgMgr.instance(getContext());
        final String uri = "file://" + uMgr.getLocalAvatarPath(curUser.globalkey);
        final ClickSmallImage.ClickImageParam params = new ClickSmallImage.ClickImageParam(uri);
        avatarView.setTag(params);

    }

    public void onEventMainThread(MsgMgrEvent msgmsgMgrEvent) {
        switch (msgmsgMgrEvent.event) {
            case MME_DIDWEBUPDATECONTACTS:
                // After contacts update, the club badge is requested again and the user block is
                // redrawn from the login user.
                sendRequest();
                refreshUserDisp();
                break;

            default :
                break;
        }
    }

    private void refreshUserDisp(){
        curUser = new User(Login.instance().curLoginUser);
        displayUserInfo();
        Log.i("[ZOZO]", "刷新用户信息 " + curUser.globalkey);
    }

    private void sendRequest(){
        // The progress bar is hidden at the start of parseJson, before the activity check, so it
        // goes away even when the screen is gone.
        showProgressBar(true);
        HashMap<String, Object> params_get = new HashMap<String, Object>();
        params_get.put("type", "memplist");
        params_get.put("globalkey", Login.instance().globalkey);
        params_get.put("session", Login.instance().websession);
        WebMgr.instance().request_roomdiscuz(params_get, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int id) {
                showProgressBar(false);
                // The screen may have been closed before the answer came.
                if (getActivity() == null) {
                    return;
                }
                // Only id 0 is handled; any other id leaves the badge as it was.
                if(id ==0){
                    int status = json.optInt("status");
                    if (status ==1){
                        long l1start, l1end, l2start, l2end, l3start, l3end;
                        JSONObject data = json.optJSONObject("data");
                        l1start = data.optLong("l1start");
                        l1end = data.optLong("l1end");
                        l2start = data.optLong("l2start");
                        l2end = data.optLong("l2end");
                        l3start = data.optLong("l3start");
                        l3end = data.optLong("l3end");
                        long curtime = System.currentTimeMillis();

                        // The period ends are compared as seconds (end * 1000 against
                        // currentTimeMillis), and a period also needs end later than start. Levels
                        // are checked from 1 to 3, so the highest active one is set last and wins;
                        // for example, active levels 1 and 3 show club3.
                        if (l1end * 1000L > curtime && (l1end - l1start > 0)) {
                            //是club会员 1
                            clubImageView.setImageDrawable(getResources().getDrawable(R.drawable.club1));
                        }
                        if (l2end * 1000L > curtime && (l2end - l2start > 0)) {
                            //是club会员 2
                            clubImageView.setImageDrawable(getResources().getDrawable(R.drawable.club2));
                        }
                        if (l3end * 1000L > curtime && (l3end - l3start > 0)) {
                            //是club会员 3
                            clubImageView.setImageDrawable(getResources().getDrawable(R.drawable.club3));

                        }
                    }else if (status == 1032){
                        //出错 不显示错误提示
                        clubImageView.setVisibility(View.GONE);

                    }else {
                        //其他错误
                        showMiddleToast(R.string.send_feedback_faild);

                    }

                }

            }

            @Override
            public void done() {
            }
        });
    }

    private void doHeziWebUpdate() {
        if (isheziupdating) return;
        isheziupdating = true;
        HashMap<String, Object> params_get = new HashMap<String, Object>();
        params_get.put("type", "checkstatus");
        params_get.put("phone", Login.instance().phone);
        // The same seconds value goes into the time parameter and into the seccode, so the two
        // stay the same.
        long currentTime = System.currentTimeMillis() / 1000;
        params_get.put("time", currentTime);
        params_get.put("platform", "android");
        // Sent as the version if the package lookup throws NameNotFoundException.
        String version = "60";
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pi.versionCode + "";
            Log.e("[ZOZO]", "curVersionCode:  " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params_get.put("version", version);
        // Joins the same phone and time as the parameters, in query form, and passes the string
        // through ZzcryptWrapper before it is sent as seccode.
        String seccode = "phone=" + Login.instance().phone + "&time=" + currentTime + "&salt=SALT_PLACEHOLDER";
        seccode = ZzcryptWrapper.instance().make_crypt_ec_m(seccode);
        params_get.put("seccode", seccode);
        // Logs only the parameter names, not their values.
        Log.e("[ZOZO]", "params_get: " + params_get.keySet());
        WebMgr.instance().request_HeziReportWithZip(params_get, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int id) {
                isheziupdating = false;
                if (id == 0) {
                    heziinfo_fetched = true;
                    Log.d("[ZOZO]", "check hotel: " + json.toString());
                    int status = json.optInt("status");
                    if (status == 1) {
                        // Only status 1 changes the role and the buhuo flag. Any other status
                        // still marks the info as fetched, so the check is not repeated.
                        hezi_role = json.optInt("data");
                        int tmp_buhuo = json.optInt("buhuo");
                        showHotelEntryForRole();
                        // A buhuo value above zero sets the flag that onClick sends to the hotel
                        // screen as "isbuhuo".
                        hezi_isbuhuo = tmp_buhuo > 0 ? true : false;
                    }
                }
            }

            @Override
            public void done() {
            }
        });
    }

    /**
     * Only ever makes the entry visible and never hides it, so a later role outside 1, 3, 99 and
     * 101 leaves an already shown entry visible. Otherwise the visibility comes from the layout.
     */
    private void showHotelEntryForRole() {
        if (hezi_role == 1 || hezi_role == 3 || hezi_role == 99 || hezi_role == 101) {
            myhotel.setVisibility(View.VISIBLE);
        }
    }
}
