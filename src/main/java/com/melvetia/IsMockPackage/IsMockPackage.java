/*
 * Gives React Native one native module, a new IsMock bound to the context it is handed, and no
 * view managers.
 */
package com.melvetia.IsMockPackage;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/** Registers the isMock module; the app lists it in getPackages(). */
public class IsMockPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The returned list is immutable, so a caller that wants to add modules has to copy it
        // first.
        return Collections.singletonList(new IsMock(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
