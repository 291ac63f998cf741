/*
 * Conversation-list entry built either from a stored chat row or from a message. For group chats,
 * setUnread also saves the count through RoomUnread.
 */
package com.pelmevex.zozo.message;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.db.entity.TChat;
import com.pelmevex.zozo.db.entity.TMessage;
import com.pelmevex.zozo.model.Setting.RoomUnread;

public class XChatModel {

	public long cid;// 会话的本地id
	public long chatwith;// 聊天对方（如果是群则为群ID）
	public short chattype;// 2=群
	public long lastmsgdate;// 时间 排序用
	public long lastmsgid;
	public long lastmid;// 最后一条消息
	public long maxsid;
	public String avatar;
	public String name;
	public boolean isMute;
	/**
	 * Kept private so that writes go through setUnread, which keeps the saved group count in step.
	 */
	private int unread;
	public TMessage tmsg;//对应最后一条消息
    
	/**
	 * Copies only cid, chatwith and chattype; the dates, ids, name, avatar and tmsg stay at
	 * defaults until the caller sets them.
	 */
	public XChatModel(TChat chat) {
		cid = chat.getCid();
		chatwith = chat.getChatwith();
		chattype = chat.getChattype();
	}
	
	public XChatModel(TMessage message)
	{
		cid = message.getCid();
		chattype = message.getChattype();
		if (chattype == DBConst.CMT_P2Q) {
			chatwith = message.getTogk();
		} else {
			if(message.getMsgdir()==DBConst.MD_TOME)
				chatwith=message.getFromgk();
			else
				chatwith = message.getTogk();
		}
		lastmsgdate = message.getMsgdate();
		lastmsgid = message.getMessageid();
		lastmid = message.getMid();
		maxsid=message.getSid();
	}

    public void setUnread(int u) {
        unread = u;
        if(chattype == DBConst.CMT_P2Q) {
            RoomUnread.saveUnread(chatwith, unread);
        }
    }

    public int getUnread() {
        return unread;
    }
}
