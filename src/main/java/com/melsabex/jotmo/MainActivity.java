/*
 * Hosts the Flutter UI as the app's entry activity, decides how the launch splash screen is shown,
 * and passes deep links and push payloads from incoming intents to Dart. On startup, a theme
 * without the native splash attributes sends the launch to SplashActivity unless the intent says
 * it already came from there; otherwise the native splash is installed with a fade-out exit. The
 * launch intent is held in pendingIntent and delivered on the first onPostResume, while intents
 * arriving later through onNewIntent are delivered at once. Delivery uses one method channel:
 * handleLink for a data URI and handlePush for a HashMap extra.
 */
package com.melsabex.jotmo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;

import androidx.core.splashscreen.SplashScreen;

import com.melsabex.jotmo.goMobile.GoMobile;
import com.melsabex.jotmo.utils.MainUtils;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.sentry.android.core.SentryLogcatAdapter;

import java.io.Serializable;
import java.util.HashMap;

public class MainActivity extends FlutterFragmentActivity {
    /**
     * Channel name for both the handleLink and the handlePush calls; a Dart handler receives them
     * only if it is registered under this same name.
     */
    private static final String CHANNEL = "jotmo.channel.intent";
    /**
     * Launch intent waiting for the first onPostResume; it is set to null once handled, so a later
     * resume does not deliver the same link or push twice.
     */
    private Intent pendingIntent;
    private GoMobile goMobile = new GoMobile();
    private MainUtils mainUtils = new MainUtils();

    /**
     * Plugins are registered before goMobile and mainUtils receive the engine, and both helpers
     * also get this activity.
     */
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        goMobile.init(flutterEngine, this);
        mainUtils.init(flutterEngine, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MainActivity", "========== Splash Screen 启动信息 ==========");
        Log.d("MainActivity", "Android SDK_INT: " + Build.VERSION.SDK_INT);
        Log.d("MainActivity", "Android VERSION.RELEASE: " + Build.VERSION.RELEASE);
        Log.d("MainActivity", "Android 12+ (API >= 31): " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S));
        
        // 检查是否从自定义 SplashActivity 跳转进来
        boolean fromCustomSplash = getIntent().getBooleanExtra("from_custom_splash", false);
        Log.d("MainActivity", "fromCustomSplash: " + fromCustomSplash);
        
        // 检测系统是否支持原生 Splash Screen API
        boolean systemSplashSupported = isSystemSplashSupported();
        Log.d("MainActivity", "systemSplashSupported: " + systemSplashSupported);
        
        // 如果不是从自定义 Splash 跳转过来，且系统不支持原生 API，转到自定义 SplashActivity
        if (!fromCustomSplash && !systemSplashSupported) {
            Log.d("MainActivity", ">>> 系统不支持原生 SplashScreen，跳转到自定义 SplashActivity");
            // The redirect runs before any splash install or pendingIntent assignment, so this
            // instance finishes without delivering anything; a relaunch that lacks
            // from_custom_splash set to true would redirect again.
            Intent splashIntent = new Intent(this, SplashActivity.class);
            // The link and push extras go along, for SplashActivity to hand back to MainActivity.
            splashIntent.setData(getIntent().getData()).putExtras(getIntent());
            startActivity(splashIntent);
            finish();
            // Called after finish so the hand-off to SplashActivity shows no transition animation.
            overridePendingTransition(0, 0);
            return;
        }
        
        // 处理 Splash Screen 动画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && systemSplashSupported) {
            // Reached only on API 31+ with both theme splash attributes set, because
            // isSystemSplashSupported returns false below API 31.
            Log.d("MainActivity", ">>> 使用系统原生 SplashScreen API");
            SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
            if (splashScreen != null) {
                try {
                    splashScreen.setOnExitAnimationListener(splashScreenView -> {
                        Log.d("MainActivity", "SplashScreen 开始执行退出动画");
                        try {
                            // 淡出动画
                            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(splashScreenView.getView(), "alpha", 1f, 0f);
                            // Alpha goes from 1 to 0 over 360 ms with an accelerating curve, so
                            // most of the fade happens near the end; the view is removed only when
                            // the animation ends.
                            fadeOut.setInterpolator(new AccelerateInterpolator());
                            fadeOut.setDuration(360L);
                            fadeOut.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    try {
                                        splashScreenView.remove();
                                        Log.d("MainActivity", "SplashScreen 已移除");
                                    } catch (Exception e) {
                                        SentryLogcatAdapter.e("MainActivity", "移除 SplashScreen 时出错", e);
                                    }
                                }
                            });
                            fadeOut.start();
                        } catch (Exception e) {
                            // If the animation cannot be set up, the splash view is still removed
                            // directly so it does not stay over the content.
                            SentryLogcatAdapter.e("MainActivity", "设置 SplashScreen 动画时出错", e);
                            try {
                                splashScreenView.remove();
                            } catch (Exception removeEx) {
                                SentryLogcatAdapter.e("MainActivity", "fallback 移除 SplashScreen 时出错", removeEx);
                            }
                        }
                    });
                    Log.d("MainActivity", "SplashScreen 退出动画监听器设置成功");
                } catch (Exception e) {
                    SentryLogcatAdapter.e("MainActivity", "设置 SplashScreen 监听器时出错", e);
                }
            } else {
                // Only logged; startup continues without an exit animation listener.
                SentryLogcatAdapter.w("MainActivity", "SplashScreen.installSplashScreen() 返回 null");
            }
        } else {
            // This branch covers API levels below 31 and, on API 31+, a theme missing a splash
            // attribute; the second case is reached only when from_custom_splash was true, since
            // otherwise the earlier redirect returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                Log.d("MainActivity", ">>> Android 版本 < 12，跳过系统 SplashScreen API");
            } else {
                Log.d("MainActivity", ">>> 系统不支持 SplashScreen，跳过");
            }
        }
        Log.d("MainActivity", "========== Splash Screen 启动信息结束 ==========");
        // Delivery waits for onPostResume instead of running here in onCreate.
        pendingIntent = getIntent();
    }

    /**
     * 检测系统是否支持原生 Splash Screen API
     * 检查主题中是否同时定义了 windowSplashScreenAnimatedIcon 和 windowSplashScreenBackground
     */
    private boolean isSystemSplashSupported() {
        // The android.R.attr splash attributes do not exist below API 31, so the check returns
        // before touching the theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Log.d("MainActivity", "isSystemSplashSupported: Android 版本 < 12，不支持");
            return false;
        }
        
        try {
            android.content.res.Resources.Theme theme = getTheme();
            int[] attrs = new int[]{
                android.R.attr.windowSplashScreenAnimatedIcon,
                android.R.attr.windowSplashScreenBackground
            };
            TypedArray typedArray = theme.obtainStyledAttributes(attrs);
            // getResourceId returns the default 0 when an attribute is unset or is not a resource
            // reference, so either ID being 0 makes the result false.
            int iconId = typedArray.getResourceId(0, 0);
            int bgId = typedArray.getResourceId(1, 0);
            typedArray.recycle();
            
            Log.d("MainActivity", "isSystemSplashSupported: icon 资源 ID=" + iconId + ", bg 资源 ID=" + bgId);
            
            boolean supported = iconId != 0 && bgId != 0;
            Log.d("MainActivity", "isSystemSplashSupported: 最终结果=" + supported);
            return supported;
        } catch (Throwable e) {
            // Any error counts as unsupported, which sends a launch that did not come from the
            // custom splash to SplashActivity.
            SentryLogcatAdapter.e("MainActivity", "isSystemSplashSupported: 检查时发生异常", e);
            return false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent; it is handled at once rather than
        // through pendingIntent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        Log.d("MainActivity onPostResume", "收到推送通知 MainActivity onPostResume");
        if (pendingIntent != null) {
            handleIntent(pendingIntent);
            pendingIntent = null;
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;
        Uri data = intent.getData();
        if (data != null) {
            // The data URI is sent in its string form to handleLink; a new channel object is built
            // for each call on the shared channel name.
            MethodChannel channel = new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), CHANNEL);
            channel.invokeMethod("handleLink", data.toString());
        }
        // PopupPushActivity and PushRouterActivity both put a HashMap<String, String> under
        // pushExtMap; a missing extra or any other type is ignored, and one intent can trigger
        // both handleLink and handlePush.
        Serializable map = intent.getSerializableExtra("pushExtMap");
        Log.d("MainActivity handleIntent", "收到推送通知 pushExtMap=" + map + " isHashMap=" + (map instanceof HashMap));

        if (map instanceof HashMap) {
            MethodChannel channel = new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), CHANNEL);
            channel.invokeMethod("handlePush", map);
        }
    }
}
