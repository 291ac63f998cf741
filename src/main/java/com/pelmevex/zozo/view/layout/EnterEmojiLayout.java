package com.pelmevex.zozo.view.layout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.fragment.EmojiFragment;
import com.pelmevex.zozo.view.emoji.Emotion;
import com.pelmevex.zozo.view.emoji.EmotionsIndicatorView;
import com.pelmevex.zozo.view.emoji.EmotionsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment input bar with an emoji panel. The emoji button swaps between the keyboard and the
 * panel; the panel pages through the small emoji, 20 to a page with a delete key at the end.
 */
public class EnterEmojiLayout extends EnterLayout {

    /**
     * Which emoji the panel offers.
     */
    public enum EmojiType {
        SmallOnly
    }

    private static final int EMOJI_PER_PAGE = 20;
    private static final int ITEM_HEIGHT_DP = 40;
    private static final int ITEM_PADDING_DP = 4;

    private final View mEmojiButton;
    private final View mEmojiLabel;
    private final View mEmojiPanel;
    private final ViewPager mEmojiPager;
    private final EmotionsIndicatorView mIndicator;

    public EnterEmojiLayout(FragmentActivity activity, View.OnClickListener sendTextOnClick) {
        this(activity, sendTextOnClick, Type.TextOnly, EmojiType.SmallOnly);
    }

    public EnterEmojiLayout(FragmentActivity activity, View.OnClickListener sendTextOnClick,
                            Type type, EmojiType emojiType) {
        super(activity, sendTextOnClick, type);
        mEmojiButton = activity.findViewById(R.id.enter_emoji_btn);
        mEmojiLabel = activity.findViewById(R.id.enter_emoji_label);
        mEmojiPanel = activity.findViewById(R.id.enter_emoji_panel);
        mEmojiPager = (ViewPager) activity.findViewById(R.id.enter_emoji_pager);
        mIndicator = (EmotionsIndicatorView) activity.findViewById(R.id.enter_emoji_indicator);

        final List<List<Emotion>> pages = buildPages();
        final int itemHeight = (int) (ITEM_HEIGHT_DP * activity.getResources().getDisplayMetrics().density);
        mEmojiPager.setAdapter(new FragmentStatePagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                EmojiFragment fragment = new EmojiFragment();
                fragment.init(pages.get(position), EnterEmojiLayout.this, EmojiFragment.Type.Small,
                        itemHeight, ITEM_PADDING_DP);
                return fragment;
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        mIndicator.init(pages.size());
        mEmojiPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mIndicator.playTo(position);
            }
        });

        mEmojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnterPanelShowing()) {
                    closeEnterPanel();
                    popKeyboard();
                } else {
                    hideKeyboard();
                    content.requestFocus();
                    mEmojiPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        // Tapping the text field goes back to the keyboard.
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeEnterPanel();
                return false;
            }
        });
    }

    private static List<List<Emotion>> buildPages() {
        List<List<Emotion>> pages = new ArrayList<List<Emotion>>();
        Emotion[] all = EmotionsUtils.EMOJIDATA;
        for (int start = 0; start < all.length; start += EMOJI_PER_PAGE) {
            List<Emotion> page = new ArrayList<Emotion>();
            for (int i = start; i < Math.min(start + EMOJI_PER_PAGE, all.length); i++) {
                page.add(all[i]);
            }
            page.add(new Emotion("", android.R.drawable.ic_input_delete, 1));
            pages.add(page);
        }
        return pages;
    }

    public boolean isEnterPanelShowing() {
        return mEmojiPanel.getVisibility() == View.VISIBLE;
    }

    public void closeEnterPanel() {
        mEmojiPanel.setVisibility(View.GONE);
    }

    /**
     * Sets the visibility of the emoji button and of the emoji panel (View.VISIBLE / GONE ...).
     */
    public void setInputStyle(int emojiButtonVisibility, int emojiPanelVisibility) {
        mEmojiButton.setVisibility(emojiButtonVisibility);
        if (mEmojiLabel != null) mEmojiLabel.setVisibility(emojiButtonVisibility);
        mEmojiPanel.setVisibility(emojiPanelVisibility);
    }
}
