/*
 * Mutable holder for a message type, a sender id and a message id, all left at Java defaults.
 */
package com.pelmevex.zozo.message;

public class DelTMsgModel {
    public short msgtype;
    public long fromgk;
    public long msgid;

    public DelTMsgModel(){}
}
