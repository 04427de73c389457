/*
 * Robolectric tests for the ad controller that picks, rotates and opens banners for a page, plus
 * the menu item that opens an external app. A class-wide stub server on port 8767 serves one 600
 * by 100 PNG that every seeded banner uses as its picture. banners() seeds four ads, their page
 * links and a one-second display duration. Results are observed through counts of messages in
 * ShadowLog and the heights the controller reports to its observer. Rotation runs on the
 * controller's mScheduler executor, so the tests poll with waitFor and sleep instead of asserting
 * at once.
 */
package com.selbero.azimov.controllers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;

import com.pritelor.core.model.Rows;
import com.selbero.azimov.interfaces.AdControllerObserver;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.model.NavigationItem;
import com.selbero.azimov.pojo.menuitems.AurasmaMenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.pritelor.core.model.Rows.sql;
import static com.selbero.azimov.controllers.DetailMapTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    /**
     * Started before the first test and stopped after the last, so every test in the class reads
     * banners from the same server.
     */
    private static StubServer sServer;
    /**
     * Heights reported through onNewAdShown, in call order.
     */
    private final List<Integer> mHeights = new ArrayList<Integer>();
    private ImageSwitcher mSwitcher;

    @BeforeClass
    public static void serve() throws Exception {
        File served = Files.createTempDirectory("ads").toFile();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(served, "banner.png").toPath(), png.toByteArray());
        sServer = new StubServer(8767, served);
    }

    @AfterClass
    public static void stop() {
        sServer.stop();
    }

    private static void banners() throws Exception {
        String picture = "http://localhost:8767/banner.png";
        // Sort orders 3, 1, 2 and 0 put the banners in the order Water, Shoes, Tickets; serial 4
        // has ad_type video and is expected never to be listed as a banner.
        sql("INSERT INTO advertising_banners (serial, ad_type, text, url_link, sort_order, picture_phone_portrait) VALUES"
                + " (1, 'banner', 'Tickets', 'http://tickets', 3, ?), (2, 'banner', 'Water', 'http://water', 1, ?),"
                + " (3, 'banner', 'Shoes', 'http://shoes', 2, ?), (4, 'video', 'Film', 'http://film', 0, ?)", picture, picture, picture, picture);
        // Links tie Tickets, Water and the video to favorites and Shoes alone to matches; events
        // has no link.
        sql("INSERT INTO advertising_links (serial_ref, page) VALUES (1, 'favorites'), (2, 'favorites'), (3, 'matches'), (4, 'favorites')");
        Rows.config("info_banner_ad_duration_secs", 1);
    }

    /**
     * Joins banner texts with single spaces; an empty list gives the empty string.
     */
    private static String texts(List<IBanner> banners) {
        StringBuilder texts = new StringBuilder();
        for (IBanner banner : banners) {
            texts.append(banner.text()).append(' ');
        }
        return texts.toString().trim();
    }

    /**
     * Counts every captured log message containing the text under any tag, so matching is by
     * substring: Banners Impression also matches per-banner Impression messages that contain it.
     */
    private static int count(String logged) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            count += item.msg.contains(logged) ? 1 : 0;
        }
        return count;
    }

    /**
     * Each call builds a new activity whose content is a 1080 by 300 switcher and replaces
     * mSwitcher, so a test that calls this twice acts on the latest switcher.
     */
    private AdController controller(AdController.Page page) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mSwitcher = new ImageSwitcher(activity);
        activity.setContentView(mSwitcher, new FrameLayout.LayoutParams(1080, 300));
        return new AdController(page, mSwitcher, new AdControllerObserver() {
            @Override
            public void onNewAdShown(int height) {
                mHeights.add(height);
            }
        });
    }

    @Test
    public void bannersOfAPage() throws Exception {
        banners();
        AdController ads = controller(AdController.Page.favorites);
        // Favorites lists its linked banners by sort order, Water (1) before Tickets (3), and
        // leaves out the linked video.
        assertEquals("Water Tickets", texts(ads.getBannersForPage(AdController.Page.favorites)));
        assertEquals("", texts(ads.getBannersForPage(AdController.Page.events)));
        sql("DELETE FROM advertising_links");
        // With no links left at all, a page is expected to get every banner, so events now lists
        // all three.
        assertEquals("Water Shoes Tickets", texts(ads.getBannersForPage(AdController.Page.events)));

        // With the matches-page flag on, the favorites page is expected to report itself as
        // matches, with a suffix that follows the portrait or land qualifier.
        Rows.config("CONFIG_advertising_page_matches_enabled", true);
        assertEquals("matches-portrait", AdController.Page.favorites.toString());
        RuntimeEnvironment.setQualifiers("land");
        assertEquals("matches-tablet", AdController.Page.favorites.toString());
    }

    @Test
    public void theSwitcherRotatesCountsAndOpensBanners() throws Exception {
        banners();
        AdController ads = controller(AdController.Page.favorites);
        ads.startAds();
        // startAds is called twice on purpose, and a single stopAds below must still halt every
        // impression.
        ads.startAds();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count("Impression Water") >= 1 && count("Impression Tickets") >= 1 && !mHeights.isEmpty();
            }
        });
        // The 600 by 100 banner scaled to the 1080 pixel switcher width gives 1080 / 6 = 180 as
        // the first reported height.
        assertEquals(180, (int) mHeights.get(0));

        ads.stopAds();
        // The 300 ms pause lets a rotation already in flight log before the count is taken; the
        // following 1500 ms, longer than the one-second duration, must then add no impression.
        Thread.sleep(300);
        final int shown = count("Banners Impression");
        Thread.sleep(1500);
        assertEquals(shown, count("Banners Impression"));
        ads.startAds();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count("Banners Impression") > shown;
            }
        });
        ads.stopAds();
        // The scheduler, read by reflection, must terminate within a second of stopAds.
        assertTrue(ReflectionHelpers.<ExecutorService>getField(ads, "mScheduler").awaitTermination(1, TimeUnit.SECONDS));

        // The click is expected to log one click-through and start a view intent for whichever
        // favorites banner is current.
        mSwitcher.performClick();
        assertEquals(1, count("Banners Click Through"));
        String opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
        assertTrue(opened, opened.equals("http://water") || opened.equals("http://tickets"));

        mHeights.clear();
        // Laying the switcher out again at 250 high is expected to report that new height to the
        // observer.
        mSwitcher.layout(0, 0, 1080, 250);
        assertEquals(250, (int) mHeights.get(0));

        ads.showAd(false);
        assertEquals(View.GONE, mSwitcher.getVisibility());
        ads.showAd(true);
        assertEquals(View.VISIBLE, mSwitcher.getVisibility());
        // Showing again is expected to start an animation as well as restore visibility.
        assertTrue(mSwitcher.getAnimation() != null);
    }

    @Test
    public void aSingleBannerIsShownOnceAndTheEmptyPageHasNone() throws Exception {
        banners();
        // Matches has only Shoes, so after its first impression no further impression may follow,
        // even across 1500 ms.
        controller(AdController.Page.matches).startAds();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count("Impression Shoes") == 1;
            }
        });
        Thread.sleep(1500);
        assertEquals(1, count("Banners Impression"));
        // The empty page is expected to hold no ads; mAds is read directly because the test shares
        // the controller's package.
        assertTrue(controller(AdController.Page.empty).mAds.isEmpty());
        // Events gets no banners while links exist, so once its click listener is attached a click
        // must log no click-through.
        controller(AdController.Page.events);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mSwitcher.hasOnClickListeners();
            }
        });
        mSwitcher.performClick();
        assertEquals(0, count("Banners Click Through"));
    }

    @Test
    public void theAurasmaItemOpensTheAppOnItsChannelOrItsStorePage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment tab = new Fragment();
        // Executing the pending transaction attaches the fragment now, so the item can reach the
        // activity through it on click.
        activity.getSupportFragmentManager().beginTransaction().add(tab, "tab").commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        AurasmaMenuItem item = new AurasmaMenuItem(new NavigationItem("AR", tab));
        item.onClick();
        assertEquals("market://details?id=com.aurasma.aurasma", shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.aurasma.aurasma";
        shadowOf(activity.getPackageManager()).installPackage(app);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName);
        // The launcher entry lets the shadow package manager resolve a launch intent for the
        // installed package.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = "com.aurasma.aurasma";
            activityInfo.name = "com.aurasma.aurasma.Main";
        }});
        item.onClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.aurasma.aurasma", opened.getComponent().getPackageName());
        assertEquals("YOUR_AURASMA_CHANNEL_ID", opened.getStringExtra("channel"));
    }
}
