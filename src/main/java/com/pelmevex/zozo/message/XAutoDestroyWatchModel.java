/*
 * Holds a message id, a sender id, an int countdown and an isRemoving flag, all public and
 * starting at Java defaults.
 */
package com.pelmevex.zozo.message;

public class XAutoDestroyWatchModel {
    public long msgid;
    public long fromgk;
    public int countdown;
    public boolean isRemoving;
}
