/*
 * Checks the two activities a push notification can open, PushRouterActivity and
 * PopupPushActivity, by what they start. In every case shown, each either starts MainActivity with
 * a pushExtMap extra holding the push data as a string map, or starts nothing, and in both cases
 * it finishes. The popup gets its parsing from the AndroidPopupActivity stub, which turns the ext
 * JSON plus title and summary into onSysNoticeOpened, or calls onNotPushData or onParseFailed.
 */
package com.melsabex.jotmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushActivitiesTest {

    @Test
    public void routerForwardsEveryExtraAsAStringAndAlwaysFinishes() {
        // The int 7 must arrive as the string "7", and the extra with a null value must be
        // dropped.
        Intent push = new Intent().putExtra("id", 7).putExtra("title", "T").putExtra("gone", (String) null);
        PushRouterActivity router = Robolectric.buildActivity(PushRouterActivity.class, push).create().get();
        assertTrue(router.isFinishing());
        Intent started = shadowOf(router).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Only these three flags are checked; any other flags on the intent are allowed.
        assertEquals(flags, started.getFlags() & flags);
        assertEquals(Map.of("id", "7", "title", "T"), started.getSerializableExtra("pushExtMap"));

        PushRouterActivity empty = Robolectric.buildActivity(PushRouterActivity.class, new Intent()).create().get();
        assertTrue(empty.isFinishing());
        // With no extras the router still finishes but starts nothing.
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void popupMergesTitleAndSummaryAndStartsMainActivityOnceAfterResume() {
        Intent notice = new Intent().putExtra("title", "T").putExtra("summary", "S")
                .putExtra("ext", "{\"noteId\":\"9\"}");
        ActivityController<PopupPushActivity> popup = Robolectric.buildActivity(PopupPushActivity.class, notice).create();
        // create alone starts nothing; MainActivity is started only after resume.
        assertNull(shadowOf(popup.get()).getNextStartedActivity());

        popup.start().resume();
        Intent started = shadowOf(popup.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The keys from ext are merged with title and summary into one map.
        assertEquals(Map.of("noteId", "9", "title", "T", "summary", "S"), started.getSerializableExtra("pushExtMap"));
        assertTrue(popup.get().isFinishing());
        popup.pause().resume();
        // A second resume must not start MainActivity again.
        assertNull(shadowOf(popup.get()).getNextStartedActivity());
    }

    @Test
    public void popupWithoutPushDataOrWithAnUnreadableExtFinishes() {
        // An intent without extras goes to onNotPushData, and "[1]" is a JSON array, so JSONObject
        // throws and onParseFailed runs; both must finish without starting anything.
        for (Intent intent : new Intent[] {new Intent(), new Intent().putExtra("ext", "[1]")}) {
            PopupPushActivity popup = Robolectric.buildActivity(PopupPushActivity.class, intent).setup().get();
            assertTrue(popup.isFinishing());
            assertNull(shadowOf(popup).getNextStartedActivity());
        }
    }
}
