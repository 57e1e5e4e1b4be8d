// Stand-in for the PayU checkout SDK, a payment service that cannot run here: it asks the app for
// the payment hash, then answers unpaid unless a test has called PayUCheckoutPro.setPaid (see README).
package com.payu.checkoutpro.models;

public class PayUCheckoutProConfig {
    private String merchantName;
    private int merchantLogo;
    private boolean showCbToolbar;

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setMerchantLogo(int merchantLogo) {
        this.merchantLogo = merchantLogo;
    }

    public void setShowCbToolbar(boolean showCbToolbar) {
        this.showCbToolbar = showCbToolbar;
    }
}
