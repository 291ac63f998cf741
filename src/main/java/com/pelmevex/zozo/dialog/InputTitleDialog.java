/*
 * Builds, in its constructor, a no-title dialog whose text field and text view are exposed as
 * public fields for callers to wire; back or an outside tap closes it.
 */
package com.pelmevex.zozo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmevex.zozo.R;

/**
 * 自定义 Dialog
 */
public class InputTitleDialog extends  Dialog {

    public Context context;
    public TextView textView;
    public EditText editText;

    public InputTitleDialog(Context context) {
        super(context);
        this.context = context;
        //去掉dialog自带的标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Window features must be requested before content is set, so requestWindowFeature has to
        // stay above this call.
        setContentView(R.layout.dialog_customize);
        initView();
    }

    private void initView() {
        editText = (EditText) findViewById(R.id.edit_text);
        textView = (TextView) findViewById(R.id.sureTe);

    }
}
