package com.pelmevex.zozo.interf;

import org.json.JSONObject;

/**
 * Result of a WebMgr JSON request, on the main thread: err 0 with the answer, or err 1 with null.
 */
public interface WebMgrCompletion {

    void parseJson(JSONObject json, int err);

    void done();
}
