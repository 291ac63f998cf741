package com.pelmevex.zozo.interf;

import android.view.View;

import com.pelmevex.zozo.model.Dream;

/**
 * Cell callbacks of AnswerDreamMessagerAdapter, the dream counterpart of MsgCellDelegate.
 */
public interface DreamMsgCellDelegate {

    void didSelectedAvatarOnMessage(Dream message, int position);

    void didonLongAvatarOnMessage(Dream message, int position);

    void didDoubleSelectedOnTextMessage(Dream message, int position);

    void multiMediaMessageDidSelectedOnMessage(Dream message, int position, View v);

    void needPopMenu(Dream message, int position);

    void onCellDisplayed(Dream message);
}
