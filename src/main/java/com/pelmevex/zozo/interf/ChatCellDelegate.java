package com.pelmevex.zozo.interf;

import android.view.View;

import com.pelmevex.zozo.message.XChatModel;

/**
 * Row callbacks of the chat list (C0_ChatAdapter).
 */
public interface ChatCellDelegate {

    void didClickCell(XChatModel xchat, View aView);

    void needPopMenu(XChatModel chat, View aView);
}
