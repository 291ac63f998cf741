/*
 * A dialog that cannot be cancelled, with a close image and a VIP button, built from its own
 * layout, and each control forwards its click to a listener supplied from outside. Views are
 * looked up and wired in onCreate on first show. Handlers read the listener fields at click time,
 * so both setters must have been called before the user taps, since neither handler checks for
 * null. The dialog never dismisses itself; closing is left to the listeners.
 */
package com.pelmevex.zozo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelmevex.zozo.R;

public class ComeAcrossThumbDialog extends Dialog {

    private Context mComtext;
    private onCloseClickListener closeClickListener;
    private onVipClickListener vipClikListener;
    private Button vipButton;
    private ImageView closeButton;
    @Override
    protected void onStart() {
        // Clears the window background each time the dialog starts, so only the layout's own
        // drawing shows.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public ComeAcrossThumbDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mComtext = context;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.come_across_thumbup_isvip_dialog);
        // The back key and outside touches cannot close it, leaving the close image's listener as
        // the only way out.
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
