/*
 * Robolectric tests for the header/footer layout, the error dialog and the accessibility helpers,
 * each built on a freshly set-up Activity. The layout test swaps the header, the content inside a
 * scroll view and the footer one at a time. After each swap it re-measures the layout at 480
 * pixels wide to check that all three slots stay visible. The dialog test idles the main looper
 * before reading the latest alert. The accessibility test flips the shadow AccessibilityManager's
 * flags to drive the touch check.
 */
package com.pritelor.core.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pritelor.core.AppError;
import com.selbero.azimov.util.AccessibilityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * Wraps a labelled TextView in a LinearLayout so a replacement part has content and therefore
     * a measurable height.
     */
    private static LinearLayout part(Context c, String text) {
        LinearLayout part = new LinearLayout(c);
        TextView label = new TextView(c);
        label.setText(text);
        part.addView(label);
        return part;
    }

    /**
     * Measures and lays out at exactly 480 wide and the given height, then requires exactly three
     * children, each with positive height and a bottom edge no lower than that height; a part that
     * collapsed to zero or was pushed off the bottom fails with its index in the message.
     */
    private static void assertOnScreen(HeaderFooterLayout layout, int height) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, height);
        assertEquals(3, layout.getChildCount());
        for (int i = 0; i < 3; i++) {
            View child = layout.getChildAt(i);
            assertTrue("part " + i, child.getHeight() > 0 && child.getBottom() <= height);
        }
    }

    @Test
    public void headerFooterLayoutKeepsEachReplacedPartInItsSlotAndOnScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeaderFooterLayout layout = new HeaderFooterLayout(activity, 4);
        // Header and footer each get a child before the first check so those slots have content to
        // measure above zero height.
        layout.getHeader().addView(new TextView(activity));
        layout.getFooter().addView(new TextView(activity));
        assertOnScreen(layout, 800);

        ViewGroup header = part(activity, "header");
        layout.setHeader(header);
        // Setting a header is expected to replace child 0 in place rather than append, which keeps
        // the child count at the three that assertOnScreen requires.
        assertSame(header, layout.getChildAt(0));
        assertOnScreen(layout, 800);

        ScrollView scroll = new ScrollView(activity);
        // The scroll view takes the content slot at index 1, and setContent then places the
        // content inside that scroll view rather than in the layout itself.
        layout.setContentScroll(scroll);
        assertSame(scroll, layout.getChildAt(1));
        ViewGroup content = part(activity, "content");
        layout.setContent(content);
        assertSame(content, scroll.getChildAt(0));
        assertOnScreen(layout, 800);

        ViewGroup footer = part(activity, "footer");
        layout.setFooter(footer);
        assertSame(footer, layout.getChildAt(2));
        assertOnScreen(layout, 800);
    }

    @Test
    public void showErrorAlertsTheMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppError.showError(activity, new AppError(3, "Schedule unavailable"));
        // Idling the main looper runs posted work, so a dialog shown through a handler post is
        // already showing when the latest dialog is read.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Schedule unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void accessibilityDescribesButtonsAndPagesAndReadsTouchExploration() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        AccessibilityUtil.setViewDescriptionAsButton(view, "Map");
        // Each setter replaces the whole description with the text plus a role suffix, so the
        // second call does not append to the first.
        assertEquals("Map, button", view.getContentDescription());
        AccessibilityUtil.setViewDescriptionAsPageTitle(view, "Schedule");
        assertEquals("Schedule, page title", view.getContentDescription());

        AccessibilityManager am = (AccessibilityManager) activity.getApplicationContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(am).setEnabled(true);
        // Enabling accessibility alone is expected not to count; touch exploration must also be
        // turned on.
        assertFalse(AccessibilityUtil.isTouchAccessibilityEnabled());
        shadowOf(am).setTouchExplorationEnabled(true);
        assertTrue(AccessibilityUtil.isTouchAccessibilityEnabled());
    }
}
