// Stand-in for the Aliyun push SDK's notification-click activity (no registry here serves it): it reads
// the notice that opened it from the intent and hands it to the subclass.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    private static final String TAG = "AndroidPopupActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getExtras() == null) {
            onNotPushData(intent);
            return;
        }
        Map<String, String> extMap = new HashMap<>();
        try {
            String ext = intent.getStringExtra("ext");
            JSONObject json = new JSONObject(ext == null ? "{}" : ext);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extMap.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            onParseFailed(intent);
            return;
        }
        onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"), extMap);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);

    public void onNotPushData(Intent intent) {
        Log.d(TAG, "no push data: " + intent);
    }

    public void onParseFailed(Intent intent) {
        Log.w(TAG, "push data not parsed: " + intent);
    }
}
