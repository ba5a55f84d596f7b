/*
 * Registers one Flutter method channel. The debug call "openNativePage" opens TestActivity and
 * replies null. Every other call goes, with the same result object, to seven helper classes in
 * turn, and each helper is created fresh for that call.
 */
package com.melsabex.jotmo.utils;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.melsabex.jotmo.TestActivity;
import com.melsabex.jotmo.utils.alipay.JotmoAlipay;
import com.melsabex.jotmo.utils.biometric.JotmoBiometric;
import com.melsabex.jotmo.utils.location.JotmoLocation;
import com.melsabex.jotmo.utils.notice.JotmoNotice;
import com.melsabex.jotmo.utils.permission.JotmoPermission;
import com.melsabex.jotmo.utils.systemInfo.JotmoSystemInfo;
import com.melsabex.jotmo.utils.utils.JotmoUtils;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class MainUtils {
    //通道名称
    private final static String CHANNEL = "jotmoUtils.start";

    public void init(FlutterEngine flutterEngine, Context context){
        final MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler((call, result) -> {
            // 调试功能
            if(call.method.equals("openNativePage")){
                Intent page = new Intent(context, TestActivity.class);
                ContextCompat.startActivity(context, page, null);
                // Replying completes the Dart caller's future, and the return keeps the helpers
                // from seeing this call.
                result.success(null);
                return;
            }

            // Every helper gets every call, but a channel result can be answered only once, so two
            // helpers must not both act on one method name. The two shown below act only on names
            // with their own class prefix. Fresh instances keep their stored call fields from
            // carrying over between calls.
            new JotmoPermission().handle(call,result,context);
            new JotmoSystemInfo().handle(call,result,context);
            new JotmoAlipay().handle(call,result,context);
            new JotmoLocation().handle(call,result,context);
            new JotmoBiometric().handle(call,result,context);
            new JotmoNotice().handle(call,result,context);
            new JotmoUtils().handle(call,result,context);
        });
    }


}
