/*
 * Reports to Flutter whether the app holds the storage permission behind its media library. handle
 * stores the call, reply and context and runs getPermission for its one method name. getPermission
 * reads the argument as a string and replies "granted" or "denied", or an error for any other
 * argument.
 */
package com.melsabex.jotmo.utils.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class JotmoPermission {

    MethodCall call;
    MethodChannel.Result result;
    Context context;

    public void handle(@NonNull MethodCall call, @NonNull MethodChannel.Result result, Context context) {
        this.call = call;
        this.result = result;
        this.context = context;
        if (call.method.contentEquals("JotmoPermission.getPermission")) {
            getPermission();
        }
    }

    private int getPermissionByManifestPermissionString(String permission){
        // Returns PERMISSION_GRANTED or PERMISSION_DENIED for the given manifest permission name;
        // it only checks and never prompts the user.
        return ContextCompat.checkSelfPermission(this.context, permission);
    }

    private void getPermission(){
        // The whole arguments object is read as the type, so it must be non-null because toString
        // is called on it.
        String type = call.arguments.toString();
        if(type.contentEquals("mediaLib")){
            // For mediaLib READ_EXTERNAL_STORAGE is checked, or READ_MEDIA_IMAGES from Android 13.
            int hasPermission = this.getPermissionByManifestPermissionString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE);
            if(hasPermission == PackageManager.PERMISSION_GRANTED){
                this.result.success("granted");
            }else{
                this.result.success("denied");
            }
        }

        else{
            // Any type other than mediaLib, for example "camera", replies with error code 1 and a
            // message naming the received argument.
            this.result.error("1", "arguments error", new Exception("arguments error in JotmoPermission.getPermission:" + "arguments is " + type));
        }
    }
}
