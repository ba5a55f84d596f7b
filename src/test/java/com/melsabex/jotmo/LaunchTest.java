/*
 * Follows the app start. MainApplication's onCreate is timed by Sentry's AppStartMetrics. A
 * launcher intent makes MainActivity finish and hand off to SplashActivity, which starts
 * MainActivity again after 900 ms with from_custom_splash set. The second MainActivity stays open
 * with both of its channels registered.
 */
package com.melsabex.jotmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.sentry.android.core.performance.AppStartMetrics;
import io.sentry.android.core.performance.TimeSpan;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void appStartTimesMainApplicationOnCreate() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        TimeSpan onCreate = AppStartMetrics.getInstance().getApplicationOnCreateTimeSpan();
        // The span is named after the application class plus .onCreate, and it must be both
        // started and stopped.
        assertEquals(MainApplication.class.getName() + ".onCreate", onCreate.getDescription());
        assertTrue(onCreate.hasStarted() && onCreate.hasStopped());
    }

    @Test
    public void launcherGoesThroughCustomSplashToMainActivityWithItsChannels() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity first = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Without from_custom_splash the first MainActivity finishes and its next started activity
        // is SplashActivity.
        assertTrue(first.isFinishing());
        Intent toSplash = shadowOf(first).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());

        // create alone is enough for the layout with root_layout to be in place.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).create().get();
        assertNotNull(splash.findViewById(R.id.root_layout));
        // At 899 ms nothing has started yet; a further 100 ms, 999 ms in all, must start
        // MainActivity, so the delay falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(899));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(toMain.getBooleanExtra("from_custom_splash", false));
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertFalse(main.isFinishing());
        BinaryMessenger dart = Host.dart(main);
        // await(0) is true only if the handler answered during callFromDart; a channel with no
        // handler never answers, so this proves each channel is registered.
        assertTrue(dart.callFromDart("kernel.startKernel", "GoMobile.checkThredIsAlive", null).await(0));
        assertTrue(dart.callFromDart("jotmoUtils.start", "JotmoSystemInfo.getApiLevel", null).await(0));
    }
}
