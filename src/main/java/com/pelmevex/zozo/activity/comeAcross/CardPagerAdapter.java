/*
 * Builds one swipeable card per Meet for the encounter screen. addCardItem appends data and
 * reserves a view slot; instantiateItem inflates a card, binds it and stores its CardView in that
 * slot, destroyItem clears the slot, and getCardViewAt reads it for CardAdapter callers. bind
 * fills name, sex and age badge, distance, slogan and main photo, then wires step-back, adore and
 * thumb-up clicks. Those handlers check membership through SettingMgr's three level end values,
 * toggle button images, and send a mode through upLoadStateToNet, whose reply can open a VIP
 * dialog or a toast. Toggle state lives in adapter fields shared by every card.
 */
package com.pelmevex.zozo.activity.comeAcross;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.club.ClubcenterActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.activity.util.SharedPreferenceUtils;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.dialog.ComeAcrossDialog;
import com.pelmevex.zozo.dialog.ComeAcrossThumbDialog;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Meet;
import com.pelmevex.zozo.view.emoji.EmojiconTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页——遇见界面CardView 的Viewpager Adapter
 * Adapter 需要实现 父类抽象方法
 */
public class CardPagerAdapter extends PagerAdapter implements CardAdapter {
    private static String TAG = "CardPagerAdapter";
    private List<CardView> mViews2;
    private List<Meet> mData;

    /**
     * One slot per addCardItem call, indexed by pager position; it holds the CardView while that
     * page is instantiated and null otherwise.
     */
    private List<CardView> mViews;
    /**
     * Stays zero until the first card is instantiated, then keeps that card's own elevation.
     */
    private float mBaseElevation;

    private boolean mIsVip = false;
    private Context mContext;
    private ArrayList<Meet> dataSource = new ArrayList<Meet>();
    /**
     * Read once at construction from the "JudgeFile" preferences under key "hadThumbup",
     * defaulting to 1 when absent.
     */
    private int hadThumbup = 0;
    public CardPagerAdapter(Context mContext, boolean isVip) {
        mData = new ArrayList<>();
        mViews = new ArrayList<>();
        this.mContext = mContext;
        this.mIsVip = isVip;

        hadThumbup = SharedPreferenceUtils.getValue(mContext, "JudgeFile", "hadThumbup", 1);
    }

    /**
     * Every call adds a null view slot, but the item goes into mData only when it is non-null;
     * instantiateItem later fills the slot at the same position.
     */
    public void addCardItem(Meet item) {
        Log.e(TAG,"addCardItem");
        mViews.add(null);
        if (item != null) {
            Log.e(TAG,"meet:"+item.avatar);
            mData.add(item);
        }

    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    /**
     * Returns null for a page the pager has not instantiated or has already destroyed, and throws
     * IndexOutOfBoundsException past the last slot.
     */
    @Override
    public CardView getCardViewAt(int position) {
        Log.e(TAG,"getCardViewAt");
        Log.e(TAG,"getCardViewAt:"+mViews.get(position));
        return mViews.get(position);
    }

    /**
     * The page count follows mData, so a null item given to addCardItem adds no page.
     */
    @Override
    public int getCount() {
        Log.e(TAG,"getCount:"+mData.size());

        return mData.size();
    }

    /**
     * The root view returned by instantiateItem is itself the page key, so an identity comparison
     * is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {

        if (view == o) Log.e(TAG,"isViewFromObject");

        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false so that the root view itself is returned; it is then
        // attached to the container explicitly.
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.adapter_card_view, container, false);
        Log.e(TAG,"instantiateItem");
        container.addView(view);
        bind(mData.get(position), view);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        // Captured only once, from the first inflated card, so later cards reuse that base even if
        // their own elevation differs.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }
        // The maximum is eight times the base, e.g. a base of 2 gives 16; CardView reserves shadow
        // padding for elevations up to this value.
        cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
        // Needs an existing slot at this position, which addCardItem created.
        mViews.set(position, cardView);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.e(TAG,"destroyItem");
        container.removeView((View) object);

        // Clearing the slot makes getCardViewAt return null for pages the pager has dropped.
        mViews.set(position, null);
    }

    /**
     *  long to date
     * @param times
     * @return
     */
    private Date long2Date(long times){
        return new Date(times);
    }

    /**
     * Throws NumberFormatException for null or non-numeric text.
     */
    private  int string2Int(String str1 ){
        return Integer.parseInt(str1);
    }

    /**
     * Both dialog fields are replaced on each show call, and their listeners dismiss whichever
     * instance the field holds at that moment.
     */
    private  ComeAcrossDialog mComeAcrossDialog;
    private ComeAcrossThumbDialog mComeAcrossThumbDialog;

    /**
     * Fills one freshly inflated card from item. The click handlers capture item, so each card's
     * adore toggle reads and writes its own Meet.
     */
    private void bind(final Meet item, View view) {
        Log.e(TAG,"bind方法执行了...");
        ImageView ivMainPic = (ImageView) view.findViewById(R.id.iv_individual_main_pic);

        EmojiconTextView etvName = (EmojiconTextView) view.findViewById(R.id.etv_come_across_name);
        etvName.setText(item.name);

        TextView tvComeAcrossSexGirl = (TextView) view.findViewById(R.id.come_across_sex_girl);


        // Both timestamps are taken as seconds and multiplied by 1000L into Date milliseconds; the
        // long operand makes the product long.
        String yearNow = new SimpleDateFormat("yyyy").format(MsgMgr.instance(mContext).getTime() * 1000L);

        String yearBir = new SimpleDateFormat("yyyy").format(item.birth * 1000L);

        // Age is only the difference of calendar years, so someone born late in one year counts as
        // 1 early in the next. An age of 0 or less shows only the sex symbol.
        int age = DataUtil.getInt(yearNow) - DataUtil.getInt(yearBir);

        // Any sex value other than DBConst.SEX_BOY falls into the female branch.
        if (item.sex == DBConst.SEX_BOY) {
            //男
            if (age > 0) {
                tvComeAcrossSexGirl.setText("♂ " + age);
            } else {
                tvComeAcrossSexGirl.setText("♂ " );
            }
            tvComeAcrossSexGirl.setBackgroundResource(R.drawable.bt_round_boy);

        } else {
            //表示女
            if (age > 0) {
                tvComeAcrossSexGirl.setText("♀ " + age);
            } else {
                tvComeAcrossSexGirl.setText("♀ " );
            }
            tvComeAcrossSexGirl.setBackgroundResource(R.drawable.bt_round_girl);

        }

        //距离 item.radius
        TextView tvMainComeAcrossDistance = (TextView) view.findViewById(R.id.tv_main_comeacross_distance);
        // Radius is printed as it is with a KM suffix, e.g. 3 becomes "3KM".
        tvMainComeAcrossDistance.setText(String.valueOf(item.radius) + "KM");

        TextView tvComeAcrossTime = (TextView) view.findViewById(R.id.tv_come_across_times);

        EmojiconTextView contentView = (EmojiconTextView) view.findViewById(R.id.etv_come_across_content);
        // A null or empty slogan leaves the layout's default text in place.
        if (item.slogan != null && item.slogan.length() > 0){
            contentView.setText(item.slogan);;
        }

        //设置 主图片 item.album1
        String avatarPath = "";

        // The URL is built even when album1 is null but is used only when album1 is non-empty;
        // otherwise the image view keeps its layout content.
        avatarPath = String.format("%s%s%s", "http://www.img-host.example/", "resource/meetpic/", item.album1);
        if (item.album1 != null && item.album1.length() > 0) {
            ImageLoader.getInstance().displayImage(avatarPath, ivMainPic, ImageLoadTool.optionsImage);
        }


        ImageView ivMainImg2 = (ImageView) view.findViewById(R.id.iv_main_come_across_img2);
        ImageView ivMainImg3 = (ImageView) view.findViewById(R.id.iv_main_come_across_img3);
        ImageView ivMainImg4 = (ImageView) view.findViewById(R.id.iv_main_come_across_img4);
        ImageView ivMainImg5 = (ImageView) view.findViewById(R.id.iv_main_come_across_img5);
        ImageView ivMainImg6 = (ImageView) view.findViewById(R.id.iv_main_come_across_img6);

        //从网络获取用户的数据
        HashMap<String,Object > queryInfo = new HashMap<>();
        // The request is keyed by this card's globalkey plus the current login session.
        queryInfo.put("type","fetchdata");
        queryInfo.put("globalkey",item.globalkey);
        queryInfo.put("session", Login.instance().websession);

        WebMgr.instance().request_MeetWithZip(queryInfo, new WebMgrCompletion() {
            @Override
            public void done() {

            }

            @Override
            public void parseJson(JSONObject jsonObj, int retCode) {
                if (retCode == 0){
                    Log.e(TAG, "ok");
                    int status = jsonObj.optInt("status");
                    Log.e(TAG, "individualData"+jsonObj.toString());
                }
            }
        });

        final ImageView stepBack = (ImageView) view.findViewById(R.id.iv_comeacross_goto_earlier);
        final ImageView mAdore = (ImageView) view.findViewById(R.id.iv_comeacross_adore);
        final ImageView mThumbup = (ImageView) view.findViewById(R.id.iv_comeacross_thumbup);

        int thumbState = item.zan;
        int adorState = item.favorited;

        stepBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership counts as active when any of the three level end values is positive;
                // the non-short-circuit | evaluates all three.
                boolean b = ((SettingMgr.instance(mContext).appSetting.l1end >0)
                        |(SettingMgr.instance(mContext).appSetting.l2end>0)
                        |(SettingMgr.instance(mContext).appSetting.l3end>0));

                // Members toggle the step-back image; everyone else gets the upgrade dialog
                // instead.
                if (b){
                    changeState1(stepBack);
                }else{
                    //升级操作
                    showDialogNotify();
                }
            }
        });
        mAdore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each card keeps its own state in its item: the viewer's own flag.
                aDoreState = item.favorite;
                // changeState2 toggles the adapter-wide aDoreState field. Loading it from this
                // item just before and copying it back just after keeps one card's state from
                // carrying over to the next card tapped.
                changeState2(mAdore,item.globalkey);
                item.favorite = aDoreState;
            }
        });

        mThumbup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read from preferences on every tap under key "Had_ThumbUp", which differs
                // from the constructor's key; defaults to 1.
                int hadThumbup = SharedPreferenceUtils.getValue(mContext,"JudgeFile","Had_ThumbUp",1);
                changeState3(mThumbup,item.globalkey, hadThumbup);
            }
        });


    }

    private void showDialogNotify() {
        // A new dialog is built on each call, and its listeners refer to the field, which now
        // holds this instance.
        mComeAcrossDialog = new ComeAcrossDialog(mContext, R.style.ComeAcrossDialog);
        mComeAcrossDialog.setOnCloseClickListener(new ComeAcrossDialog.onCloseClickListener() {
            @Override
            public void onCloseClick() {
                mComeAcrossDialog.dismiss();
            }
        });
        mComeAcrossDialog.setOnVipClickListener(new ComeAcrossDialog.onVipClickListener() {
            @Override
            public void onVipClick() {
                goToOpenVipActivity();
                mComeAcrossDialog.dismiss();
            }
        });

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int wWidth = dm.widthPixels;
        int wHeight = dm.heightPixels;
        WindowManager.LayoutParams wl = mComeAcrossDialog.getWindow().getAttributes();
        wl.dimAmount = 0.5f;
        // Dimmed at 0.5 and sized to 45% of the screen in each direction, e.g. a 1080×1920 pixel
        // screen gives 486×864.
        wl.width = (int) (wWidth * 0.45);
        wl.height = (int) (wHeight * 0.45);
        mComeAcrossDialog.getWindow().setAttributes(wl);
        // dimAmount only takes effect while FLAG_DIM_BEHIND is set.
        mComeAcrossDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        mComeAcrossDialog.show();
    }

    private void goToOpenVipActivity() {

        // Reached from the VIP button of both dialogs, which dismiss themselves after this
        // returns.
        Intent intent = new Intent(mContext, ClubcenterActivity.class);
        mContext.startActivity(intent);
    }

    /**
     *  点击返回按钮 的返回状态信息
     */
    private int StepBackState;
    /**
     * Flips StepBackState between 0 and 1. There is one field per adapter, so the toggle carries
     * over between cards, and the first tap shows the default image.
     */
    private void changeState1(ImageView mImage) {
        if (StepBackState == 0) {
            mImage.setImageResource(R.drawable.come_across_stepback_default);
            StepBackState = 1;
        } else {
            mImage.setImageResource(R.drawable.come_across_stepback_pressed);
            StepBackState = 0;
        }
    }

    /**
     *  点击爱慕 liked的 点赞状态
     */
    private int aDoreState;
    /**
     * Switching on sets the pressed image and sends mode 4; switching off restores the default
     * image and sends mode 2. The image changes before any server reply, and that reply may still
     * change the UI.
     */
    private void changeState2(ImageView mImage, long globalkey) {
        if (aDoreState == 0) {
            mImage.setImageResource(R.drawable.come_across_like_pressed);
            aDoreState = 1;
            upLoadStateToNet(4,globalkey, mImage);//点赞状态
        } else {
            mImage.setImageResource(R.drawable.come_across_like_default);
            aDoreState = 0;
            upLoadStateToNet(2,globalkey,mImage);
        }
    }

    /**
     *  点击赞 的状态
     */
    private int thumbUpState;
    /**
     * For members, state 0 sends mode 3 and ends on the pressed image, because the default image
     * set first is replaced before returning; state 1 keeps the pressed image and sends mode 1.
     * Non-members always send mode 1 and leave the image to the reply, which marks it pressed on
     * status 201 or opens the VIP dialog on 360.
     */
    private void changeState3(final ImageView mImage,  long globalkey,int thumbupstate) {
        //1、用户首选是vip才能点赞 否则就是默认的按下状态
        boolean isVip = ((SettingMgr.instance(mContext).appSetting.l1end>0)
                        |(SettingMgr.instance(mContext).appSetting.l2end>0)
                        |(SettingMgr.instance(mContext).appSetting.l3end>0));

        if (isVip){
            if (thumbUpState == 0) {
                mImage.setImageResource(R.drawable.come_across_thumb_default);
                thumbUpState = 1;
                upLoadStateToNet(3,globalkey,mImage);
                mImage.setImageResource(R.drawable.come_across_thumb_pressed);
            } else {
                mImage.setImageResource(R.drawable.come_across_thumb_pressed);
                thumbUpState = 0;
                upLoadStateToNet(1, globalkey, mImage);
            }
        }else{
            upLoadStateToNet(1, globalkey, mImage);
      }
    }

    /**
     * 点赞需要开通VIP才能点赞
     */
    private void showThumbUpNeedOpenVipDialog(){
        // Built and sized exactly like showDialogNotify but with the thumb-specific dialog; opened
        // from network replies with status 360, and in checkStateFromNet also on 201.
        Log.e(TAG,"showThumbUpNeedOpenVipDialog");
        mComeAcrossThumbDialog = new ComeAcrossThumbDialog(mContext, R.style.ComeAcrossDialog);
        mComeAcrossThumbDialog.setOnCloseClickListener(new ComeAcrossThumbDialog.onCloseClickListener() {
            @Override
            public void onCloseClick() {
                mComeAcrossThumbDialog.dismiss();
            }
        });
        mComeAcrossThumbDialog.setOnVipClickListener(new ComeAcrossThumbDialog.onVipClickListener() {
            @Override
            public void onVipClick() {
                goToOpenVipActivity();
                mComeAcrossThumbDialog.dismiss();
            }
        });

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int wWidth = dm.widthPixels;
        int wHeight = dm.heightPixels;
        WindowManager.LayoutParams wl = mComeAcrossThumbDialog.getWindow().getAttributes();
        wl.dimAmount = 0.5f;
        wl.width = (int) (wWidth * 0.45);
        wl.height = (int) (wHeight * 0.45);
        mComeAcrossThumbDialog.getWindow().setAttributes(wl);
        mComeAcrossThumbDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        mComeAcrossThumbDialog.show();
    }

    /**
     * 获取点赞的状态信息
     * 360 弹出dialog提示开通VIP
     * 201 点赞按钮显示按下状态并弹出dialog提示开通VIP
     * @param mode
     * @param globalkey
     */
    private void checkStateFromNet(final int mode, final long globalkey, final ImageView iv) {
        // Sends the same "zan" request as upLoadStateToNet. The difference is in the reply: a 201
        // on the thumb button opens the VIP dialog rather than a toast.
        HashMap<String, Object> queryInfo = new HashMap<>();
        queryInfo.put("type", "zan");
        queryInfo.put("globalkey", globalkey);
        queryInfo.put("session", Login.instance().websession);
        queryInfo.put("mode", mode);

        WebMgr.instance().request_Meet(queryInfo, new WebMgrCompletion() {

            @Override
            public void done() {

            }

            @Override
            public void parseJson(JSONObject jsonObj, int retCode) {
                if (retCode == 0) {
                    Log.e(TAG,"success");
                    int status =  jsonObj.optInt("status");
                    Log.e(TAG,"status"+status);

                    if (status == 360) {
                        showThumbUpNeedOpenVipDialog();
                        Log.e(TAG,"status_1"+status);
                    } else if (status == 201) {
                        // The view id tells the thumb button from the adore button; a 201 for the
                        // adore button changes nothing.
                        if (iv.getId() == R.id.iv_comeacross_thumbup){
                            iv.setImageResource(R.drawable.come_across_thumb_pressed);
                            showThumbUpNeedOpenVipDialog();
                        }else if (iv.getId() == R.id.iv_comeacross_adore){

                        }
                        Log.e(TAG,"status_2"+status);
                    }
                }
            }
        });

    }

    /**
     *  上传状态信息到网络
     * @param mode  状态类型
     */
    private void upLoadStateToNet(final int mode, final long globalkey, final ImageView iv) {
        // Every button state change goes through here with its mode value. The reply is acted on
        // only when retCode is 0, and only statuses 360 and 201 change the UI.
        HashMap<String,Object > queryInfo = new HashMap<>();
        queryInfo.put("type","zan");
        queryInfo.put("globalkey",globalkey);
        queryInfo.put("session",Login.instance().websession);
        queryInfo.put("mode",mode);

        WebMgr.instance().request_Meet(queryInfo, new WebMgrCompletion() {

            @Override
            public void done() {

            }

            @Override
            public void parseJson(JSONObject jsonObj, int retCode) {
                if (retCode == 0){
                    Log.e(TAG, "success");
                    int status = jsonObj.optInt("status");
                    Log.e(TAG, "status"+status);

                    if (status == 360){
                        showThumbUpNeedOpenVipDialog();
                        Log.e(TAG,"status_1"+status);
                    }else if (status == 201){
                        // For the thumb button a 201 forces the pressed image and shows a short
                        // toast saying the like was already given; a duration of 0 is
                        // Toast.LENGTH_SHORT.
                        if (iv.getId() == R.id.iv_comeacross_thumbup){
                            iv.setImageResource(R.drawable.come_across_thumb_pressed);
                            Toast.makeText(mContext,"您已经给Ta点过赞了...",0).show();
                        }else if (iv.getId() == R.id.iv_comeacross_adore){

                        }

                        Log.e(TAG,"status_2"+status);
                    }
                }
            }
        });

    }
}
