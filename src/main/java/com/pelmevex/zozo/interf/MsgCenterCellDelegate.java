package com.pelmevex.zozo.interf;

/**
 * Row callbacks of the message-center lists; data is the row's XMessageModel.
 */
public interface MsgCenterCellDelegate {

    void onItemClick(int position, Object data);

    void onRButtonClick(int position, Object data);
}
