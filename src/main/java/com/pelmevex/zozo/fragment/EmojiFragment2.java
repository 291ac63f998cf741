/*
 * Shows one page of emotions in a seven-column grid and passes each tap to an EnterLayout2: event
 * type 0 inserts the tapped emotion and type 1 deletes one character. On a first creation, init
 * has to run before onCreateView, because the EmotionsAdapter is built from the list, height and
 * padding that init stores. onSaveInstanceState writes those values to the bundle. When the
 * fragment is recreated without init, onCreateView reads them back and gets the edit layout from
 * the hosting activity through IntfEnterEmojiLayout.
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
import com.pelmevex.zozo.view.layout.EnterLayout2;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情Fragment
 *
 */
public class EmojiFragment2 extends Fragment implements IEMView{

    /**
     * Null until init runs or saved state is restored. onSaveInstanceState and onCreateView use
     * this null to tell an uninitialised instance apart.
     */
    private List<Emotion>       mEmojiData;
    private EnterLayout2        mEnterLayout;

    private  int mItemLayout = R.layout.gridview_emotion_emoji;
    private int deletePos;
    private LayoutInflater    mInflater;
    private Type               mType;

    /**
     * itemHeight goes to the adapter unchanged, while itemPadding is kept in dp and converted to
     * pixels only in onCreateView.
     */
    private int itemHeight         = 0;
    private int itemPadding        = 0;
    private int mGridViewColumns ;  //每行显示多少个表情

    public enum Type {
        Small,
        Big
    }

    @Override
    public void onItemDisplay(Emotion emotion) {

    }
    @Override
    public void onItemClick(Emotion emotion) {

        // Event types other than 0 and 1 fall through both branches and are ignored.
        if(emotion.getEventType() == 0)
            mEnterLayout.insertEmoji(emotion);
        else if(emotion.getEventType() == 1)
            mEnterLayout.deleteOneChar();
    }
    @Override
    public void onPageChangeTo(int position) {

    }

    public void init(List<Emotion> emojiData, EnterLayout2 enterLayout, Type who, int height, int padding) {
        mEmojiData      = emojiData;
        deletePos       = emojiData.size()-1;
        mEnterLayout    = enterLayout;

        itemHeight      = height;
        itemPadding     = padding;

        mType           = who;


        mItemLayout       = R.layout.gridview_emotion_emoji;

        mGridViewColumns = 7;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The page is kept for a recreated fragment, which init does not reach.
        if (mEmojiData != null) {
            // Copying into an ArrayList puts a Serializable list into the bundle, whatever List
            // implementation init received.
            outState.putSerializable("emoji", new ArrayList<Emotion>(mEmojiData));
            outState.putSerializable("type", mType);
            outState.putInt("height", itemHeight);
            outState.putInt("padding", itemPadding);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater =  inflater;
        View view = inflater.inflate(R.layout.emoji_gridview, container, false);

        // After the fragment is recreated, the edit layout and the page from init are fetched
        // again. This only happens if the activity implements IntfEnterEmojiLayout; otherwise
        // mEnterLayout keeps its previous value.
        if(savedInstanceState != null) {  //页面销毁后重新初始化，拿到编辑页面对象
            FragmentActivity activity = getActivity();
            if(activity instanceof IntfEnterEmojiLayout) {
                mEnterLayout = ((IntfEnterEmojiLayout)activity).getEnterLayout();
                List<Emotion> data = (List<Emotion>) savedInstanceState.getSerializable("emoji");
                // An instance that already has a page keeps its own data instead of the saved
                // copy, so init is not run a second time over it.
                if(mEmojiData == null && data != null) {
                    init(data, mEnterLayout, (Type) savedInstanceState.getSerializable("type"),
                            savedInstanceState.getInt("height"), savedInstanceState.getInt("padding"));
                }
            }
        }

        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setNumColumns(mGridViewColumns);


        EmotionsAdapter adapter = new EmotionsAdapter(this.getContext(),mEmojiData);
        // With padding 4 dp, dip2px turns it into pixels for the current screen density, so the
        // same page looks alike on different screens.
        adapter.setHeight(itemHeight, Helper.dip2px(this.getContext(), itemPadding));

        gridView.setAdapter(adapter);
        adapter.setOnItemListener(this);
        gridView.setAdapter(adapter);

        return view;
    }


    /**
     * The hosting activity implements this so that a recreated fragment can find the edit field it
     * writes into.
     */
    public interface IntfEnterEmojiLayout
    {
        public  EnterLayout2    getEnterLayout();
    }
}
