/*
 * Robolectric tests of push support and the push messages list. They cover the push adapter's
 * start, enable switch and tag set, both with an app key and with an empty one. They also cover a
 * list that merges simple pushes with rich inbox messages, tap behaviour for each kind, and the
 * empty state. The test instance subscribes to the bus only around a tap, collecting posted Nav
 * and PushStatusChanged events in mPosted. takeOff resets the static UAirship state before each
 * test and re-inits the adapter, so every test begins with a started service.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritelor.core.model.Rows;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.activities.MainActivity;
import com.selbero.azimov.controllers.DetailMapTest;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.PushStatusChanged;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.PushServiceAdapter;
import com.selbero.azimov.services.UrbanAirship;
import com.squareup.otto.Subscribe;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.richpush.RichPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * Filled only while this test is registered on the bus. Tests read index 0, so the
     * registration window must enclose just the tap.
     */
    private final List<Object> mPosted = new ArrayList<Object>();

    @Subscribe
    public void onNav(Nav nav) {
        mPosted.add(nav);
    }

    @Subscribe
    public void onPushStatus(PushStatusChanged changed) {
        mPosted.add(changed);
    }

    /**
     * The app's start in this JVM: the stand-in's flight from an earlier test's app is ended
     * first, as a new process would have none.
     */
    @Before
    public void takeOff() {
        UAirship.land();
        PushServiceAdapter.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * Goes through the app's own navigation: handleNav records an intent, MainActivity is built
     * from it, and idling runs the list load posted to the main looper.
     */
    private static ListView openList() {
        Application app = RuntimeEnvironment.getApplication();
        ((Controller) app).handleNav(new Nav("/push_messages"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return ((PushMessageList_Fragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
    }

    /**
     * Creates a new row view with no convertView, so the row reflects the adapter's current state,
     * such as the read icon after a tap.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Passes the row view, position and adapter id the way a real tap would, then idles so the
     * resulting dialog or navigation is applied.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The optional "url" extra becomes the message's link; null means the message has no link.
     */
    private static void deliverSimple(String id, String text, String url) {
        PushManager.shared().deliverPush(id, text, new Intent().putExtra("url", url));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pushServiceStartsWithAnAppKeyAndKeepsItsSwitchAndTags() throws Exception {
        PushServiceAdapter push = PushServiceAdapter.getInstance();
        assertTrue(push.isStarted() && push.isPushEnabled());
        assertNotNull(push.getDevicePushId());
        // A keyed start tags the device with "pag2015" and the default locale's language.
        assertEquals(new HashSet<String>(Arrays.asList("pag2015", Locale.getDefault().getLanguage())), push.getTags());
        push.setPushEnabled(false);
        assertFalse(push.isPushEnabled());
        push.addTag("fans");
        // Tags form a set, so adding "fans" twice keeps one copy, and tags still change while push
        // is disabled.
        push.addTags(new HashSet<String>(Arrays.asList("fans", "athletes")));
        push.removeTags(Collections.singleton("pag2015"));
        assertEquals(new HashSet<String>(Arrays.asList("fans", "athletes", Locale.getDefault().getLanguage())), push.getTags());

        UAirship.land();
        // With an empty app key, the adapter stays off, UAirship is not flying, there is no push
        // id and the tag set is empty. removeTags must still return without throwing.
        Rows.config("AUTH_push_notification_app_key", "");
        UrbanAirship unkeyed = new UrbanAirship();
        unkeyed.init(RuntimeEnvironment.getApplication());
        assertFalse(unkeyed.isEnabled() || unkeyed.isStarted() || UAirship.isFlying());
        assertNull(unkeyed.getDevicePushId());
        assertTrue(unkeyed.getTags().isEmpty());
        unkeyed.removeTags(Collections.singleton("fans"));
    }

    @Test
    public void theListShowsSimpleMessagesThenRichOnes() {
        // Expected order is simple messages newest first (p2 above p1), followed by rich messages.
        deliverSimple("p1", "Gates open at 9", null);
        deliverSimple("p2", "Final moved to 8pm", "http://news/final");
        UAirship.shared().getRichPushManager().getRichPushInbox().deliver(new RichPushMessage("r1", "Welcome", new Date()));
        ListView list = openList();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Final moved to 8pm", title(list, 0));
        assertEquals("Gates open at 9", title(list, 1));
        assertEquals("Welcome", title(list, 2));

        // Landing drops the rich inbox, but the two simple messages remain listed.
        UAirship.land();
        list = openList();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void tappingASimpleMessageMarksItReadAndShowsItWithItsLink() {
        deliverSimple("p2", "Final moved to 8pm", "http://news/final");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A pending notification is posted so the test can check that tapping a message clears all
        // notifications.
        notifications.notify(1, new Notification());
        BusProvider.getInstance().register(this);
        ListView list = openList();
        // Unread messages show ic_mail_unread, and the same row shows ic_mail_read after the tap.
        assertEquals(R.drawable.ic_mail_unread, shadowOf(((ImageView) row(list, 0).findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId());
        click(list, 0);
        BusProvider.getInstance().unregister(this);

        assertEquals(R.drawable.ic_mail_read, shadowOf(((ImageView) row(list, 0).findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId());
        assertEquals(0, shadowOf(notifications).size());
        // The tap first posts a PushStatusChanged event.
        assertTrue(mPosted.get(0) instanceof PushStatusChanged);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Final moved to 8pm", shadowOf(dialog).getMessage());
        // The dialog's positive button opens the message's link, which becomes the data of the
        // next started activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("http://news/final", shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aSimpleMessageWithoutLinkHasNoLinkButton() {
        deliverSimple("p1", "Gates open at 9", null);
        click(openList(), 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Gates open at 9", shadowOf(dialog).getMessage());
        // Without a url, the positive button stays in the dialog but is GONE.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void tappingARichMessageMarksItReadAndOpensItsTitleAndDate() {
        // Welcome is dated at epoch 0 and Tickets at now. The test expects Welcome at position 1,
        // below the newer message.
        RichPushMessage welcome = new RichPushMessage("r1", "Welcome", new Date(0));
        UAirship.shared().getRichPushManager().getRichPushInbox().deliver(welcome);
        UAirship.shared().getRichPushManager().getRichPushInbox().deliver(new RichPushMessage("r2", "Tickets", new Date()));
        ListView list = openList();
        BusProvider.getInstance().register(this);
        click(list, 1);
        BusProvider.getInstance().unregister(this);
        assertTrue(welcome.isRead());
        // Tapping a rich message posts a Nav to the detail screen keyed by the message id.
        assertEquals("/richpushmessage?serial=r1", ((Nav) mPosted.get(0)).getUri().toString());
        FragmentActivity shown = DetailMapTest.open(((Nav) mPosted.get(0)).getUri().toString());
        assertEquals("Welcome", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        // The subtitle is the delivery date in the default date-time format.
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(0)), ((TextView) shown.findViewById(R.id.subtitle)).getText().toString());
        // An unknown serial still opens the detail screen, with an empty title.
        assertEquals("", ((TextView) DetailMapTest.open("/richpushmessage?serial=r9").findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void withNoMessagesTheListSaysSo() {
        ListView list = openList();
        assertEquals(0, list.getAdapter().getCount());
        // An empty list shows the empty view with the "No notifications" text.
        assertEquals("No notifications", ((TextView) list.getEmptyView()).getText().toString());
    }
}
