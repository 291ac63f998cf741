// Stand-in for com.baidu.aip.asrwakeup3.core.recog.listener.IRecogListener (Baidu speech demo
// core, not served): what MyRecognizer tells its listener.
package com.baidu.aip.asrwakeup3.core.recog.listener;

public interface IRecogListener {
    /** Recognition has started. */
    void onAsrReady();

    /** Recognition ended without a result. */
    void onAsrFinishError(int errorCode, String errorMessage);

    /** Recognition was cancelled or released. */
    void onAsrExit();
}
