package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android), which is not served.
 * Alipay is a billing service and is not rebuilt here: no payment is made, and pay() answers
 * "unpaid" in Alipay's own result format (resultStatus 6001, the pay sheet left without paying).
 * Only a test may change the answer, through setResultStatus. Only the members the app calls are here.
 */
public class PayTask {

    private static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * For tests: the resultStatus the next pay() calls answer with ("9000" = paid).
     */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /**
     * Answers at once (the real call blocks until the pay sheet closes) with
     * resultStatus={..};memo={..};result={..}.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }
}
