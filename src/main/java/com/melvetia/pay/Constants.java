/*
 * Holds the WeChat app id that PaymentModule registers.
 */
package com.melvetia.pay;

public class Constants {
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
}
