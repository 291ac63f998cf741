package com.pelmevex.zozo.interf;

import android.view.View;

import com.pelmevex.zozo.message.XMessageModel;

/**
 * Cell callbacks of the chat message list (C1_MessageAdapter).
 */
public interface MsgCellDelegate {

    void didSelectedAvatarOnMessage(XMessageModel msg, int position);

    void didonLongAvatarOnMessage(XMessageModel msg, int position);

    void didDoubleSelectedOnTextMessage(XMessageModel msg, int position);

    void multiMediaMessageDidSelectedOnMessage(XMessageModel msg, int position, View view);

    void needPopMenu(XMessageModel msg, View view, int position);

    void onCellDisplayed(XMessageModel msg);

    void retreatedEditAgain(XMessageModel msg);
}
