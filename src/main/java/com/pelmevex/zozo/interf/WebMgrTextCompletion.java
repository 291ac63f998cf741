package com.pelmevex.zozo.interf;

/**
 * Result of a WebMgr text request, on the main thread: err 0 with the text, or err 1 with null.
 */
public interface WebMgrTextCompletion {

    void parseText(String text, int err);
}
