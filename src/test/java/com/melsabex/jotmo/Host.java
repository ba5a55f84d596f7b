package com.melsabex.jotmo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The host's part in tests: MainActivity as SplashActivity starts it, and the Dart side of its engine. */
final class Host {
    private Host() {
    }

    static ActivityController<MainActivity> mainActivity(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent.putExtra("from_custom_splash", true)).setup();
    }

    /** MainActivity as a launch intent starts it: handed to SplashActivity, which starts it again 900 ms later. */
    static ActivityController<MainActivity> throughSplash(Intent launch) {
        MainActivity first = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        SplashActivity splash =
                Robolectric.buildActivity(SplashActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** Waits up to 5 s for the reply, running what is posted to the main thread meanwhile. */
    static void awaitReply(BinaryMessenger.Reply reply) throws InterruptedException {
        for (int i = 0; i < 100 && !reply.await(50); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static BinaryMessenger dart(MainActivity activity) {
        return activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }
}
