/*
 * Answers two Flutter queries about the device: its Android API level and the path of the shared
 * Downloads directory. handle stores the call, reply and context, then picks the method by exact
 * name; other names get no reply.
 */
package com.melsabex.jotmo.utils.systemInfo;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

public class JotmoSystemInfo {

    MethodCall call;
    MethodChannel.Result result;
    Context context;

    public void handle(@NonNull MethodCall call, @NonNull MethodChannel.Result result, Context context) {
        this.call = call;
        this.result = result;
        this.context = context;
        if (call.method.contentEquals("JotmoSystemInfo.getApiLevel")) {
            getApiLevel();
        } else if (call.method.contentEquals("JotmoSystemInfo.getDownloadsPath")) {
            getDownloadsPath();
        }
    }

    private void getApiLevel() {
        // Replies with an integer, for example 33 on Android 13.
        result.success(Build.VERSION.SDK_INT);
    }

    private void getDownloadsPath(){
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The path comes back even if the directory does not yet exist; nothing here creates it or
        // checks access.
        String downloadsPath = downloadsDir.getAbsolutePath();
        result.success(downloadsPath);
    }
}
