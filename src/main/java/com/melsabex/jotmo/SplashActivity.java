/*
 * Shows the splash layout for SPLASH_DELAY, then runs a fade-out on its root view, and the fade's
 * end starts MainActivity. onCreate builds the animator and posts its start to a main-thread
 * Handler. The end listener calls startMainActivity, which forwards this activity's data and
 * extras plus a flag, then finishes the splash.
 */
package com.melsabex.jotmo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 自定义启动页Activity
 *
 * 工作流程：
 * 1. SplashActivity 作为入口 Activity 启动（无过渡动画）
 * 2. 显示自定义启动页，延迟 900ms
 * 3. 执行淡出动画后启动 MainActivity（主界面）
 */
public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";
    /**
     * The time the splash stays fully visible before the fade starts. With FADE_DURATION at 0 this
     * is the whole time until MainActivity opens.
     */
    private static final long SPLASH_DELAY = 900; // 启动页显示时长（毫秒）
    /**
     * With 0 the animator ends as soon as it starts, so there is no visible fade and
     * onAnimationEnd runs right after the delay.
     */
    private static final long FADE_DURATION = 0;  // 淡出动画时长（毫秒）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 禁用过渡动画
        overridePendingTransition(0, 0);

        super.onCreate(savedInstanceState);

        Log.d(TAG, "========== SplashActivity 启动 ==========");
        Log.d(TAG, "Android SDK_INT: " + Build.VERSION.SDK_INT);
        Log.d(TAG, "Android VERSION.RELEASE: " + Build.VERSION.RELEASE);
        Log.d(TAG, "Android VERSION.CODENAME: " + Build.VERSION.CODENAME);
        Log.d(TAG, "启动页显示时长: " + SPLASH_DELAY + "ms");
        Log.d(TAG, "淡出动画时长: " + FADE_DURATION + "ms");

        setContentView(R.layout.activity_splash);

        // 启动页根布局的淡出动画
        RelativeLayout rootLayout = findViewById(R.id.root_layout);
        // The "alpha" property is set by name through the view's setAlpha, going from fully opaque
        // to fully transparent.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(rootLayout, "alpha", 1f, 0f);
        fadeOut.setDuration(FADE_DURATION);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束后立即跳转
                Log.d(TAG, "淡出动画结束，准备跳转到 MainActivity");
                startMainActivity();
            }
        });

        // The no-argument Handler binds to the main thread's looper, since onCreate runs there.
        // The post is never removed, so it still fires if the user has already left.
        Log.d(TAG, "延迟 " + SPLASH_DELAY + "ms 后执行淡出动画");
        // 延迟后开始淡出
        new Handler().postDelayed(fadeOut::start, SPLASH_DELAY);
    }

    /**
     * 启动主Activity
     */
    private void startMainActivity() {
        // Left before the delay ended (e.g. by back): MainActivity is not opened.
        if (isFinishing() || isDestroyed()) return;
        Log.d(TAG, ">>> 跳转到 MainActivity");

        // 启动 MainActivity
        Intent intent = new Intent(this, MainActivity.class);
        // The link and push extras that MainActivity passed here.
        intent.setData(getIntent().getData()).putExtras(getIntent());
        // This flag is added after the copied extras, so it overrides any extra of the same name
        // that came in.
        intent.putExtra("from_custom_splash", true);
        Log.d(TAG, "已设置 from_custom_splash=true 标记");

        // The transition override right after this call applies to this launch. finish() then
        // removes the splash, so pressing back in MainActivity does not return to it.
        startActivity(intent);

        // 禁用启动 Activity 时的过渡动画
        overridePendingTransition(0, 0);

        // 销毁自己
        finish();

        Log.d(TAG, "========== SplashActivity 结束 ==========");
    }
}
