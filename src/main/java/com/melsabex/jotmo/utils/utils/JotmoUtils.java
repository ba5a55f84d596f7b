/*
 * Re-enables the app's MainActivity component when it has been explicitly disabled through the
 * package manager. handle runs the fix for its one method name and then replies with null.
 */
package com.melsabex.jotmo.utils.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.melsabex.jotmo.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class JotmoUtils {

    MethodCall call;
    MethodChannel.Result result;
    Context context;

    public void handle(@NonNull MethodCall call, @NonNull MethodChannel.Result result, Context context) {
        this.call = call;
        this.result = result;
        this.context = context;
        if (call.method.contentEquals("JotmoUtils.fixMainActivityEnabled")) {
            fixMainActivityEnabled(context);
            result.success(null);
        }
    }

    /**
     * Being static, it can also run without a channel call when only a Context is at hand.
     */
    public static void fixMainActivityEnabled(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName cn = new ComponentName(context, MainActivity.class);
        int currentState = pm.getComponentEnabledSetting(cn);
        // Only the explicitly disabled state triggers the change; the default manifest state and
        // other states are left as they are. DONT_KILL_APP applies the change without stopping the
        // running app.
        if (currentState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            pm.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
