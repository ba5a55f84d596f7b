package com.melsabex.jotmo;

import android.content.Intent;

import io.flutter.plugin.common.BinaryMessenger;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The host's part in tests: MainActivity as SplashActivity starts it, and the Dart side of its engine. */
final class Host {
    private Host() {
    }

    static ActivityController<MainActivity> mainActivity(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent.putExtra("from_custom_splash", true)).setup();
    }

    static BinaryMessenger dart(MainActivity activity) {
        return activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }
}
