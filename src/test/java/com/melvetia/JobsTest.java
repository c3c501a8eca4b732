/*
 * Runs the app's native modules under Robolectric through two helpers. ReactHost calls module
 * methods by name and records in host.js what JavaScript would get. WeChatApp is a fake installed
 * WeChat that returns the request the SDK started and answers it by starting the app's entry
 * activity. Each test checks requests, started activities and recorded JS values.
 */
package com.melvetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.facebook.react.bridge.ReadableMap;
import com.melvetia.host.ReactHost;
import com.melvetia.host.WeChatApp;
import com.melvetia.pay.Constants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * A complete pay order of seven fields; the payWX test drops ",sign:f" to build one with a
     * field missing.
     */
    private static final String ORDER = "{appid:a,partnerid:b,prepayid:c,noncestr:d,timestamp:1,package:e,sign:f}";
    private final WeChatApp wechat = new WeChatApp();
    private final ReactHost host = new ReactHost();
    private final Application app = host.activity.getApplication();

    /**
     * Running this after a test's own destroy does nothing, since the first call empties the
     * module map.
     */
    @After
    public void destroy() {
        host.destroy();
    }

    /**
     * Adds a last known fix for one provider and keeps the earlier ones, runs the check, and
     * removes the success entry so later calls start clean; null means success never fired.
     */
    private Object isMock(String provider, boolean mock) throws Exception {
        Location location = new Location(provider);
        location.setMock(mock);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(provider, location);
        host.call("isMock", "checkMockLocationProvider", host.callback("error"), host.callback("success"));
        return host.js.remove("success");
    }

    /**
     * Trace: with no permission the error callback fires. After the grant, a clean GPS fix still
     * yields true because the earlier mocked network fix remains, and only clearing that one too
     * gives false.
     */
    @Test
    public void isMockTellsWhetherTheLastNetworkOrGpsFixIsMocked() throws Exception {
        assertNull(isMock(LocationManager.NETWORK_PROVIDER, true));
        assertEquals(List.of("Location permission not granted"), host.js.remove("error"));
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(List.of(true), isMock(LocationManager.GPS_PROVIDER, false));
        assertEquals(List.of(false), isMock(LocationManager.NETWORK_PROVIDER, false));
        assertTrue(host.js.isEmpty());
    }

    /**
     * Counts register messages for this app id among all broadcasts sent so far in the test;
     * idling the main looper first lets receivers answer the refresh.
     */
    private long registrations() {
        app.sendBroadcast(new Intent(ConstantsAPI.ACTION_REFRESH_WXAPP));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> ("weixin://registerapp?appid=" + Constants.WEIXIN_APP_ID).equals(sent.getStringExtra("_mmessage_content")))
                .count();
    }

    /**
     * 2 is one registration at start plus one for the refresh; after destroy the refresh adds
     * none, and a late pay answer records nothing.
     */
    @Test
    public void paymentRegistersWithWeChatOnStartAndRefreshUntilDestroyed() throws Exception {
        assertEquals(2, registrations());
        host.call("Payment", "payWX", ORDER);
        Intent request = wechat.takeRequest();
        host.destroy();
        assertEquals(2, registrations());
        wechat.answer(request);
        assertTrue(host.js.isEmpty());
    }

    /**
     * Without sign nothing reaches WeChat; the full order arrives with each field in its PayReq
     * slot, and the cancelled answer (errCode -2) reaches JS as wxPayResp.
     */
    @Test
    public void payWXSendsTheWholeOrderOrNothingAndTheResultReachesJS() throws Exception {
        host.call("Payment", "payWX", ORDER.replace(",sign:f", ""));
        assertNull(wechat.takeRequest());
        host.call("Payment", "payWX", ORDER);
        Intent request = wechat.takeRequest();
        PayReq sent = new PayReq();
        sent.fromBundle(request.getExtras());
        assertEquals(List.of("a", "b", "c", "d", "1", "e", "f"),
                List.of(sent.appId, sent.partnerId, sent.prepayId, sent.nonceStr, sent.timeStamp, sent.packageValue, sent.sign));
        assertTrue(wechat.answer(request).isFinishing());
        ReadableMap resp = (ReadableMap) host.js.get("wxPayResp");
        assertEquals(-2, resp.getInt("errCode"));
        assertEquals("PayReq.Resp", resp.getString("type"));
    }

    @Test
    public void payAliReportsAlipaysResultStatus() throws Exception {
        host.call("Payment", "payAli", "app_id=1");
        ReadableMap resp = (ReadableMap) host.await("aliPayResp");
        assertTrue(resp.getString("errCode").matches("\\d{4}"));
        assertEquals("", resp.getString("errStr"));
    }

    /**
     * The state passed to sendAuthRequest comes back in WeChat_Resp because WeChatApp copies the
     * request's state into its answer.
     */
    @Test
    public void weChatLoginAnswerReachesRCTWeChatAndTheEntryFinishes() throws Exception {
        host.call("RCTWeChat", "registerApp", Constants.WEIXIN_APP_ID, host.callback("registered"));
        host.call("RCTWeChat", "sendAuthRequest", "snsapi_userinfo", "s", host.callback("sent"));
        assertTrue(wechat.answer(wechat.takeRequest()).isFinishing());
        ReadableMap resp = (ReadableMap) host.js.get("WeChat_Resp");
        assertEquals("SendAuth.Resp", resp.getString("type"));
        assertEquals("s", resp.getString("state"));
    }

    /**
     * Manifest resolves to the app's own com.melvetia.Manifest, hence android.Manifest above; only
     * the first two activities are checked for export.
     */
    @Test
    public void manifestDeclaresAndUsesThePermissionAndExportsTheWeChatEntries() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo("com.melvetia", PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES);
        assertEquals(Manifest.permission.JPUSH_MESSAGE, info.permissions[0].name);
        assertTrue(List.of(info.requestedPermissions).contains(Manifest.permission.JPUSH_MESSAGE));
        assertTrue(info.activities[0].exported && info.activities[1].exported);
    }
}
