/*
 * Drives the kernel.startKernel channel and checks that every answer is given on the main thread,
 * waiting through Host.awaitReply so that answers posted to the main looper get run. Starting with
 * a blank argument is expected to make the kernel stop, which the test watches through
 * checkThredIsAlive and the two alert dialogs left behind. A second start with real arguments then
 * stays alive.
 */
package com.melsabex.jotmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KernelTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own MainActivity and messenger.
     */
    private final BinaryMessenger dart = Host.dart(Host.mainActivity(new Intent()).get());

    private Object call(String method, Object arguments) throws InterruptedException {
        BinaryMessenger.Reply reply = dart.callFromDart("kernel.startKernel", method, arguments);
        Host.awaitReply(reply);
        // Answers must come on the main thread, whichever thread did the work.
        assertSame(Looper.getMainLooper().getThread(), reply.thread);
        return reply.value;
    }

    @Test
    public void kernelShowsBothDialogsWhenItFailsAndAnswersItsArgumentsAndItsThread() throws Exception {
        // Before any start the status answer is the string null, not a Java null.
        assertEquals("null", call("GoMobile.checkThredIsAlive", null));
        assertEquals(" ", call("GoMobile.startKernel", " "));
        // Polls up to 100 times, 50 ms apart, so about 5 s, for the kernel to stop being alive.
        for (int i = 0; i < 100 && "alive".equals(call("GoMobile.checkThredIsAlive", null)); i++) {
            Thread.sleep(50);
        }
        assertEquals("not-alive", call("GoMobile.checkThredIsAlive", null));
        // Runs what was posted to the main looper so both dialogs have been shown before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<CharSequence> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            messages.add(shadowOf((AlertDialog) dialog).getMessage());
        }
        // The failure dialog must come before the end dialog.
        assertEquals(List.of("安卓内核启动失败", "安卓内核启动结束"), messages);

        // startKernel answers its own argument.
        assertEquals("--home /data", call("GoMobile.startKernel", "--home /data"));
        assertEquals("alive", call("GoMobile.checkThredIsAlive", null));
    }
}
