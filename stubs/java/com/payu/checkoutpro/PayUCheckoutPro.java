// Stand-in for the PayU checkout SDK, a payment service that cannot run here: it asks the app for
// the payment hash, then answers unpaid unless a test has called PayUCheckoutPro.setPaid (see README).
package com.payu.checkoutpro;

import android.app.Activity;

import com.payu.base.models.PayUPaymentParams;
import com.payu.ui.model.listeners.PayUCheckoutProListener;
import com.payu.ui.model.listeners.PayUHashGenerationListener;

import java.util.HashMap;

public class PayUCheckoutPro {
    private static boolean paid;

    /** For tests only: whether the next payments answer paid. Unpaid unless a test says so. */
    public static void setPaid(boolean paid) {
        PayUCheckoutPro.paid = paid;
    }

    /**
     * Asks the listener for "payment_hash" over key|txnid|amount|productinfo|firstname|email and
     * the empty udf fields; once the hash comes back, answers with the payment's outcome.
     */
    public static void open(Activity activity, final PayUPaymentParams params, final PayUCheckoutProListener listener) {
        HashMap<String, String> valueMap = new HashMap<>();
        valueMap.put("hashName", "payment_hash");
        valueMap.put("hashString", params.getKey() + "|" + params.getTransactionId() + "|" + params.getAmount() + "|"
                + params.getProductInfo() + "|" + params.getFirstName() + "|" + params.getEmail() + "|||||||||||");
        listener.generateHash(valueMap, new PayUHashGenerationListener() {
            @Override
            public void onHashGenerated(HashMap<String, String> map) {
                String status = paid ? "success" : "failure";
                HashMap<Object, Object> response = new HashMap<>();
                response.put("payuResponse", "{\"status\":\"" + status + "\",\"txnid\":\"" + params.getTransactionId()
                        + "\",\"amount\":\"" + params.getAmount() + "\",\"productinfo\":\"" + params.getProductInfo()
                        + "\",\"hash\":\"" + map.get("payment_hash") + "\"}");
                response.put("merchantResponse", status);
                if (paid) {
                    listener.onPaymentSuccess(response);
                } else {
                    listener.onPaymentFailure(response);
                }
            }
        });
    }
}
