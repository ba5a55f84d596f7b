/*
 * Handles "JotmoAlipay.payAndSign" by passing the call's argument string to the Alipay SDK's payV2
 * on a new thread. It replies with the result map that payV2 returns.
 */
package com.melsabex.jotmo.utils.alipay;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class JotmoAlipay {

    MethodCall call;

    MethodChannel.Result result;

    Context context;

    /**
     * 处理方法调用
     */
    public void handle(MethodCall call, MethodChannel.Result result, Context context) {
        this.call = call;
        this.result = result;
        this.context = context;
        if (call.method.contentEquals("JotmoAlipay.payAndSign")) {
            payAndSign();
        }

    }

    private void payAndSign(){
        final String payInfo = call.arguments.toString();
        Runnable payRunnable = () -> {
            try {
                System.out.println("开始支付");
                System.out.print(payInfo);
                // PayTask takes an Activity, so the context passed to handle must be one. If the
                // cast fails, the exception lands in the catch below.
                PayTask alipay = new PayTask((Activity)context);
                // payV2 blocks until payment finishes, which is why this runs on its own thread.
                // The true argument asks the SDK to show its loading view.
                Map<String, String> resultDataMap = alipay.payV2(payInfo, true);
                System.out.println("获得支付结果"+resultDataMap.toString());

                result.success(resultDataMap);
            }
            catch (Exception e){
                System.out.println("获得支付结果失败");
                e.printStackTrace();
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
