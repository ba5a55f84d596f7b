/*
 * Receives the opened-notification callback of the push SDK's popup activity, adds the title and
 * summary to the extra fields, and forwards the result to MainActivity as pushExtMap. The payload
 * and the resumed state can arrive in either order, so each callback records its part and calls
 * maybeLaunch, which starts MainActivity only when both are present and only once.
 */
package com.melsabex.jotmo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;

import java.util.HashMap;
import java.util.Map;

/** 后台通知点击时初始化Activity */
public class PopupPushActivity extends AndroidPopupActivity {
    private HashMap<String, String> mExtMap;
    private boolean hasResumed = false;
    private boolean hasLaunched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extMap) {
        runOnUiThread(() -> {
            // The map is copied, or is empty when extMap is null; title and summary then overwrite
            // any extra keys with the same name.
            mExtMap = extMap == null ? new HashMap<>() : new HashMap<>(extMap);
            mExtMap.put("title", title);
            mExtMap.put("summary", summary);
            Log.d("PopupPushActivity", "收到推送通知: " + mExtMap.toString());
            maybeLaunch();
        });
    }

    private void maybeLaunch() {
        if (hasLaunched) return;
        if (!hasResumed) return;
        if (mExtMap == null) return;
        hasLaunched = true;
        // CLEAR_TOP together with SINGLE_TOP reuses a running MainActivity, which then gets the
        // map through onNewIntent.
        startActivity(new Intent(this, MainActivity.class)
                .putExtra("pushExtMap", mExtMap)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // 禁用切换动画
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        runOnUiThread(() -> {
            Log.d("onPostResume", "收到推送通知 onPostResume: mExtMap=" + mExtMap);
            hasResumed = true;
            maybeLaunch();
        });
    }

    @Override
    public void onNotPushData(Intent intent) {
        super.onNotPushData(intent);
        finish();
    }

    @Override
    public void onParseFailed(Intent intent) {
        super.onParseFailed(intent);
        finish();
    }
}
