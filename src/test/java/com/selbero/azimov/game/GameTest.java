/*
 * Robolectric tests of the game screens. They run against a stub server that serves a codes file,
 * action tabs, an attendee profile and an 80x80 PNG. Tests sign in through AttendeeApi, enter
 * codes through dialogs, and check the header's stats and rank backgrounds, an action's detail
 * page, the share chooser and the leaderboard. Failure alerts are produced by pointing
 * CONFIG_game_url at a port with no server. mPosted collects Nav events only while the test is
 * registered on the bus.
 */
package com.selbero.azimov.game;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.pritelor.core.model.Rows;
import com.selbero.azimov.R;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.squareup.otto.Subscribe;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.selbero.azimov.controllers.DetailMapTest.open;
import static com.selbero.azimov.controllers.DetailMapTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private static StubServer sServer;
    /**
     * Kept so a later test can rewrite served files, such as tabs.json, while the server runs.
     */
    private static File sServed;
    private final List<Object> mPosted = new ArrayList<Object>();

    @BeforeClass
    public static void serve() throws Exception {
        File served = sServed = Files.createTempDirectory("game").toFile();
        new File(served, "game").mkdir();
        new File(served, "attendee").mkdir();
        // Each line holds a code, its points and an optional message; SILVER has no message. The
        // 50 and 20 points reappear in the leaderboard test.
        Files.write(new File(served, "game/codes.txt").toPath(), "GOLD,50,Gold unlocked\nSILVER,20\nBRONZE,5,Bronze unlocked\n".getBytes("UTF-8"));
        // A single action, a1, which the header's action list is expected to show.
        Files.write(new File(served, "game/tabs.json").toPath(), "[{\"id\": \"a1\", \"label\": \"Visit the pool\", \"description\": \"Find the code at the pool\"}]".getBytes("UTF-8"));
        // The profile's db_version "3" is checked after sign-in, and its big picture URL points at
        // the PNG below.
        Files.write(new File(served, "attendee/profile.json").toPath(), ("{\"picture_big_url\": \"http://localhost:8765/big.png\","
                + " \"picture_url\": \"http://localhost:8765/small.png\", \"db_version\": \"3\"}").getBytes("UTF-8"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 80x80 image, so a drawable with intrinsic width 80 shows the big profile picture was
        // loaded.
        Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(served, "big.png").toPath(), png.toByteArray());
        sServer = new StubServer(8765, served);
    }

    @AfterClass
    public static void stop() {
        sServer.stop();
    }

    @Subscribe
    public void onNav(Nav nav) {
        mPosted.add(nav);
    }

    private static View find(FragmentActivity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Login is asynchronous. It is done when the API reports logged in and the profile id equals
     * the email.
     */
    private static void login(String email) throws Exception {
        AttendeeApi.getInstance().login(email);
        waitFor(() -> AttendeeApi.getInstance().isLoggedIn(null) && email.equals(AttendeeApi.getInstance().getProfile().getId()));
    }

    /**
     * Types the code into the latest dialog's EditText and submits it. It then waits for a
     * different dialog and returns that result dialog.
     */
    private static AlertDialog enterCode(String code) throws Exception {
        final AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(ask).getView()).setText(code);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != ask;
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theHeaderSignsInFollowsStatsAndTheActionsOpen() throws Exception {
        final FragmentActivity activity = open("/game");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, find(activity, R.id.game_header_not_loggedin).getVisibility());
        assertEquals(View.GONE, find(activity, R.id.game_header_stats).getVisibility());
        // Index path content → root layout → child 1 is where the action buttons are expected, so
        // a change in child order breaks this lookup.
        final ViewGroup actions = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        waitFor(() -> actions.getChildCount() == 1);
        assertEquals("Visit the pool", ((TextView) actions.getChildAt(0)).getText().toString());
        BusProvider.getInstance().register(this);
        actions.getChildAt(0).performClick();
        BusProvider.getInstance().unregister(this);
        assertEquals("/game_action?id=a1", ((Nav) mPosted.get(0)).getUri().toString());

        find(activity, R.id.game_header_not_loggedin).performClick();
        AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(signIn).getView()).setText("ana@example.com");
        signIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) find(activity, R.id.game_header_profile_picture)).getDrawable().getIntrinsicWidth() == 80
                        && find(activity, R.id.game_header_stats).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("3", AttendeeApi.getInstance().getCurrentDBVersion(activity));

        // Rank 2 maps to the second-place background, rank 3 to third, and rank 10 to top10. The
        // value text is rank/total, for example "2/40".
        int[] backgrounds = {R.drawable.game_header_stats_my_rank_second_bg, R.drawable.game_header_stats_my_rank_third_bg,
                R.drawable.game_header_stats_my_rank_top10_bg};
        int[] ranks = {2, 3, 10};
        for (int i = 0; i < ranks.length; i++) {
            BusProvider.post(new OnGameUserGlobalStatsChanged(new GameUserGlobalStats(7, ranks[i], 40)));
            assertEquals(backgrounds[i], shadowOf(((ImageView) find(activity, R.id.game_header_stats_my_rank_bg)).getDrawable()).getCreatedFromResId());
            assertEquals(ranks[i] + "/40", ((TextView) find(activity, R.id.game_header_stats_my_rank_value)).getText().toString());
        }
        // Null points with rank 11 leave the rank background empty and show "-" for points.
        BusProvider.post(new OnGameUserGlobalStatsChanged(new GameUserGlobalStats(null, 11, 40)));
        assertEquals(null, ((ImageView) find(activity, R.id.game_header_stats_my_rank_bg)).getDrawable());
        assertEquals("-", ((TextView) find(activity, R.id.game_header_stats_my_points_value)).getText().toString());
    }

    @Test
    public void codesFromTheAddMenuCountOnceAndBadOnesAlert() throws Exception {
        final FragmentActivity activity = open("/game");
        FloatingActionsMenu menu = (FloatingActionsMenu) find(activity, R.id.game_add_menu);
        menu.getChildAt(0).performClick();
        // Entering a code before signing in yields "Sign in to play".
        assertEquals("Sign in to play", shadowOf(enterCode("GOLD")).getMessage());
        login("ana@example.com");
        menu.expand();
        menu.getChildAt(0).performClick();
        AlertDialog answer = enterCode("GOLD");
        assertEquals("Gold unlocked", shadowOf(answer).getMessage());
        assertEquals("Information", shadowOf(answer).getTitle());
        // The menu collapses once a code has been entered.
        assertTrue(!menu.isExpanded());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return GameApi.getInstance().getUserGlobalStats().getPoints() != null
                        && ((TextView) find(activity, R.id.game_header_stats_my_points_value)).getText().toString()
                        .equals(GameApi.getInstance().getUserGlobalStats().getPoints().toString())
                        && GameApi.getInstance().getAction("a1") != null;
            }
        });
        // Only one player has points at this point, so the rank reads "1/1".
        assertEquals("1/1", ((TextView) find(activity, R.id.game_header_stats_my_rank_value)).getText().toString());

        menu.getChildAt(0).performClick();
        // Reusing GOLD for the same account gives "Code already used".
        assertEquals("Code already used", shadowOf(enterCode("GOLD")).getMessage());
        // No server listens on this port, so the request fails with the generic retry message.
        Rows.config("CONFIG_game_url", "http://localhost:1/game");
        menu.getChildAt(0).performClick();
        assertEquals("Something went wrong. Please try again.", shadowOf(enterCode("SILVER")).getMessage());

        menu.expand();
        menu.getChildAt(1).performClick();
        assertTrue(!menu.isExpanded());
        // The second menu entry launches the barcode scanner's SCAN intent.
        assertEquals("com.google.zxing.client.android.SCAN", shadowOf(activity).getNextStartedActivity().getAction());

        // With both codes and the scanner disabled, the screen offers a button that only alerts
        // that no input is available.
        Rows.config("CONFIG_game_codes_enabled", false);
        Rows.config("CONFIG_game_scanner_enabled", false);
        FragmentActivity none = open("/game");
        Button noInput = (Button) ((ViewGroup) ((ViewGroup) ((ViewGroup) none.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2)).getChildAt(0);
        noInput.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("No way to enter a code on this device", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Registers an activity for text/plain ACTION_SEND with the shadow package manager, so the
     * share chooser lists it.
     */
    private static void shareTarget(FragmentActivity activity, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.nonLocalizedLabel = packageName;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    @Test
    public void anActionOpenedFirstLoadsTakesCodesLeadsToTheLeaderboardAndShares() throws Exception {
        login("ana@example.com");
        // Action a3 is served only from the rewritten tabs.json, so opening it forces the page to
        // load it from the server first.
        Files.write(new File(sServed, "game/tabs.json").toPath(), "[{\"id\": \"a3\", \"label\": \"Cheer\"}]".getBytes("UTF-8"));
        FragmentActivity activity = open("/game_action?id=a3");
        ViewGroup content = activity.findViewById(android.R.id.content);
        waitFor(() -> ((ViewGroup) content.getChildAt(0)).getChildCount() > 0);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        assertEquals("Cheer", ((TextView) layout.getChildAt(1)).getText().toString());
        // Child 3 of the layout holds, in order, the code entry, leaderboard and share buttons.
        ViewGroup actions = (ViewGroup) layout.getChildAt(3);

        actions.getChildAt(0).performClick();
        assertEquals("Bronze unlocked", shadowOf(enterCode("BRONZE")).getMessage());

        BusProvider.getInstance().register(this);
        actions.getChildAt(1).performClick();
        BusProvider.getInstance().unregister(this);
        assertEquals("/leaderboard", ((Nav) mPosted.get(0)).getUri().toString());

        // Clicking the i-th chooser item must start an intent for the i-th package, named either
        // through its component or through setPackage.
        for (String target : new String[]{"com.twitter.android", "com.facebook.katana", "com.example.mail"}) {
            shareTarget(activity, target);
        }
        String[] expected = {"com.twitter.android", "com.facebook.katana", "com.example.mail"};
        for (int i = 0; i < expected.length; i++) {
            actions.getChildAt(2).performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog targets = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(targets).clickOnItem(i);
            Intent shared = shadowOf(activity).getNextStartedActivity();
            assertEquals(expected[i], shared.getComponent() != null ? shared.getComponent().getPackageName() : shared.getPackage());
        }
    }

    @Test
    public void theLeaderboardListsThePlayersInPointsOrderOrAlerts() throws Exception {
        // Restarts the stub server on the same served directory before the codes below are added.
        sServer.stop();
        sServer = new StubServer(8765, sServed);
        final List<Boolean> counted = new ArrayList<Boolean>();
        // BRONZE is sent before any login, SILVER under the first account and GOLD under the
        // second. The callback records each result, success or not, so the wait only counts
        // replies.
        GameApi.getInstance().addCode("BRONZE", (success, message) -> counted.add(success));
        login("ana@example.com");
        GameApi.getInstance().addCode("SILVER", (success, message) -> counted.add(success));
        login("bob@example.com");
        GameApi.getInstance().addCode("GOLD", (success, message) -> counted.add(success));
        waitFor(() -> counted.size() == 3);
        final ListView players = open("/leaderboard").findViewById(android.R.id.list);
        waitFor(() -> players.getAdapter() != null);
        assertEquals(2, players.getAdapter().getCount());
        // Players are listed by points descending: the second account with 50 points (GOLD) ranks
        // above the first with 20 (SILVER).
        assertEquals("1. bob@example.com  50 Points", players.getAdapter().getItem(0));
        assertEquals("2. ana@example.com  20 Points", players.getAdapter().getItem(1));

        // An unreachable game URL makes the leaderboard show the generic error alert.
        Rows.config("CONFIG_game_url", "http://localhost:1/game");
        open("/leaderboard");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Something went wrong. Please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
