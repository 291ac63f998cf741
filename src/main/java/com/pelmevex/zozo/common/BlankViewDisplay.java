/*
 * Shows an empty-state panel inside parentView only when num is zero, with an icon and message
 * chosen from isError, the wrongInfo text and whether object is an E1_TweetActivity; any other
 * count hides the panel. The listener overload also hides the retry button on error, or shows it
 * wired to the listener otherwise.
 */
package com.pelmevex.zozo.common;

import android.view.View;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.E1_TweetActivity;

public class BlankViewDisplay {

    public static void setBlank(int num, Object object, boolean isError, View parentView, View.OnClickListener onClickListener) {
        setBlank(num, object, isError, parentView, onClickListener, "");
    }

    /**
     * wrongInfo must not be null, since the private overload calls isEmpty on it; the retry button
     * is updated even when num is nonzero and the panel then gets hidden.
     */
    public static void setBlank(int num, Object object, boolean isError, View parentView, View.OnClickListener onClickListener, String wrongInfo) {
        if (parentView == null) return;
        View btnRetry = parentView.findViewById(R.id.btnRetry);
        if (isError) {
            btnRetry.setVisibility(View.GONE);
        } else {
            btnRetry.setVisibility(View.VISIBLE);
            btnRetry.setOnClickListener(onClickListener);
        }
        setBlank(num, object, isError, parentView, wrongInfo);
    }

    //设置空态图标和阐述
    private static void setBlank(int num, Object object, boolean isError, View parentView, String wrongInfo) {
        boolean needBlank = num == 0;
        if (!needBlank) {
            parentView.setVisibility(View.GONE);
            return;
        }
        parentView.setVisibility(View.VISIBLE);
        // Default icon; for example isError false with an empty wrongInfo keeps it and shows the
        // built-in network-failure message.
        int iconId = R.drawable.ic_exception_no_network;
        if (wrongInfo.isEmpty()) {
            if (isError) {
                if (object instanceof E1_TweetActivity) {
                    iconId = R.drawable.blankpage_image_hi;
                    wrongInfo = "一个动态都木有～";
                } else wrongInfo = "";
            } else wrongInfo = "获取数据失败\n请检查下网络是否通畅";
        } else if (isError) {
            iconId = R.drawable.blankpage_image_loadfail;
        }
        parentView.findViewById(R.id.icon).setBackgroundResource(iconId);
        TextView textViewMessage = (TextView) parentView.findViewById(R.id.message);
        textViewMessage.setText(wrongInfo);
        textViewMessage.setLineSpacing(3,1.2f);
    }

}
