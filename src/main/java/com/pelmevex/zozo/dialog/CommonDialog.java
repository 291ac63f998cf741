/*
 * A two-button dialog showing content text, an optional title and a text input, which reports the
 * user's choice to an OnCloseListener. Chainable setters only store strings; onCreate inflates the
 * layout and initData copies them into the views, so setTitle and the button setters must be
 * called before the first show. Either button calls the listener, if any, and then dismisses the
 * dialog, with the confirm button also passing the trimmed input text.
 */
package com.pelmevex.zozo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmevex.zozo.R;

/**
 * 普通Dialog
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView titleText, contentText,  submitText, cancelText;
    private EditText eTContextText;
    private OnCloseListener listener;
    /**
     * Null unless set; a null or empty title or button name keeps the layout's own text.
     */
    private String content, negativeName, positiveName, title;

    public CommonDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public CommonDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }

    protected CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public CommonDialog(Context context, String content) {
        // Uses the MyDialogStyle theme instead of a caller-chosen one.
        super(context, R.style.MyDialogStyle);
        this.mContext = context;
        this.content = content;
    }

    public CommonDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
    }

    public CommonDialog setTitle(String s) {
        title = s;
        return this;
    }

    public CommonDialog setPositiveButton(String s) {
        positiveName = s;
        return this;
    }

    public CommonDialog setNegativeButton(String s) {
        negativeName = s;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_custom_dialog);
        // Outside touches do not close it, but cancelable is left at its default, so the back key
        // still can.
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        contentText = findViewById(R.id.content);
        eTContextText = findViewById(R.id.et_content);
        titleText = findViewById(R.id.title);
        submitText = findViewById(R.id.submit);
        cancelText = findViewById(R.id.cancel);
    }

    private void initData() {
        // Set whatever its value; constructors that take no content leave it null.
        contentText.setText(content);

        // TextUtils.isEmpty is true for both null and "", so the default label stays in either
        // case.
        if (!TextUtils.isEmpty(positiveName)) {
            submitText.setText(positiveName);
        }

        if (!TextUtils.isEmpty(negativeName)) {
            cancelText.setText(negativeName);
        }

        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }


    private void initEvent() {
        submitText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //确认回调和数据取回
            case R.id.submit:
                //点击回去数据
                String tag = eTContextText.getText().toString().trim();
                // The input is trimmed first: "  abc " reaches the listener as "abc".
                if (listener != null) {
                    listener.onClick(this, true, tag);
                }
                // Dismisses after the callback, whether or not a listener was given.
                dismiss();
                break;
            //取消
            case R.id.cancel:
                if (listener != null) {
                    // Cancel reports confirm = false with an empty string, ignoring any typed
                    // text.
                    listener.onClick(this, false, "");
                }
                dismiss();
                break;
        }
    }

    /**
     * Receives the dialog, whether the confirm button was pressed, and the entered text.
     */
    public interface OnCloseListener {
        public void onClick(Dialog dialog, boolean confirm, String value);
    }

}
