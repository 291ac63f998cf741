/*
 * A dialog showing content and an optional title, with one tappable area that reports a
 * confirmation to an OnCloseListener. Constructors and chainable setters only store values, and
 * onCreate applies them through initView and initData, so setTitle and setIsHideConfirmButton must
 * be called before the first show. Passing 1 to setIsHideConfirmButton hides the tappable area and
 * its divider. Tapping the area never dismisses the dialog; dismissing is left to the listener.
 */
package com.pelmevex.zozo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;

/**
 * 自定义Dialog
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private static String TAG = "ConfirmDialog";
    private Context mContext;
    private TextView titleText, contentText;
    private OnCloseListener listener;
    private String content, negativeName, positiveName, title;
    private LinearLayout mDissmiss;
    private View horizontalDevide;
    /**
     * 0 by default, which shows the tappable area; only the value 1 hides it, and any other value
     * acts like 0.
     */
    private int confirmButtonState = 0;

    public ConfirmDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public ConfirmDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
    }

    public ConfirmDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
        // Logs the content at error level each time this constructor runs.
        Log.e(TAG, "constractor_content: " + content);
    }

    public ConfirmDialog(Context context, String content) {
        // Uses the MyDialogStyle theme instead of a caller-chosen one.
        super(context, R.style.MyDialogStyle);
        this.mContext = context;
        this.content = content;
    }

    protected ConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public ConfirmDialog setTitle(String s) {
        title = s;
        return this;
    }

    public ConfirmDialog setPositiveButton(String s) {
        positiveName = s;
        return this;
    }

    /**
     * Only read in initView, so a call after the first show has no effect on the layout.
     */
    public ConfirmDialog setIsHideConfirmButton(int s) {
        this.confirmButtonState = s;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_custom_confirm_dialog);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        contentText = findViewById(R.id.content);
        // Content is applied here, not in initData; constructors without content leave it null.
        contentText.setText(content);
        titleText = findViewById(R.id.title);
        horizontalDevide = findViewById(R.id.dialog_confirm_middle_devide);
        mDissmiss = findViewById(R.id.ll_want_to_dismiss);


        // With the area hidden the listener can never fire, and since outside touches are off,
        // only the back key (still cancelable by default) can close the dialog.
        if (confirmButtonState == 1) {
            mDissmiss.setVisibility(View.GONE);
            horizontalDevide.setVisibility(View.GONE);

        }
    }

    private void initData() {
        if (!TextUtils.isEmpty(positiveName)) {
        }

        if (!TextUtils.isEmpty(negativeName)) {
        }

        // The title is applied only when non-empty, so null or "" keeps the layout's default.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }


    private void initEvent() {
        // Only this area gets a click handler, so onClick never sees any other view id.
        mDissmiss.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //确认回调和数据取回
            case R.id.ll_want_to_dismiss:
                // Always reports confirm = true with an empty value; with no listener the tap does
                // nothing and the dialog stays shown.
                if (listener != null) {
                    listener.onClick(this, true, "");
                }
                break;
        }
    }

    public interface OnCloseListener {
        public void onClick(Dialog dialog, boolean confirm, String value);
    }

}
