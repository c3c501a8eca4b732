package com.melvetia.pay;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Links JavaScript, through the module "Payment", to WeChat Pay and Alipay. initialize must run
 * before either pay method because it adds the instance to the static list, creates and registers
 * the IWXAPI, listens for WeChat refresh broadcasts and builds mHandler. payWX parses an order
 * JSON into a PayReq and sends it. WeChat's reply reaches WXPayEntryActivity, then handleIntent,
 * then onResp, which emits "wxPayResp". payAli runs Alipay on a worker thread and posts the result
 * map to mHandler, which emits "aliPayResp" on the main thread.
 */
public class PaymentModule extends ReactContextBaseJavaModule implements IWXAPIEventHandler {

    private static String TAG = PaymentModule.class.getSimpleName();
    /**
     * Static so that handleIntent, called from an activity with no module reference, can reach
     * every live instance; entries are added in initialize and removed in
     * onCatalystInstanceDestroy.
     */
    private static ArrayList<PaymentModule> modules = new ArrayList<>();

    /**
     * Stays null until initialize, so payWX and handleIntent depend on initialize having run.
     */
    private IWXAPI mWXApi = null;
    private ReactApplicationContext reactContext;

    /**
     * Carries Alipay results from the worker thread in payAli back to the main looper before they
     * are emitted to JavaScript.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler;

    /**
     * Kept as a field so onCatalystInstanceDestroy can unregister the same receiver that
     * initialize registered.
     */
    private BroadcastReceiver mRefreshWXAppBR;

    public PaymentModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "Payment";
    }

    /**
     * Returning true lets this module replace any other native module registered under the name
     * "Payment".
     */
    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    @Override
    public void initialize() {
        super.initialize();

        //add it to modules when the react native module getting initialized.
        modules.add(this);
        // wxpay
        mWXApi = WXAPIFactory.createWXAPI(reactContext, Constants.WEIXIN_APP_ID, true);
        mWXApi.registerApp(Constants.WEIXIN_APP_ID);
        mRefreshWXAppBR = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                mWXApi.registerApp(Constants.WEIXIN_APP_ID);
            }
        };
        reactContext.registerReceiver(mRefreshWXAppBR, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));

        // The handler uses the main looper of the activity that is current when initialize runs.
        mHandler = new Handler(getCurrentActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Turns the Alipay result map into an event: errCode carries the result status
                    // string and errStr carries the result body.
                    case SDK_PAY_FLAG: {
                        AliPayResult result = new AliPayResult((Map<String, String>) msg.obj);
                        WritableMap params = Arguments.createMap();
                        params.putString("errCode", result.getResultStatus());
                        params.putString("errStr", result.getResult());
                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("aliPayResp", params);
                    }
                    default:
                }

            }

        };
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        //Remove it when the react instance destroyed.
        modules.remove(this);
        reactContext.unregisterReceiver(mRefreshWXAppBR);
    }

    public static void handleIntent(Intent intent) {
        // Each registered module passes the intent to its own IWXAPI with itself as handler, so
        // onResp runs once per live instance.
        for (PaymentModule module : modules) module.mWXApi.handleIntent(intent, module);
    }

    /**
     * Requests initiated by WeChat are ignored; only responses are forwarded.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WritableMap params = Arguments.createMap();
        params.putInt("errCode", resp.errCode);
        params.putString("errStr", resp.errStr);
        params.putString("openId", resp.openId);
        params.putString("transaction", resp.transaction);
        // Only pay responses get type "PayReq.Resp" and returnKey; other responses carry only the
        // common fields.
        if (resp instanceof PayResp) {
            PayResp payResp = (PayResp) resp;
            params.putString("type", "PayReq.Resp");
            params.putString("returnKey", payResp.returnKey);
        }
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("wxPayResp", params);
    }


    @ReactMethod
    private void payWX(String orderInput){
        try{
            // Expects lowercase keys appid, partnerid, prepayid, noncestr, timestamp, package and
            // sign; if any one is missing, getString throws and no request is sent.
            final JSONObject json = new JSONObject(orderInput);
            final PayReq request = new PayReq();
            request.appId  = json.getString("appid");
            request.partnerId = json.getString("partnerid");
            request.prepayId = json.getString("prepayid");
            request.nonceStr = json.getString("noncestr");
            request.timeStamp = json.getString("timestamp");
            request.packageValue = json.getString("package");
            request.sign = json.getString("sign");
            mWXApi.sendReq(request);
        }catch(JSONException e){
            // Bad JSON only prints a stack trace, so JavaScript receives no event and no error for
            // that call.
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void payAli(final String payParams) {
        // payV2 waits until the Alipay flow finishes and returns its result map, so it runs on a
        // new thread instead of the caller's.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(reactContext.getCurrentActivity());
                Map<String, String> result = alipay.payV2(payParams, true);
                Log.d("cody", result.toString());

                Message msg = new Message();
                // This tag is what the switch in mHandler matches to emit "aliPayResp".
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    private static final int SDK_PAY_FLAG = 0;
}
