/*
 * Shows a dialog with a content text and an optional title from its own layout, plus a dismiss row
 * that can be hidden. Content comes in through the constructors. The title, the positive name and
 * the hide state are set by chained setters and read in onCreate, which runs initView, initData
 * and initEvent in that order. The setters therefore take effect only if called before the dialog
 * is first created. Outside taps do not close it.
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

public class RedbagPwdInputDialog extends Dialog implements View.OnClickListener
{
    private static String TAG = ConfirmDialog.class.getSimpleName();

    private Context mContext;

    private TextView titleText;
    private View horizontalDevide;

    private TextView contentText;

    private LinearLayout mDissmiss;

    private ConfirmDialog.OnCloseListener listener;

    private String title, positiveName, negativeName, content;
    private int confirmButtonState = 0;

    public RedbagPwdInputDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public RedbagPwdInputDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
    }

    public RedbagPwdInputDialog(Context context, int themeResId, String content, ConfirmDialog.OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
        Log.e(TAG, "constractor_content: " + content);
    }

    /**
     * Like the themed constructors, but with the theme fixed to R.style.MyDialogStyle.
     */
    public RedbagPwdInputDialog(Context context, String content)
    {
        super(context, R.style.MyDialogStyle);
        this.mContext = context;
        this.content = content;
    }

    protected RedbagPwdInputDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    /**
     * This overload takes a String, so a String argument picks it over
     * Dialog.setTitle(CharSequence). It only stores the value for initData and does not set the
     * window title.
     */
    public RedbagPwdInputDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public RedbagPwdInputDialog setPositiveButton(String positiveName)  {
        this.positiveName = positiveName;
        return this;
    }

    public RedbagPwdInputDialog setIsHideConfirmButton(int confirmButtonState) {
        this.confirmButtonState = confirmButtonState;
        return this;
    }

    /**
     * Order matters: initData writes into titleText and initEvent into mDissmiss, and both are
     * found by initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chatredbag_pwdinput);
        setCanceledOnTouchOutside(false);

        initView();

        initData();

        initEvent();
    }

    private void initView() {
        contentText = (TextView) findViewById(R.id.content);
        contentText.setText(content);
        titleText = (TextView) findViewById(R.id.title);

        horizontalDevide = findViewById(R.id.dialog_confirm_middle_devide);

        mDissmiss = (LinearLayout) findViewById(R.id.ll_want_to_dismiss);// 我再想想按钮

        // Only the value 1 hides the dismiss row and its divider; the default 0 and any other
        // value keep them.
        if (confirmButtonState == 1) {
            mDissmiss.setVisibility(View.GONE);
            horizontalDevide.setVisibility(View.GONE);
        }
    }

    private void initData() {
        if(!TextUtils.isEmpty(positiveName))
        {
        }
        if(!TextUtils.isEmpty(negativeName))
        {
        }
        // A null or empty title leaves whatever the layout's title view already shows.
        if(!TextUtils.isEmpty(title))
        {
            titleText.setText(title);
        }
    }

    private void initEvent() {
        mDissmiss.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
    }

}
