/*
 * A dialog that cannot be cancelled, with a close image and a VIP button, and each forwards its
 * click to a listener supplied from outside. Views are looked up and wired in onCreate, which runs
 * when the dialog is first shown. The handlers read the listener fields at click time, so the
 * setters may be called before or after show, but both listeners must be set before the user taps,
 * as neither handler checks for null. The dialog never dismisses itself; closing is left to the
 * listeners.
 */
package com.pelmevex.zozo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelmevex.zozo.R;

public class ComeAcrossDialog extends Dialog {

    private Context mComtext;
    private onCloseClickListener closeClickListener;
    private onVipClickListener vipClikListener;
    private Button vipButton;
    private ImageView closeButton;

    @Override
    protected void onStart() {
        // Clears the window background each time the dialog starts, so only the layout's own
        // drawing is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public ComeAcrossDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mComtext = context;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.come_across_back_openvip_dialog);
        // The back key and outside touches cannot close it, so the close image's listener is the
        // only way out.
        setCancelable(false);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        vipButton = findViewById(R.id.bt_comeacross_signupvip);
        closeButton = findViewById(R.id.iv_dialog_comeacross_close);
    }

    private void initData() {
    }


    private void initEvent() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Throws if no close listener was set.
                closeClickListener.onCloseClick();
            }
        });
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Throws if no VIP listener was set.
                vipClikListener.onVipClick();
            }
        });
    }

    public void setOnCloseClickListener(onCloseClickListener listener) {
        this.closeClickListener = listener;
    }

    public void setOnVipClickListener(onVipClickListener listener) {
        this.vipClikListener = listener;
    }


    public interface onCloseClickListener {
        public void onCloseClick();
    }
    public interface onVipClickListener {
        public void onVipClick();
    }
}
