// Stand-in for the PayUmoney SDK's payment screen (com.payUMoney.sdk), which no registry serves
// here. It is a billing stand-in: it shows nothing, takes no money and finishes at once. The
// answer is unpaid (RESULT_CANCELED) unless a test's own call set the outcome of the next payment:
// paid (RESULT_OK with extra "paymentId"), failed (result code 90 with extra "result") or back
// without login (result code 8). A set outcome is used once, then it is unpaid again.
package com.payUMoney.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayUmoneyStandInActivity extends Activity {

    public static final int RESULT_FAILED = 90;
    public static final int RESULT_BACK_WITHOUT_LOGIN = 8;

    private static int nextResultCode = RESULT_CANCELED;
    private static Intent nextData;

    /** for tests: the next payment succeeds with this payment id */
    public static synchronized void setNextPaid(String paymentId) {
        nextResultCode = RESULT_OK;
        nextData = new Intent().putExtra("paymentId", paymentId);
    }

    /** for tests: the next payment fails, with this "result" ("cancel" or a failure text) */
    public static synchronized void setNextFailed(String result) {
        nextResultCode = RESULT_FAILED;
        nextData = new Intent().putExtra("result", result);
    }

    /** for tests: the user goes back from the next payment without logging in to PayUmoney */
    public static synchronized void setNextBackWithoutLogin() {
        nextResultCode = RESULT_BACK_WITHOUT_LOGIN;
        nextData = null;
    }

    private static synchronized void answer(Activity activity) {
        activity.setResult(nextResultCode, nextData);
        nextResultCode = RESULT_CANCELED;
        nextData = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        answer(this);
        finish();
    }
}
