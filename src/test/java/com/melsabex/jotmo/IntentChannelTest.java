/*
 * Checks what MainActivity sends to Dart on jotmo.channel.intent, read from the stub messenger's
 * toDart list, whose toString shows each call as channel, method and arguments in order. A deep
 * link in the launch intent waits until the activity resumes, and a link from newIntent goes at
 * once. A pushExtMap extra goes as handlePush only when it is a map.
 */
package com.melsabex.jotmo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntentChannelTest {

    @Test
    public void launchLinkWaitsForResumeAndANewLinkGoesAtOnce() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("jotmo://note/1")).putExtra("from_custom_splash", true);
        // create and start without resume, so the launch link must still be held.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).create().start();
        BinaryMessenger dart = Host.dart(main.get());
        assertEquals("[]", dart.toDart.toString());

        main.resume();
        assertEquals("[jotmo.channel.intent handleLink jotmo://note/1]", dart.toDart.toString());
        // Pausing and resuming again must not resend the launch link: the next assertion expects
        // note/1 just once.
        main.pause().resume();
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jotmo://note/2")));
        assertEquals("[jotmo.channel.intent handleLink jotmo://note/1, jotmo.channel.intent handleLink jotmo://note/2]",
                dart.toDart.toString());
    }

    @Test
    public void linkAndPushThatStartTheAppReachDartThroughTheSplash() {
        HashMap<String, String> push = new HashMap<>();
        push.put("noteId", "3");
        // Without from_custom_splash this intent goes through SplashActivity, so the link and the
        // push map must survive both hand-offs and arrive link first, then push.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("jotmo://note/3")).putExtra("pushExtMap", push);
        MainActivity main = Host.throughSplash(launch).get();
        assertEquals("[jotmo.channel.intent handleLink jotmo://note/3, jotmo.channel.intent handlePush {noteId=3}]",
                Host.dart(main).toDart.toString());
    }

    @Test
    public void pushMapGoesToDartAndOtherTypesDoNot() {
        HashMap<String, String> push = new HashMap<>();
        push.put("noteId", "9");
        ActivityController<MainActivity> main = Host.mainActivity(new Intent().putExtra("pushExtMap", push));
        BinaryMessenger dart = Host.dart(main.get());
        assertEquals("[jotmo.channel.intent handlePush {noteId=9}]", dart.toDart.toString());

        // An ArrayList is serializable but not a map, so nothing is sent and the list keeps its
        // one entry.
        main.newIntent(new Intent().putExtra("pushExtMap", new ArrayList<>(List.of("noteId"))));
        assertEquals(1, dart.toDart.size());
    }
}
