package com.melsabex.jotmo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;

import keystore.DeviceKeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: runs the app under Robolectric as the launcher starts it, then plays the Dart
 * side with an optional deep link (-Dlink) and an optional call (-Dchannel, -Dmethod, -Darg). See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        DeviceKeyStore.install();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> main = Host.throughSplash(launcher);
        BinaryMessenger dart = Host.dart(main.get());

        String link = System.getProperty("link");
        if (link != null) {
            main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
        String channel = System.getProperty("channel");
        if (channel != null) {
            String method = System.getProperty("method");
            BinaryMessenger.Reply reply = dart.callFromDart(channel, method, System.getProperty("arg"));
            Host.awaitReply(reply);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Dart -> " + channel + " " + method + ": " + reply);
        }
        for (BinaryMessenger.ToDart call : dart.toDart) {
            System.out.println("Java -> Dart: " + call);
        }
    }
}
