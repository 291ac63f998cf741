/*
 * Pairs an unsent message with an actionTime value; both fields are public and start as null and
 * 0.
 */
package com.pelmevex.zozo.message;

import com.pelmevex.zozo.db.entity.TMessage;

public class UnsendMsgQueueItem {
    public TMessage unsent;
    public long actionTime;
}
