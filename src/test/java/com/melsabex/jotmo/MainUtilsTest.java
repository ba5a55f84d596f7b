/*
 * Exercises the jotmoUtils.start channel of a MainActivity started past the splash, one method per
 * test: the native test page, permissions, system info, payment, location, notifications and the
 * MainActivity component switch. Most answers are read straight after callFromDart returns, so
 * those handlers must answer synchronously. The payment call is awaited instead, and a method no
 * handler knows never answers. Device state comes from Robolectric shadows, and the PayTask stub
 * logs the order it gets and answers resultStatus 6001.
 */
package com.melsabex.jotmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void startMainActivity() {
        main = Host.mainActivity(new Intent()).get();
    }

    private BinaryMessenger.Reply call(String method, Object arguments) {
        return Host.dart(main).callFromDart("jotmoUtils.start", method, arguments);
    }

    @Test
    public void openNativePageOpensTestActivityThatSendsClearsAndInsertsNewlines() throws Exception {
        // openNativePage answers null and starts TestActivity, which is then built from the
        // started intent.
        BinaryMessenger.Reply reply = call("openNativePage", null);
        assertTrue(reply.await(0));
        assertNull(reply.value);
        Intent page = shadowOf(main).getNextStartedActivity();
        TestActivity test = Robolectric.buildActivity(TestActivity.class, page).setup().get();
        EditText input = test.findViewById(R.id.editTextInput);
        Button send = test.findViewById(R.id.btnSend);

        input.setText("hi ");
        send.performClick();
        // Sending shows the toast prefix followed by the text as typed, trailing space kept, and
        // then clears the input.
        assertEquals("发送内容：hi ", ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
        input.setText("by key");
        // Enter in the input sends just as the button does.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("发送内容：by key", ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());

        input.setText(" \n ");
        send.performClick();
        // Text of only spaces and a newline is not sent: the toast count stays at 2 and the input
        // is left as it was.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(" \n ", input.getText().toString());

        input.setText("ab");
        input.setSelection(1);
        // A long click inserts a newline at the cursor, with no toast; for example "ab" with the
        // cursor at 1 becomes "a\nb".
        send.performLongClick();
        assertEquals("a\nb", input.getText().toString());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void mediaLibFollowsReadMediaImagesAndOtherTypesAreAnError() {
        assertEquals("denied", call("JotmoPermission.getPermission", "mediaLib").value);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // mediaLib follows the READ_MEDIA_IMAGES grant, and any other type, such as camera,
        // answers error code 1.
        assertEquals("granted", call("JotmoPermission.getPermission", "mediaLib").value);
        assertEquals("1", call("JotmoPermission.getPermission", "camera").errorCode);
    }

    @Test
    public void systemInfoAnswersApiLevelAndPublicDownloadsPath() {
        assertEquals(35, call("JotmoSystemInfo.getApiLevel", null).value);
        // The path must equal the absolute path of the public Downloads directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                call("JotmoSystemInfo.getDownloadsPath", null).value);
    }

    @Test
    public void payAndSignHandsTheOrderToPayTaskAndAnswersItsMap() throws Exception {
        BinaryMessenger.Reply reply = call("JotmoAlipay.payAndSign", "app_id=1&biz_content=x");
        // Waits up to 5 s, since this answer is not read at once like the others; the stub's 6001
        // comes back in the answer map.
        assertTrue(reply.await(5000));
        assertEquals("6001", ((Map<?, ?>) reply.value).get("resultStatus"));
        // The order string must reach PayTask unchanged, as its log shows.
        assertTrue(ShadowLog.getLogsForTag("PayTask").get(0).msg.contains("app_id=1&biz_content=x"));
    }

    @Test
    public void locationServiceIsOnWithGpsOrNetwork() {
        ShadowLocationManager location = shadowOf(app.getSystemService(LocationManager.class));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Either provider alone counts as on; the answer is false only when GPS and network are
        // both off.
        assertEquals(true, call("JotmoLocation.isLocationServiceEnabled", null).value);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals(true, call("JotmoLocation.isLocationServiceEnabled", null).value);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(false, call("JotmoLocation.isLocationServiceEnabled", null).value);
    }

    @Test
    public void queryNotificationsByIdsAnswersTheActiveOnesWithThoseIds() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Notification 1 has HTML-styled text, a title and a group; notification 2 is never asked
        // for.
        notifications.notify(1, new Notification.Builder(app, "notes").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("T").setContentText(new SpannableString(Html.fromHtml("<b>X</b>", 0))).setGroup("g").build());
        notifications.notify(2, new Notification.Builder(app, "notes").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("other").build());

        // Asking for ids 1 and 3 returns one entry: 3 was never posted and 2 is not asked for.
        List<?> found = (List<?>) call("JotmoNotice.queryNotificationsByIds", Map.of("ids", List.of(1, 3))).value;
        assertEquals(1, found.size());
        Map<?, ?> notice = (Map<?, ?>) found.get(0);
        assertEquals(1, notice.get("id"));
        assertEquals("T", notice.get("title"));
        // The styled text comes back as the plain string X.
        assertEquals("X", notice.get("text"));
        assertEquals("g", notice.get("groupKey"));
        assertEquals("T", ((Map<?, ?>) notice.get("extras")).get(Notification.EXTRA_TITLE));
        Map<?, ?> original = (Map<?, ?>) notice.get("original");
        // The title is expected both in extras and in the extras of the original map.
        assertEquals("T", ((Map<?, ?>) original.get("extras")).get(Notification.EXTRA_TITLE));
    }

    @Test
    public void fixMainActivityEnabledReEnablesOnlyADisabledMainActivity() throws Exception {
        PackageManager packages = app.getPackageManager();
        ComponentName component = new ComponentName(app, MainActivity.class);
        packages.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
                PackageManager.DONT_KILL_APP);
        // A user-disabled MainActivity is left alone, and the answer still comes at once.
        assertTrue(call("JotmoUtils.fixMainActivityEnabled", null).await(0));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
                packages.getComponentEnabledSetting(component));
        packages.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        call("JotmoUtils.fixMainActivityEnabled", null);
        // A plain DISABLED state is switched back to ENABLED.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(component));
    }

    @Test
    public void aMethodThatNoHandlerKnowsGetsNoAnswer() throws Exception {
        // The handler leaves an unknown method unanswered, so nothing arrives within 100 ms.
        assertFalse(call("JotmoUnknown.method", null).await(100));
    }
}
