/*
 * Bottom-aligned full-screen dialog that offers two share buttons and reports share outcomes
 * through toasts, status-bar notices and a completion listener. setShareCode fills static share
 * fields that every instance sees. showDialog positions the window and shows it, and onCreate then
 * inflates the layout and wires the two buttons. A button click closes the dialog and, when both
 * share codes are valid, calls the share method picked by the view's tag. handleMessage turns
 * result messages into user feedback, and showNotification posts a notice whose delayed removal
 * comes back through handleMessage.
 */
package com.pelmevex.zozo.view;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mob.tools.utils.UIHandler;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.activity.util.StringUtil;

/**
 * 分享操作页面
 */
public class ShareDialog extends Dialog implements View.OnClickListener, Handler.Callback {
    private String shareContent;//		分享的内容
    private String shareWechatContent; //		分享的内容
    private String imagePath; //		分享图片的路径
    private String shareWechatImagePath; //		分享图片的路径
    private String linkUrl; //		分享链接地址
    private String shareWechatLinkUrl; //		分享链接地址
    /**
     * May be null; handleMessage checks it before calling onComplete after a successful share.
     */
    private OnShareCompleteListener listener;
    //分享点击链接
    public static String shareClickUrl = "http://www.share-site.example/share/appshare.php?sharecode=SHARE_CODE_PLACEHOLDER&code=CODE_PLACEHOLDER&from=singlemessage&isappinstalled=1";
    //分享码
    public static String shareCode;
    //分享密码
    public static String code;
    //分享内容
    public static String CONTENT = "优质活动，社群经济，智能匹配优秀人脉，私密聊天消息保护";

    //分享图标
    public static String PIC = "";


    //分享标题
    public static String TITLE = "示例云分享";


    private Button sinaWeiBo;
    private Button tecnentWeiBo;

    private ImageView weChatMoments;//微信朋友圈
    private ImageView weChat;//微信好友

    //是否显示loding提示框
    private boolean showDialog = true;

    private static final String FILE_NAME = "/weibo_share_page.jpg";

    private static final String LINK_URL = "http://www.link-site.example";

    /**
     * Values of msg.what for handleMessage. For MSG_ACTION_CCALLBACK, arg1 is 1 for success, 2 for
     * failure and 3 for cancel.
     */
    private static final int MSG_TOAST = 1;
    private static final int MSG_ACTION_CCALLBACK = 2;
    private static final int MSG_CANCEL_NOTIFY = 3;

    private String shareUrl;

    private Window window = null;
    private static String IMAGE;

    /***************
     * 方法区
     ***************/

    public ShareDialog(Context context) {

        super(context, R.style.style_dialog_full_screen);

    }

    /**
     * Stores only the listener and content; the window is set up later in showDialog and the views
     * in onCreate.
     */
    public ShareDialog(Context context, OnShareCompleteListener listener, String content) {
        super(context, R.style.style_dialog_full_screen);
        this.listener = listener;
        shareContent = content;

    }

    public ShareDialog(Context context, OnShareCompleteListener listener, String content,
                       boolean showDialog) {
        this(context, listener, content);
        this.showDialog = showDialog;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * @param shareCodes 分享码
     * @param codes      分享密码
     * @param content    分享内容
     * @param mPic       分享图标
     */
    public void setShareCode(String shareCodes, String codes, String content, String clickUrl, String mPic, String
            mTitle) {

        // shareCode and code are static, so although they are written through this, every
        // ShareDialog sees the values and they outlive this dialog.
        this.shareCode = shareCodes;
        this.code = codes;
        // An empty argument leaves the earlier static value in place, while a null argument throws
        // NullPointerException because isEmpty is called on it. The three checks below behave the
        // same way.
        if (content.isEmpty()) ;
        else {
            CONTENT = content;
        }
        if (clickUrl.isEmpty()) ;
        else {
            shareClickUrl = clickUrl;
        }
        if (mPic.isEmpty()) ;
        else {
            PIC = mPic;
        }
        if (mTitle.isEmpty()) ;
        else {
            TITLE = mTitle;
        }


    }

    /**
     * Sets the bottom position, animation and outside-touch cancel before show(); x and y are
     * pixel offsets.
     */
    public void showDialog(int x, int y) {
        windowDeploy(x, y);
        setCanceledOnTouchOutside(true);
        show();
    }

    public void windowDeploy(int x, int y) {
        window = getWindow(); // 得到对话框
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setBackgroundDrawableResource(R.color.vifrification); // 设置窗口背景
        WindowManager.LayoutParams wl = window.getAttributes();
        // With bottom gravity, y counts up from the bottom edge, so y = 100 places the dialog 100
        // px above it.
        wl.x = x;
        wl.y = y;
        window.setAttributes(wl);
        // 设置显示位置
        window.setGravity(Gravity.BOTTOM);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The buttons exist only after this runs on the first show(), so nothing can look them up
        // before the dialog is shown.
        setContentView(R.layout.dialog_share_platform);
        setCanceledOnTouchOutside(true);

        weChatMoments = (ImageView) findViewById(R.id.share_btn_wechat_moments);
        weChat = (ImageView) findViewById(R.id.share_btn_wechat);

        weChatMoments.setOnClickListener(this);
        weChat.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        // Dismisses first, so every click closes the dialog even when nothing is shared.
        dismiss();
        Object obj = view.getTag();
        // Tags 1 and 2 pick a share action; any other value, including zero or negative, only
        // closes the dialog.
        int tag = DataUtil.getInt(obj);
        if (tag > 0) {
            switch (tag) {
                case 1:

                    Log.d("[ZOZO]", "onWeChatShareClick shareCode----->" + shareCode + ";code----->" + code);

                    // Both static codes must be valid, otherwise the click does nothing beyond
                    // closing; they are set only through setShareCode.
                    if (StringUtil.isValid(shareCode) && StringUtil.isValid(code)) {
                        onWeChatShareClick(shareCode, code);
                    }
                    break;
                case 2:

                    Log.d("[ZOZO]", "wechatMomentsShare shareCode----->" + shareCode + ";code----->" + code);
                    if (StringUtil.isValid(shareCode) && StringUtil.isValid(code)) {

                        wechatMomentsShare(shareCode, code);

                    }
                    break;
            }
        }
    }

    private void sinaShare(String url, String code) {
    }

    private void tencentShare(String url, String code) {
    }

    private void wechatMomentsShare(String url, String code) {
    }

    public void onWeChatShareClick(String url, String code) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs as the callback for messages sent with this dialog as target, including the delayed
        // cancel that showNotification schedules.
        switch (msg.what) {
            // Because String.valueOf is used, a null obj is shown as the text "null".
            case MSG_TOAST: {
                Toast.makeText(getContext(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_CANCEL_NOTIFY: {
                // obj carries the NotificationManager and arg1 the notification id, both filled in
                // by showNotification.
                NotificationManager nm = (NotificationManager) msg.obj;
                if (nm != null) {
                    nm.cancel(msg.arg1);
                }
            }
            break;
            case MSG_ACTION_CCALLBACK: {
                switch (msg.arg1) {
                    case 1: {
                        // 成功
                        showNotification(2000, "分享成功");
                        if (null != listener) {
                            listener.onComplete();
                        }
                    }
                    break;
                    case 2: { // 失败
                        // A failure expects msg.obj to be the error object, and a null obj throws
                        // here. The simple class name picks the text: the three listed names get
                        // the install-or-upgrade notice, and anything else gets the generic
                        // failure text.
                        String expName = msg.obj.getClass().getSimpleName();
                        if ("WechatClientNotExistException".equals(expName)
                                || "WechatTimelineNotSupportedException".equals(expName)
                                || "WechatFavoriteNotSupportedException".equals(expName)) {
                            showNotification(2000, "目前您的微信版本过低或未安装微信，需要安装微信才能使用");
                        } else {
                            showNotification(2000, "分享失败");
                        }
                    }
                    break;
                    case 3: { // 取消
                        showNotification(2000, "分享已取消");
                    }
                    break;
                }
            }
            break;

        }
        // Returns false for every message, whether handled or not.
        return false;
    }

    // 在状态栏提示分享操作
    private void showNotification(long cancelTime, String text) {
        try {
            Context app = getContext();
            NotificationManager nm = (NotificationManager) app.getSystemService(app
                    .NOTIFICATION_SERVICE);
            // The id is fixed: Integer.MAX_VALUE / 13 + 1 is 165191049 + 1 = 165191050. Cancelling
            // it first keeps at most one notice from this method on screen.
            final int id = Integer.MAX_VALUE / 13 + 1;
            nm.cancel(id);

            // The notice sets only a ticker (app name followed by the text), a small icon and an
            // empty intent, and getNotification builds it.
            Notification notification = new Notification.Builder(app)
                    .setAutoCancel(true)
                    .setTicker(app.getString(R.string.app_name) + text)
                    .setContentIntent(PendingIntent.getActivity(app, 0, new Intent(), 0))

                    .setSmallIcon(R.mipmap.ic_launcher)
                    .getNotification();

            nm.notify(id, notification);

            // A cancelTime of zero or less leaves the notice up. A positive value sends
            // MSG_CANCEL_NOTIFY back to handleMessage after that many milliseconds.
            if (cancelTime > 0) {
                Message msg = new Message();
                msg.what = MSG_CANCEL_NOTIFY;
                msg.obj = nm;
                msg.arg1 = id;
                UIHandler.sendMessageDelayed(msg, cancelTime, this);
            }
        } catch (Exception e) {
            // Any exception here is printed and swallowed, so callers carry on without a notice.
            e.printStackTrace();
        }
    }

    /**
     * Called only when a success result reaches handleMessage.
     */
    public interface OnShareCompleteListener {
        void onComplete();
    }
}
