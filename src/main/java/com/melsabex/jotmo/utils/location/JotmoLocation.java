/*
 * Answers a Flutter method-channel query on whether device location is switched on. handle keeps
 * the call, reply and context in fields, then matches the method name exactly. The matching path
 * reads the system LocationManager and replies with one boolean. A method name that matches
 * nothing gets no reply from this class.
 */
package com.melsabex.jotmo.utils.location;

import android.content.Context;
import android.location.LocationManager;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class JotmoLocation {

    MethodCall call;
    MethodChannel.Result result;
    Context context;

    public void handle(@NonNull MethodCall call, @NonNull MethodChannel.Result result, Context context) {
        this.call = call;
        this.result = result;
        this.context = context;
        if (call.method.contentEquals("JotmoLocation.isLocationServiceEnabled")) {
            isLocationServiceEnabled();
        }
    }

    private void isLocationServiceEnabled(){
        boolean enabled = this.checkLocationService();
        this.result.success(enabled);
    }

    private boolean checkLocationService() {
        LocationManager manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when either provider is on; for example, GPS off and network on still yields true.
        return gpsEnabled || networkEnabled;
    }
}
