/*
 * Shows one page of an emoji picker in a GridView of seven columns, filled from the list given to
 * init through EmotionsAdapter. Taps come back through IEMView.onItemClick, which inserts an emoji
 * into the EnterLayout or deletes one character from it. After recreation, onSaveInstanceState and
 * onCreateView restore the page, provided the host activity implements IntfEnterEmojiLayout.
 */
package com.pelmevex.zozo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.view.emoji.Emotion;
import com.pelmevex.zozo.view.emoji.EmotionsAdapter;
import com.pelmevex.zozo.view.emoji.interf.IEMView;
import com.pelmevex.zozo.view.layout.EnterLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情分页对应的Fragment
 *
 */
public class EmojiFragment extends Fragment implements IEMView {
    private LayoutInflater mInflater;
    private int mItemLayout;
    private List<Emotion> mEmojiData;
    private int mGridViewColumns;
    /**
     * Set by init to the last index of the data; for example, 21 emotions give 20, and an empty
     * list gives -1.
     */
    private int deletePos;// 删除按钮的位置
    private EnterLayout mEnterLayout;
    private int itemHeight = 0;// 每一项的高度
    private int itemPadding = 0;// 每一项的padding
    private Type mType;

    /**
     * 表情的类型分类，大表情或者小表情
     */
    public enum Type {
        Small, Big
    }

    /**
     * 获取容纳EnterLayout的接口
     */
    public interface IntfEnterEmojiLayout {
        EnterLayout getEnterLayout();
    }

    public EmojiFragment() {
        this.mItemLayout = R.layout.gridview_emotion_emoji;
        this.itemHeight = 0;
        this.itemPadding = 0;
    }

    @Override
    public void onItemDisplay(Emotion emotion) {

    }

    @Override
    public void onItemClick(Emotion emotion) {
        // 点击的是表情，插入表情code
        if (emotion.getEventType() == 0) {
            mEnterLayout.insertEmoji(emotion);
        } else if (emotion.getEventType() == 1) {
            mEnterLayout.deleteOneChar();
        }
    }

    /**
     * 初始化数据源和EnterEditText
     *
     * @param data      数据源
     * @param etEnter   全键盘的输入框主界面
     * @param emojiType 表情的类型
     * @param height    表情的高度
     * @param leftWidth 表情的左右间距
     */
    public void init(List<Emotion> data, EnterLayout etEnter, Type emojiType, int height, int leftWidth) {
        this.mEmojiData = data;
        this.deletePos = mEmojiData.size() - 1;
        this.mEnterLayout = etEnter;
        this.itemHeight = height;
        this.itemPadding = leftWidth;
        this.mType = emojiType;
        mItemLayout = R.layout.gridview_emotion_emoji;
        mGridViewColumns = 7;
    }

    @Override
    public void onPageChangeTo(int position) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The page is kept for a recreated fragment, which init does not reach.
        if (mEmojiData != null) {
            outState.putSerializable("emoji", new ArrayList<Emotion>(mEmojiData));
            outState.putSerializable("type", mType);
            outState.putInt("height", itemHeight);
            outState.putInt("padding", itemPadding);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.emoji_gridview, container, false);
        // After recreation the EnterLayout and the page from init are gone, so they are fetched
        // again, but only when the host implements IntfEnterEmojiLayout.
        if (null != savedInstanceState) {
            FragmentActivity activity = getActivity();
            if (activity instanceof EmojiFragment.IntfEnterEmojiLayout) {
                mEnterLayout = ((EmojiFragment.IntfEnterEmojiLayout) activity).getEnterLayout();
                // Unchecked cast of the list stored as an ArrayList in onSaveInstanceState.
                List<Emotion> data = (List<Emotion>) savedInstanceState.getSerializable("emoji");
                // An instance that still holds its data is not re-initialised.
                if (mEmojiData == null && data != null) {
                    init(data, mEnterLayout, (Type) savedInstanceState.getSerializable("type"),
                            savedInstanceState.getInt("height"), savedInstanceState.getInt("padding"));
                }
            }
        }
        GridView mEmotionGv = (GridView) view.findViewById(R.id.gridView);
        mEmotionGv.setNumColumns(mGridViewColumns);
        EmotionsAdapter mAdapter = new EmotionsAdapter(getContext(), mEmojiData);
        // Only the padding is converted from dp to pixels; the height is passed unchanged.
        mAdapter.setHeight(itemHeight, Helper.dip2px(getContext(), itemPadding));

        mEmotionGv.setAdapter(mAdapter);
        mAdapter.setOnItemListener(this);
        mEmotionGv.setAdapter(mAdapter);
        return view;
    }
}
