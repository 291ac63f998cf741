/*
 * Pairs a message with a bHandled flag that starts false; both fields are public and mutable.
 */
package com.pelmevex.zozo.message;

/**
 *  消息已读状态的通知项，msg为被已读的消息
 */
public class XReadStateModel {
    public XMessageModel msg;
    public boolean bHandled;
}
