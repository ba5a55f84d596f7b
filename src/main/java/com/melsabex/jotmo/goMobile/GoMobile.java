package com.melsabex.jotmo.goMobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import mobile.Mobile;

public class GoMobile {

    //通道名称
    private final static String CHANNEL = "kernel.startKernel";

    //安卓内核线程
    private static Thread kernelThread;

    //启动内核参数
    private static String kernelArgumentsString = "";

    MethodCall call;

    MethodChannel.Result result;

    Context context;

    private void showDialog(String title,String content){
        // Called from kernelThread, which has no Looper: the dialog is built and shown on the main
        // thread, in the order of the calls.
        new Handler(context.getMainLooper()).post(() -> {
            AlertDialog.Builder builder =new AlertDialog.Builder(context);
                    builder.setTitle(title)
                    .setMessage(content)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            //nothing else To Do.
                        }
                    });
            //创建出对象
            AlertDialog myAlertDialog = builder.create();
            //显示dialog
            myAlertDialog.show();
        });
    }

    /**
     * 初始化内核的插件挂载通道
     */
    public void init(FlutterEngine flutterEngine, Context context){
        final MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler((call, result) -> {
            handle(call,result,context);
        });
    }

    /**
     * 处理方法调用
     */
    public void handle(MethodCall call, MethodChannel.Result result, Context context) {
        this.call = call;
        this.result = result;
        this.context = context;
        // Method names other than these two get no action here.
        if (call.method.contentEquals("GoMobile.startKernel")) {
            startKernel();
        }
        else if (call.method.contentEquals("GoMobile.checkThredIsAlive")) {
            checkThredIsAlive();
        }
    }


    /**
     * 启动内核线程
     */
    public void startKernel() {
        // kernelArgumentsString is cleared here and set again from call.arguments inside the
        // thread.
        kernelArgumentsString = "";
        // The thread keeps this call and its result, which a later call on this instance replaces.
        final MethodCall call = this.call;
        final MethodChannel.Result result = this.result;
        System.out.println("准备启用新线程");
        kernelThread = new Thread(() -> {
            try {
                System.out.println("开始启动安卓内核");
                kernelArgumentsString = call.arguments.toString();
                // The reply carries the argument string back to Dart on the main thread, where the
                // engine takes replies, and does not wait for Mobile.startKernel.
                new Handler(context.getMainLooper()).post(() -> result.success(call.arguments.toString()));
                System.out.println("启动安卓内核结束");

                Mobile.startKernel(kernelArgumentsString);

            }catch (Exception e){
                System.out.println("启动安卓内核失败");
                e.printStackTrace();
                showDialog("系统提示","安卓内核启动失败");
            }
            finally {
                // finally also runs after the catch, so a failure shows both dialogs, the failure
                // one first.
                System.out.println("安卓内核:结束");
                showDialog("系统提示","安卓内核启动结束");
            }
        });
        kernelThread.start();

        System.out.println("安卓新线程id："+kernelThread.getId());
    }

    /**
     * 监测内核线程的方法
     */
    public void checkThredIsAlive(){
        //初始化时，没有被启动
        if(kernelThread == null){
            // kernelThread is static, so "null" means startKernel has not run in this process;
            // otherwise the state is that of the thread started last.
            result.success("null");
        }
        //存活
        else if(kernelThread.isAlive()){
            result.success("alive");
        }
        //未存活
        else{
            result.success("not-alive");
        }
    }
}
