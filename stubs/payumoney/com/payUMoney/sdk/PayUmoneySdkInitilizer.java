// Stand-in for the PayUmoney Android SDK (com.payUMoney.sdk.PayUmoneySdkInitilizer), which no
// registry serves here. Written from the app's callers. It is a billing stand-in: it makes no
// network call and never takes money. startPaymentActivityForResult starts PayUmoneyStandInActivity
// with request code 1001, and that activity answers unpaid (RESULT_CANCELED) unless a test has set
// the outcome of the next payment through PayUmoneyStandInActivity's static setters.
package com.payUMoney.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

public class PayUmoneySdkInitilizer {

    /** the request code the app's onActivityResult looks for */
    public static final int PAYMENT_REQUEST_CODE = 1001;

    public static void startPaymentActivityForResult(Activity activity, PaymentParam paymentParam) {
        Intent intent = new Intent(activity, PayUmoneyStandInActivity.class);
        intent.putExtra("params", paymentParam.getParams());
        activity.startActivityForResult(intent, PAYMENT_REQUEST_CODE);
    }

    public static class PaymentParam {

        private final HashMap<String, String> params = new HashMap<>();

        private PaymentParam(HashMap<String, String> values) {
            params.putAll(values);
        }

        /** the payment fields; no value is null (Volley refuses null params) */
        public HashMap<String, String> getParams() {
            return params;
        }

        public void setMerchantHash(String hash) {
            params.put("hash", hash == null ? "" : hash);
        }

        public static class Builder {

            private final HashMap<String, String> values = new HashMap<>();

            public Builder() {
            }

            private Builder put(String name, String value) {
                values.put(name, value == null ? "" : value);
                return this;
            }

            public Builder setMerchantId(String merchantId) {
                return put("merchantId", merchantId);
            }

            public Builder setKey(String key) {
                return put("key", key);
            }

            public Builder setIsDebug(boolean isDebug) {
                return put("isDebug", String.valueOf(isDebug));
            }

            public Builder setTnxId(String txnId) {
                return put("txnid", txnId);
            }

            public Builder setAmount(double amount) {
                return put("amount", String.valueOf(amount));
            }

            public Builder setPhone(String phone) {
                return put("phone", phone);
            }

            public Builder setProductName(String productName) {
                return put("productinfo", productName);
            }

            public Builder setFirstName(String firstName) {
                return put("firstname", firstName);
            }

            public Builder setEmail(String email) {
                return put("email", email);
            }

            public Builder setsUrl(String sUrl) {
                return put("surl", sUrl);
            }

            public Builder setfUrl(String fUrl) {
                return put("furl", fUrl);
            }

            public Builder setUdf1(String udf1) {
                return put("udf1", udf1);
            }

            public Builder setUdf2(String udf2) {
                return put("udf2", udf2);
            }

            public Builder setUdf3(String udf3) {
                return put("udf3", udf3);
            }

            public Builder setUdf4(String udf4) {
                return put("udf4", udf4);
            }

            public Builder setUdf5(String udf5) {
                return put("udf5", udf5);
            }

            public PaymentParam build() {
                return new PaymentParam(values);
            }
        }
    }
}
