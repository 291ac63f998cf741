/*
 * Shows a full-screen dropdown of five tappable options over a dimmed activity window and reports
 * the chosen one to a listener. The constructor inflates the layout and starts fading the activity
 * window from full to half opacity. It also wires each option to call onItemSelected with the
 * caller's where value and a fixed code, then dismiss and fade the window back to full opacity.
 * showPopupWindow either shows the popup under an anchor or takes that same dismiss-and-restore
 * path. Dimming happens only in the constructor, so showing the popup again after a dismiss does
 * not darken the window.
 */
package com.pelmevex.zozo.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmevex.zozo.R;

public class SelectHotelDistancePop extends PopupWindow {
    private String TAG = SelectHotelDistancePop.class.getSimpleName();
    /**
     * Codes passed as index to onItemSelected; tip_text0 through tip_text3 report these four
     * values in that order.
     */
    public static final int FROM_CEMERA = 1000;
    public static final int FROM_ALBUM = 1001;
    public static final int FROM_GOODS = 1002;
    public static final int FROM_CERTIFICATE = 1003;
    /**
     * Stays null until setDistanceListener is called; every option handler dereferences it without
     * a check.
     */
    private DistanceSelectListener listener;
    private Activity activity;
    private View contentView;

    /**
     * The where argument is captured by all five handlers and passed back unchanged, so one
     * listener can tell several popups apart.
     */
    public SelectHotelDistancePop(final Activity activity, final int where) {
        super();
        this.activity = activity;
        LayoutInflater LayoutInflater = android.view.LayoutInflater.from(activity);
        contentView = LayoutInflater.inflate(R.layout.popup_top_arrow_distancelayout, null);
        setContentView(contentView);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Not focusable, so the popup does not take key focus from the activity.
        setFocusable(false);
        // Fades the activity window to half opacity as soon as the popup is built, before
        // showPopupWindow is ever called.
        dimBackground(1.0f, 0.5f);
        update();

        setAnimationStyle(R.style.AnimBottom);

        TextView tipText = (TextView) contentView.findViewById(R.id.tip_text1);
        tipText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setDistanceListener must have been called before any option is tapped. This one
                // reports FROM_ALBUM with the where value given to the constructor.
                listener.onItemSelected(where, FROM_ALBUM);
                dismiss();
                dimBackground(0.5f, 1.0f);
            }
        });
        tipText = (TextView) contentView.findViewById(R.id.tip_text2);
        tipText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onItemSelected(where, FROM_GOODS);
                dismiss();
                dimBackground(0.5f, 1.0f);
            }
        });
        tipText = (TextView) contentView.findViewById(R.id.tip_text3);
        tipText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onItemSelected(where, FROM_CERTIFICATE);
                dismiss();

                dimBackground(0.5f, 1.0f);
            }
        });

        tipText = (TextView) contentView.findViewById(R.id.tip_text4);
        tipText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // tip_textN reports FROM_CEMERA + N, so this last option reports 1004.
                listener.onItemSelected(where, FROM_CERTIFICATE + 1);
                dismiss();
                dimBackground(0.5f, 1.0f);
            }
        });
        // Wired last, but it reports the lowest code, FROM_CEMERA (1000).
        tipText = (TextView) contentView.findViewById(R.id.tip_text0);
        tipText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onItemSelected(where, FROM_CEMERA);
                dismiss();
                dimBackground(0.5f, 1.0f);
            }
        });
    }

    /**
     * 使背景变暗
     */
    private void dimBackground(float from, float to) {
        // Animates window alpha from from to to over 500 ms. For example, a fade from 1.0 to 0.5
        // passes 0.75 at 250 ms under the default accelerate-decelerate curve.
        final Window window = activity.getWindow();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame reads the current attributes, changes only alpha and writes them
                // back, so other window settings are kept.
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = (float) animation.getAnimatedValue();
                window.setAttributes(params);
            }
        });
        valueAnimator.start();
    }

    /**
     * Acts as a toggle: a call while hidden shows the popup, and a call while showing dismisses it
     * and restores the window opacity.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            Log.e(TAG, "view_location: ");

            // Anchors the popup below the parent view.
            showAsDropDown(parent);
        } else {
            this.dismiss();
            dimBackground(0.5f, 1.0f);
        }

    }

    public void setDistanceListener(DistanceSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the where value given to the constructor and the chosen option code, from 1000 to
     * 1004.
     */
    public interface DistanceSelectListener {
        void onItemSelected(int where, int index);
    }

}
