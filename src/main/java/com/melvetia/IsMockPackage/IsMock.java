/*
 * Reports to JavaScript, through the React Native module "isMock", whether the device's last known
 * network or GPS location came from a mock provider. checkMockLocationProvider first checks
 * location permission and sends a message to the error callback if it is missing. Otherwise it
 * reads the cached fix of each provider from LocationManager and tests each non-null one with
 * isLocationFromMockProvider. It then hands the OR of both results to the success callback.
 */
package com.melvetia.IsMockPackage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.IllegalViewOperationException;

public class IsMock extends ReactContextBaseJavaModule {

    public IsMock(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "isMock";
    }


    @ReactMethod
    public void checkMockLocationProvider(Callback errorCallBack,  Callback successCallBack) {
        System.out.println("Greetings from Java");
        // Either fine or coarse permission is enough; only when both are missing does the error
        // callback fire, and the method returns before LocationManager is touched.
        if (ActivityCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            errorCallBack.invoke("Location permission not granted");
            return ;
        }

        try{
            System.out.println("Greetings from Java1");
             LocationManager lm = (LocationManager)this.getReactApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            System.out.println("Greetings from Java2");
            Location networkLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            System.out.println("Greetings from Java3");
            Location gpsLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Both flags start false, so a provider with no cached fix counts as not mocked; if
            // neither provider has a fix, the success callback gets false.
            boolean isNetworkLocationMock = false;
            boolean isGpsLocationMock = false;

            if (networkLocation != null)
                isNetworkLocationMock = isLocationFromMockProvider(getCurrentActivity(), networkLocation);

            if (gpsLocation != null)
                isGpsLocationMock = isLocationFromMockProvider(getCurrentActivity(), gpsLocation);
            // One mocked fix is enough, for example: network fix null and GPS fix mocked gives
            // false || true, so true.
            successCallBack.invoke(isNetworkLocationMock || isGpsLocationMock);

        }catch (IllegalViewOperationException e){
            errorCallBack.invoke(e.getMessage());
        }
    }


    /**
     * Below API 18 (JELLY_BEAN_MR2) the answer comes from the device-wide ALLOW_MOCK_LOCATION
     * setting rather than from the Location passed in, so both providers then get the same result.
     */
    private boolean isLocationFromMockProvider(Context context, Location location) {
        System.out.println("Greetings from Java4");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            System.out.println("Greetings from Java5" +false);
            // From API 18 on, the flag is read from the Location object itself, so each provider's
            // fix is judged separately.
            boolean isMock = location.isFromMockProvider();
            System.out.println("android SDK Version above 18" +isMock);
            return isMock;
        } else {
            String mockLocation = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);

            // Only the exact string "0" counts as mocking off; any other stored value returns
            // true.
            if(mockLocation.equals("0") ) {
                System.out.println("Mock set to false" );
                return false;
            }

            else {
                System.out.println("Mock set to true");
                return true;
            }

        }
    }


}
