// Stand-in for com.baidu.aip.asrwakeup3.core.recog.IStatus of the Baidu speech demo core (not
// served): the recognition states, which MessageStatusRecogListener sends as msg.what.
package com.baidu.aip.asrwakeup3.core.recog;

public interface IStatus {
    /** Idle: nothing is being recognised. */
    int STATUS_NONE = 2;
    /** The recogniser has started and waits for speech. */
    int STATUS_READY = 3;
    /** Recognition has ended, with a result or an error. */
    int STATUS_FINISHED = 6;
}
