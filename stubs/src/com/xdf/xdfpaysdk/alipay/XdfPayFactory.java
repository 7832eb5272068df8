/* Stand-in for the xdfpay SDK's XdfPayFactory (not served here): gives the pay object for a bank id. */
package com.xdf.xdfpaysdk.alipay;

public class XdfPayFactory {

    private static final XdfPayFactory FACTORY = new XdfPayFactory();

    public static XdfPayFactory getXdfPayFactory() {
        return FACTORY;
    }

    public XdfPayEabc createXdfPay(String bankId) {
        return new XdfPayEabc();
    }
}
