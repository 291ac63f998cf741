package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Dark bubble with a row of text items (copy, forward ...) shown over a long-pressed list cell.
 * The bubble is centred on the given screen x and sits just above the given screen y, or below
 * it when there is no room above.
 */
public class PopupList {

    private final Context mContext;
    private PopupWindow mPopupWindow;

    public PopupList(Context context) {
        mContext = context;
    }

    /**
     * Told before the bubble opens (returning false keeps it closed) and when an item is tapped.
     */
    public interface PopupListListener {
        boolean showPopupList(View adapterView, View contextView, int contextPosition);

        void onPopupListClick(View contextView, int contextPosition, int position);
    }

    public void showPopupListWindow(final View anchorView, final int contextPosition, int rawX, int rawY,
                                    List<String> popupItemList, final PopupListListener listener) {
        if (listener != null && !listener.showPopupList(anchorView, anchorView, contextPosition)) {
            return;
        }
        float density = mContext.getResources().getDisplayMetrics().density;
        int padH = (int) (12 * density);
        int padV = (int) (9 * density);

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(0xdd, 0x33, 0x33, 0x33));
        bg.setCornerRadius(6 * density);
        layout.setBackground(bg);

        for (int i = 0; i < popupItemList.size(); i++) {
            if (i > 0) {
                View divider = new View(mContext);
                divider.setBackgroundColor(Color.argb(0x66, 0xff, 0xff, 0xff));
                layout.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            TextView item = new TextView(mContext);
            item.setText(popupItemList.get(i));
            item.setTextColor(Color.WHITE);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padH, padV, padH, padV);
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPopupListClick(anchorView, contextPosition, position);
                    }
                    hidePopupListWindow();
                }
            });
            layout.addView(item);
        }

        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = layout.getMeasuredWidth();
        int height = layout.getMeasuredHeight();
        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);

        int x = Math.max(0, rawX - width / 2);
        int y = rawY - height;
        if (y < 0) {
            y = rawY;
        }
        mPopupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, x, y);
    }

    private void hidePopupListWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
