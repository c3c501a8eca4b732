/*
 * Installs a com.tencent.mm package signed with the SDK's own WX_APP_SIGNATURE value, so the SDK
 * treats it as WeChat; answer replies through the SDK's MMessageActV2 channel.
 */
package com.melvetia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the WeChat app: a com.tencent.mm package that the SDK accepts and that answers
 * as WeChat does, unpaid: user cancelled.
 */
public class WeChatApp {
    private final Application app = RuntimeEnvironment.getApplication();

    public WeChatApp() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(ReflectionHelpers.<String>getStaticField(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** The request that reached WeChat, printed, or null. */
    public Intent takeRequest() {
        Intent request = shadowOf(app).getNextStartedActivity();
        System.out.println(request == null ? "nothing reached WeChat" : "WeChat received " + request.getExtras());
        return request;
    }

    /** Answers and starts the entry activity that the answer names. */
    public Activity answer(Intent request) throws Exception {
        Bundle req = request.getExtras(), answer = new Bundle();
        boolean pay = req.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_PAY_BY_WX;
        SendAuth.Resp login = new SendAuth.Resp();
        login.state = req.getString("_wxapi_sendauth_req_state");
        BaseResp resp = pay ? new PayResp() : login;
        resp.transaction = req.getString("_wxapi_basereq_transaction");
        // Every answer is an immediate user cancel, whatever the request held; the real app
        // answers only after the user acts.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.toBundle(answer);
        answer.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = req.getString("_mmessage_appPackage");
        args.targetClassName = args.targetPkgName + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity");
        args.bundle = answer;
        MMessageActV2.send(app, args);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).create().get();
    }
}
