/*
 * Shows a dropdown popup of up to three rows, each an optional icon plus a label, anchored under a
 * view. The constructor inflates the layout and calls initView. initView hides any row whose label
 * is empty and any icon whose resource id is 0, then registers this popup as the click handler for
 * the three rows. A row tap sends its MENUITEM and label to the listener set by
 * setOnItemClickListener, then dismisses the popup. Both constructor arrays must hold at least
 * three entries, because indexes 0 to 2 are read without checks.
 */
package com.pelmevex.zozo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmevex.zozo.R;

public class PopupMenu extends PopupWindow implements View.OnClickListener {
    /**
     * Kept so showLocation can convert its dp offsets with dip2px.
     */
    private Activity activity;
    /**
     * Labels indexed 0 to 2, one per row; onClick reads them again to report the tapped label.
     */
    private String[] tabs;
    private View popView;
    ImageView imageView1, imageView2, imageView3;
    private View v_item1, v_item2, v_item3;
    TextView tvAboutUs, tvAboutUs2, tvAboutUs3;
    private View v2,v3;

    public enum MENUITEM {
        ITEM1, ITEM2, ITEM3
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClick(MENUITEM item, String text);
    }

    public PopupMenu(final Activity activity, String[] tabs, int[] rids) {
        super(activity);
        this.activity = activity;
        this.tabs = tabs;

        LayoutInflater mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popView = mLayoutInflater.inflate(R.layout.popup_menu, null);
        this.setContentView(popView);
        // Fixed width of 120dp; at density 2.0, dip2px turns this into 240 px.
        this.setWidth(dip2px(activity, 120));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // Gives the window a transparent background; with focusable and outside-touchable set, a
        // tap outside or the back key dismisses the popup.
        this.setBackgroundDrawable(new ColorDrawable(0));
        initView(rids);
    }

    private void initView(int[] rids) {
        imageView1 = (ImageView) popView.findViewById(R.id.imageview1);
        imageView2 = (ImageView) popView.findViewById(R.id.imageview2);
        imageView3 = (ImageView) popView.findViewById(R.id.imageview3);
        v_item1 = popView.findViewById(R.id.ly_item1);
        v_item2 = popView.findViewById(R.id.ly_item2);
        v_item3 = popView.findViewById(R.id.ly_item3);
        tvAboutUs = (TextView) v_item1.findViewById(R.id.tv_about_us);
        tvAboutUs2 = (TextView) v_item2.findViewById(R.id.tv_check_update);
        tvAboutUs3 = (TextView) v_item3.findViewById(R.id.tv_feedback);
        v2=popView.findViewById(R.id.view1);
        v3=popView.findViewById(R.id.view2);
        // An empty label removes the whole row; for rows 2 and 3 the matching divider view is
        // hidden as well, so no stray separator is left.
        if (tabs[0].isEmpty()) {
            v_item1.setVisibility(View.GONE);
        } else {
            v_item1.setVisibility(View.VISIBLE);
            tvAboutUs.setText(tabs[0]);
        }
        if (tabs[1].isEmpty()) {
            v_item2.setVisibility(View.GONE);
            v2.setVisibility(View.GONE);
        } else {
            v_item2.setVisibility(View.VISIBLE);
            tvAboutUs2.setText(tabs[1]);
        }
        if (tabs[2].isEmpty()) {
            v_item3.setVisibility(View.GONE);
            v3.setVisibility(View.GONE);
        } else {
            v_item3.setVisibility(View.VISIBLE);
            tvAboutUs3.setText(tabs[2]);
        }
        // A resource id of 0 means no icon: the row keeps its label but the image is taken out of
        // the layout.
        if (rids[0] == 0) {
            imageView1.setVisibility(View.GONE);
        } else {
            imageView1.setVisibility(View.VISIBLE);
            imageView1.setImageResource(rids[0]);
        }
        if (rids[1] == 0) {
            imageView2.setVisibility(View.GONE);
        } else {
            imageView2.setVisibility(View.VISIBLE);
            imageView2.setImageResource(rids[1]);
        }
        if (rids[2] == 0) {
            imageView3.setVisibility(View.GONE);
        } else {
            imageView3.setVisibility(View.VISIBLE);
            imageView3.setImageResource(rids[2]);
        }
        v_item1.setOnClickListener(this);
        v_item2.setOnClickListener(this);
        v_item3.setOnClickListener(this);
    }

    /**
     * Anchors the popup below parent and shifts it up by 8dp. The int cast in dip2px truncates
     * toward zero, so at density 2.0 the offset is -15 px rather than -16.
     */
    public void showLocation(View parent) {
        showAsDropDown(parent,
                dip2px(activity, 0),
                dip2px(activity, -8));
    }

    @Override
    public void onClick(View view) {
        // These defaults remain only if the view is none of the three rows, and those rows are the
        // only views given this listener.
        MENUITEM item = null;
        String value = "";
        if (view == v_item1) {
            item = MENUITEM.ITEM1;
            value = tabs[0];
            // Re-applies the row's label before reporting it; an empty label hides the text view.
            if (value.isEmpty())
                tvAboutUs.setVisibility(View.GONE);
            else
                tvAboutUs.setText(value);
        } else if (view == v_item2) {
            item = MENUITEM.ITEM2;
            value = tabs[1];
            if (value.isEmpty())
                tvAboutUs2.setVisibility(View.GONE);
            else
                tvAboutUs2.setText(value);
        } else if (view == v_item3) {
            item = MENUITEM.ITEM3;
            value = tabs[2];
            if (value.isEmpty())
                tvAboutUs3.setVisibility(View.GONE);
            else
                tvAboutUs3.setText(value);
        }
        // The listener is optional; the popup is dismissed whether or not one is set.
        if (onItemClickListener != null) {
            onItemClickListener.onClick(item, value);
        }
        dismiss();
    }

    /**
     * Multiplies dp by the screen density and adds 0.5 before the int cast, which rounds positive
     * values to the nearest pixel.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
