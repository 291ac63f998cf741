/*
 * Shows a received red packet: an amount, a blessing line, the sender's name followed by 的红包, and
 * the sender's avatar. Callers fill it in through setMoneyAndMode, setAvatar and setName, then
 * show it. Dialog runs onCreate on the first show, and that is where these fields are read into
 * the views, so values set after that never reach the screen. The close and detail texts only pass
 * their clicks on to the listeners registered through the two setters. The dialog itself does not
 * dismiss on either click.
 */
package com.pelmevex.zozo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;

import java.io.File;

public class RobRedBagDialog extends Dialog {

    private TextView robbedMuchMoney, moneyLeft, moneyRight, tvBlessing,
            whoseRedBag, repeatRob;
    private TextView btncancle;
    private Button btnok, btnsave, btnedit;
    private TextView bt_redBagDetail;
    private ImageView avatarShow;

    private String robbedHowMuch;
    private int mode;
    private String blessing;
    private Context context;
    private String senderName;
    private long globalKey;
    private String avatarPath;
    private onCloseOnClikListener onCloseClikListener;
    private onDetailOnClikListener onDetailClikListener;

    public RobRedBagDialog(Context context) {
        super(context, R.style.RobRedBagDialog);

    }

    public void setCloseOnClikListener(
            onCloseOnClikListener onCloseClikListener) {
        this.onCloseClikListener = onCloseClikListener;
    }

    public void setDetailOnClikListener(
            onDetailOnClikListener onDetailClikListener) {
        this.onDetailClikListener = onDetailClikListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rob_redbag_dialog_chat);
        this.setCanceledOnTouchOutside(true);
        // initView must run first because initData and initEvent both use the views it looks up.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        tvBlessing = (TextView) findViewById(R.id.dl_tv_chatbag_pledge);
        btncancle = (TextView) findViewById(R.id.dl_close_redbagchat);
        bt_redBagDetail = (TextView) findViewById(R.id.chat_redbag_detail);
        robbedMuchMoney = (TextView) findViewById(R.id.tv_robbed_num);
        whoseRedBag = (TextView) findViewById(R.id.tv_dialog_redbag_from);
        avatarShow = (ImageView) findViewById(R.id.iv_dialog_redbag_avatar);
        moneyLeft = (TextView) findViewById(R.id.tv_dialog_sum);
        moneyRight = (TextView) findViewById(R.id.tv_dialog_rmb);
        repeatRob = (TextView) findViewById(R.id.dl_tv_chatbag_over);

    }

    private void initData() {
        // The amount, blessing and mode are applied only when setMoneyAndMode supplied a non-null
        // amount; otherwise the layout's own texts stay.
        if (robbedHowMuch != null) {
            robbedMuchMoney.setText(robbedHowMuch);
            tvBlessing.setText(blessing);
            // Mode 1 keeps the layout unchanged. Mode 0 hides the two currency labels around the
            // amount and shrinks it to size 18. Any other value does the same and also shows
            // repeatRob at size 18.
            if (mode == 1) {// have rewards
            } else {// no reward
                if (mode == 0) {
                    robbedMuchMoney.setTextSize(18);
                    moneyLeft.setVisibility(View.GONE);
                    moneyRight.setVisibility(View.GONE);
                } else {
                    moneyLeft.setVisibility(View.GONE);
                    moneyRight.setVisibility(View.GONE);
                    robbedMuchMoney.setTextSize(18);
                    repeatRob.setTextSize(18);
                    repeatRob.setVisibility(View.VISIBLE);

                }
            }
        }
        whoseRedBag.setText(senderName + "的红包");
        String potraitPath = MsgMgr.instance(context).getLocalAvatarPath(
                globalKey);
        File potraitFi = new File(potraitPath);
        if (potraitFi.exists() && potraitFi.isFile()) {
            potraitPath = "file://" + potraitPath;
        } else {
            potraitPath = WebMgr.composeAvatarPath(avatarPath);
        }
        ImageLoader.getInstance().displayImage(potraitPath, avatarShow,
                ImageLoadTool.optionsAvatar);
    }

    private void initEvent() {
        this.btncancle.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no listener registered the click does nothing, and the dialog stays open.
                if (onCloseClikListener != null) {
                    onCloseClikListener.onCloseClick();
                }

            }
        });
        this.bt_redBagDetail.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (onDetailClikListener != null) {
                    onDetailClikListener.onDetailClick();
                }

            }
        });
    }

    /**
     * Must be called before the first show. str is shown as given, imode picks the layout variant
     * described in initData, and string becomes the blessing.
     */
    public void setMoneyAndMode(String str, int imode, String string) {
        this.robbedHowMuch = str;
        this.mode = imode;
        this.blessing = string;

    }

    /**
     * iGlobalKey is used to look for a locally stored avatar file; string is only used when that
     * file is missing.
     */
    public void setAvatar(String string, long iGlobalKey) {
        this.avatarPath = string;
        this.globalKey = iGlobalKey;

    }

    public void setName(String string) {

        this.senderName = string;
    }

    public interface onCloseOnClikListener {
        public void onCloseClick();
    }

    public interface onDetailOnClikListener {
        public void onDetailClick();
    }

}
