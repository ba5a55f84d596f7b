/*
 * Copies every non-null extra of an incoming intent into a string map and starts MainActivity with
 * it as pushExtMap, finishing right after each routing so the activity does not stay on screen.
 */
package com.melsabex.jotmo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

public class PushRouterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        route(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        route(intent);
        finish();
    }

    private void route(Intent src) {
        if (src == null) return;

        Log.d("PushRouterActivity", "action=" + src.getAction() + " extras=" + src.getExtras());

        Bundle extras = src.getExtras();
        if (extras == null) return;

        // Values become text through String.valueOf; an empty extras bundle still launches
        // MainActivity with an empty map, while null extras launch nothing.
        HashMap<String, String> extMap = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value == null) continue;
            extMap.put(key, String.valueOf(value));
        }

        Intent i = new Intent(this, MainActivity.class)
                .putExtra("pushExtMap", extMap)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
