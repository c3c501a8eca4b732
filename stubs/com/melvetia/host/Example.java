/*
 * Each property runs only its own flow: fixes takes comma-separated provider or provider:mock
 * entries, so gps:mock,network sets a mocked GPS fix and a real network fix; auth takes
 * scope,state.
 */
package com.melvetia.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.melvetia.pay.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's example: the host app's part for the inputs fixes, wx, ali and auth. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        WeChatApp wechat = new WeChatApp();
        ReactHost host = new ReactHost();
        if (System.getProperty("fixes") != null) {
            shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            for (String fix : System.getProperty("fixes").split(",")) {
                Location location = new Location(fix.split(":")[0]);
                location.setMock(fix.endsWith(":mock"));
                shadowOf(host.activity.getSystemService(LocationManager.class)).setLastKnownLocation(location.getProvider(), location);
            }
            host.call("isMock", "checkMockLocationProvider", host.callback("error"), host.callback("success"));
        }
        if (System.getProperty("wx") != null) {
            host.call("Payment", "payWX", System.getProperty("wx"));
            Intent request = wechat.takeRequest();
            if (request != null) wechat.answer(request);
        }
        if (System.getProperty("ali") != null) {
            host.call("Payment", "payAli", System.getProperty("ali"));
            host.await("aliPayResp");
        }
        if (System.getProperty("auth") != null) {
            String[] scopeAndState = System.getProperty("auth").split(",");
            host.call("RCTWeChat", "registerApp", Constants.WEIXIN_APP_ID, host.callback("registerApp"));
            host.call("RCTWeChat", "sendAuthRequest", scopeAndState[0], scopeAndState[1], host.callback("sendAuthRequest"));
            wechat.answer(wechat.takeRequest());
        }
        host.destroy();
    }
}
