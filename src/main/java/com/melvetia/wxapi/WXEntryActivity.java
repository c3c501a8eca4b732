/*
 * Receives WeChat's callback intent, hands it to WeChatModule.handleIntent, and closes immediately
 * without showing anything.
 */
package com.melvetia.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.theweflex.react.WeChatModule;

public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WeChatModule.handleIntent(this.getIntent());
        finish();
    }
}
