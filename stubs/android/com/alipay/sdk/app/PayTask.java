// Stand-in for com.alipay.sdk.app.PayTask of the Alipay Android SDK. Alipay is a billing service,
// so it gets a plain stand-in rather than its SDK, which would call Alipay. pay(String, boolean)
// answers "cancelled by the user" in Alipay's result-string format, resultStatus={6001};memo={...};result={}, the format marketPayment and
// marketPayment_customAmount parse, unless a test has first called
// PayTask.setNextResultForTest(String); that result is then returned once.
// Only tests may call the *ForTest methods; the app never does.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    // memo: "\u7528\u6237\u4e2d\u9014\u53d6\u6d88" (user cancelled midway), as the SDK reports it
    private static final String RESULT_CANCELLED =
            "resultStatus={6001};memo={\u7528\u6237\u4e2d\u9014\u53d6\u6d88};result={}";

    private static String nextResultForTest;
    private static String lastOrderInfoForTest;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    // Blocking in the SDK (the app calls it on a worker thread); returns the result string.
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // Unlike the SDK, which opens Alipay's pay page and blocks until done, this returns at
        // once.
        synchronized (PayTask.class) {
            lastOrderInfoForTest = orderInfo;
            String result = nextResultForTest;
            nextResultForTest = null;
            return result != null ? result : RESULT_CANCELLED;
        }
    }

    // Test hook: the next pay call returns this result string (null: back to the cancelled one).
    public static synchronized void setNextResultForTest(String result) {
        nextResultForTest = result;
    }

    // Test hook: the order string passed to the last pay call, or null.
    public static synchronized String getLastOrderInfoForTest() {
        return lastOrderInfoForTest;
    }
}
