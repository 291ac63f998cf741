// Stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK (not served). No payment service is
// reachable, so every payment ends as cancelled by the user: resultStatus 6001, i.e. unpaid.
// Only a test may choose another status, for the next call alone, with setNextResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String STATUS_UNPAID = "6001";
    private static final String MEMO_UNPAID = "用户取消";

    private static String sNextResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * For tests: the resultStatus the next pay() call answers with. Used once, then pay()
     * answers unpaid again.
     */
    public static synchronized void setNextResultStatus(String resultStatus) {
        sNextResultStatus = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String status = sNextResultStatus;
        sNextResultStatus = null;
        return status;
    }

    /**
     * The app calls this on a worker thread. Returns "resultStatus={..};memo={..};result={..}".
     */
    public String pay(String orderInfo, boolean showLoading) {
        String status = takeResultStatus();
        if (status == null) {
            return "resultStatus={" + STATUS_UNPAID + "};memo={" + MEMO_UNPAID + "};result={}";
        }
        return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
    }
}
