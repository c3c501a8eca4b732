/*
 * Modules here run against a proxy CatalystInstance and no JavaScript: emitted events land in the
 * js map and are printed, and every other call returns null or another proxy.
 */
package com.melvetia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.soloader.SoLoader;
import com.melvetia.IsMockPackage.IsMockPackage;
import com.melvetia.pay.PaymentPackage;
import com.theweflex.react.WeChatPackage;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for React Native's native bridge and JS side, which cannot run on a JVM: it loads the
 * app's packages, calls @ReactMethods by name and keeps and prints what JS gets. Its shadow of
 * Arguments makes Java-only maps where React Native makes JNI-backed ones.
 */
public class ReactHost {
    public final Map<String, Object> js = new HashMap<>();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Map<String, NativeModule> modules = new HashMap<>();

    public ReactHost() {
        SoLoader.setInTestMode();
        ReactApplicationContext context = new ReactApplicationContext(activity.getApplication());
        context.onHostResume(activity);
        context.initializeWithInstance(stand(CatalystInstance.class));
        for (ReactPackage reactPackage : new ReactPackage[]{new IsMockPackage(), new PaymentPackage(), new WeChatPackage()}) {
            for (NativeModule module : reactPackage.createNativeModules(context)) modules.put(module.getName(), module);
        }
        for (NativeModule module : modules.values()) module.initialize();
    }

    public void call(String module, String method, Object... args) throws Exception {
        for (Method m : modules.get(module).getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)) {
                m.setAccessible(true);
                m.invoke(modules.get(module), args);
            }
        }
    }

    public Callback callback(String name) {
        return args -> got(name, Arrays.asList(args));
    }

    /** Runs the main looper until JS gets that name (10 s at most). */
    public Object await(String name) throws InterruptedException {
        for (int i = 0; i < 200 && !js.containsKey(name); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return js.get(name);
    }

    public void destroy() {
        for (NativeModule module : modules.values()) module.invalidate();
        modules.clear();
    }

    private void got(String name, Object value) {
        System.out.println("JS got " + name + " " + value);
        js.put(name, value);
    }

    private <T> T stand(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            Class<?> returns = method.getReturnType();
            if (method.getName().equals("emit")) got((String) args[0], args[1]);
            else if (method.getName().equals("getJSModule")) return stand((Class<?>) args[0]);
            else if (returns.isInterface()) return stand(returns);
            return null;
        }));
    }

    @Implements(Arguments.class)
    public static class ShadowArguments {

        @Implementation
        public static WritableMap createMap() {
            return new JavaOnlyMap();
        }
    }
}
