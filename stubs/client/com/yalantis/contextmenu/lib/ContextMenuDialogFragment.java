// Stand-in for com.yalantis.contextmenu.lib.ContextMenuDialogFragment of the Yalantis context
// menu (not served): a dialog in the top right corner listing the menu rows (title, then icon).
// Tapping row i calls onMenuItemClick(row, i) and closes the menu.
package com.yalantis.contextmenu.lib;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;

import java.util.List;

public class ContextMenuDialogFragment extends DialogFragment {
    private static final String ARG_MENU_PARAMS = "menu_params";

    private OnMenuItemClickListener mItemClickListener;

    public static ContextMenuDialogFragment newInstance(MenuParams menuParams) {
        ContextMenuDialogFragment fragment = new ContextMenuDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MENU_PARAMS, menuParams);
        fragment.setArguments(args);
        return fragment;
    }

    public void setItemClickListener(OnMenuItemClickListener listener) {
        mItemClickListener = listener;
    }

    private MenuParams getMenuParams() {
        return getArguments().getParcelable(ARG_MENU_PARAMS);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(getMenuParams().isClosableOutside());
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.TOP | Gravity.END);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MenuParams params = getMenuParams();
        int size = params.getActionBarSize() > 0 ? params.getActionBarSize()
                : ViewGroup.LayoutParams.WRAP_CONTENT;

        int pad = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setClipToPadding(params.isClipToPadding());

        List<MenuObject> objects = params.getMenuObjects();
        for (int i = 0; i < objects.size(); i++) {
            final int position = i;
            MenuObject object = objects.get(i);

            LinearLayout row = new LinearLayout(inflater.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            row.setBackgroundColor(Color.WHITE);

            TextView title = new TextView(inflater.getContext());
            title.setText(object.getTitle());
            title.setTextColor(Color.DKGRAY);
            title.setPadding(pad, 0, pad, 0);
            row.addView(title, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView icon = new ImageView(inflater.getContext());
            icon.setScaleType(ImageView.ScaleType.CENTER);
            if (object.getResource() != 0) {
                icon.setImageResource(object.getResource());
            }
            if (object.getBgResource() != 0) {
                icon.setBackgroundResource(object.getBgResource());
            }
            row.addView(icon, new LinearLayout.LayoutParams(size, size));

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onMenuItemClick(v, position);
                    }
                    dismissAllowingStateLoss();
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (i < objects.size() - 1) {
                View divider = new View(inflater.getContext());
                divider.setBackgroundColor(object.getDividerColor());
                list.addView(divider, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }

            // Rows fade in one after another.
            row.setAlpha(0f);
            row.animate().alpha(1f).setDuration(params.getAnimationDuration())
                    .setStartDelay((long) i * params.getAnimationDuration()).start();
        }
        return list;
    }
}
