// Stand-in for com.baoyz.actionsheet.ActionSheet (not served): a bottom sheet of buttons shown
// as a support Fragment laid over the activity's content. Other button i calls
// onOtherButtonClick(i) and then onDismiss(false); the cancel button, or a touch outside the
// buttons when allowed, calls onDismiss(true). The buttons are plain Buttons with the titles as
// text, inside the fragment's view.
package com.baoyz.actionsheet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ActionSheet extends Fragment {
    private static final String TAG = "actionSheet";
    private static final String ARG_CANCEL_TITLE = "cancel_button_title";
    private static final String ARG_OTHER_TITLES = "other_button_titles";
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";

    private ActionSheetListener mListener;
    private boolean mDismissed = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    private void show(FragmentManager manager) {
        if (!mDismissed) {
            return;
        }
        mDismissed = false;
        manager.beginTransaction().add(android.R.id.content, this, TAG).commitAllowingStateLoss();
    }

    private void dismiss(boolean isCancel) {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (mListener != null) {
            mListener.onDismiss(this, isCancel);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Bundle args = getArguments();
        String cancelTitle = args.getString(ARG_CANCEL_TITLE);
        String[] otherTitles = args.getStringArray(ARG_OTHER_TITLES);
        final boolean cancelableOutside = args.getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE);

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(0x88000000);
        root.setClickable(true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelableOutside) {
                    dismiss(true);
                }
            }
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        root.addView(panel, panelParams);

        if (otherTitles != null) {
            for (int i = 0; i < otherTitles.length; i++) {
                final int index = i;
                Button button = new Button(context);
                button.setText(otherTitles[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onOtherButtonClick(ActionSheet.this, index);
                        }
                        dismiss(false);
                    }
                });
                panel.addView(button, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        Button cancel = new Button(context);
        cancel.setText(cancelTitle);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        });
        panel.addView(cancel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    public static class Builder {
        private final FragmentManager mFragmentManager;
        private String mCancelButtonTitle;
        private String[] mOtherButtonTitles;
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        public Builder(Context context, FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, mCancelButtonTitle);
            args.putStringArray(ARG_OTHER_TITLES, mOtherButtonTitles);
            args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
            ActionSheet sheet = new ActionSheet();
            sheet.setArguments(args);
            sheet.mListener = mListener;
            sheet.show(mFragmentManager);
            return sheet;
        }
    }

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
