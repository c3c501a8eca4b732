/*
 * Receives the WeChat Pay result intent, forwards it to every live PaymentModule through
 * handleIntent, then finishes immediately.
 */
package com.melvetia.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.melvetia.pay.PaymentModule;

public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PaymentModule.handleIntent(this.getIntent());
        finish();
    }
}
