package com.pelmevex.zozo.interf;

/**
 * Result of a DBMgr call, passed back with the data it produced and an int whose meaning depends
 * on the call.
 */
public interface DBMgrCompletion {

    public enum DBCompletionResultType {
        DCRT_YES, DCRT_NO, DCRT_NODATA, DCRT_CANLOADMORE, DCRT_NOMOREDATA, DCRT_ISFETCHING, DCRT_MSGID_EXISTS
    }

    void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra);
}
