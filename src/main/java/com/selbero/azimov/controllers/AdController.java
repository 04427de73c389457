/*
 * Rotates advertising banners inside an ImageSwitcher and reports each new banner's height to an
 * AdControllerObserver. The constructor starts a background thread that reads the banner list for
 * the page, picks a random start position, and then sets up the switcher on the UI thread.
 * startAds waits for that thread and then runs mSwitchRunnable at a fixed rate on a one-thread
 * scheduler. Each run moves to the next banner, records an impression, and asks the banner for its
 * picture, which fileDownloadListener shows. stopAds cancels the run and shuts the scheduler down,
 * and the next initTimer builds a new one. Clicks record a click-through and open the current
 * banner's link.
 */
package com.selbero.azimov.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.AdControllerObserver;
import com.selbero.azimov.model.Ad;
import com.pritelor.core.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.FileCache;
import com.pritelor.core.util.Log;
import com.pritelor.core.util.Util;
import com.selbero.azimov.view.ResizableImageView;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AdController
{

	/**
	 * Page keys that banners are linked to; toString is the value matched against the page column
	 * of the links table, and empty means no banners are loaded at all.
	 */
	public enum Page
	{
		events,
		empty,
		matches,
		/**
		 * With the config flag on, favorites reports a matches key chosen by screen orientation,
		 * so it gets the banners linked to the matches pages; with the flag off it uses its own
		 * name.
		 */
		favorites
		{
			@Override
			public String toString()
			{
				if (Settings.getBoolean("CONFIG_advertising_page_matches_enabled", false))
				{
					return Controller.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
						"matches-tablet" :
						"matches-portrait";
				}
				else
				{
					return super.toString();
				}
			}
		};
	}

	public final static String TABLE_NAME = "advertising_banners";

	public final static String LINKS_TABLE_NAME = "advertising_links";

	/**
	 * The load thread replaces this list as a whole; the timer thread and click handler only read
	 * it.
	 */
	public ArrayList<IBanner> mAds = new ArrayList<IBanner>();

	private static final String TAG = AdController.class.toString();

	private final static long ANIMATION_DURATION = 500;

	/**
	 * Index into mAds of the banner now requested; it starts at a random index after loading and
	 * wraps to 0 past the end.
	 */
	private int mCurrentAdPosition = 0;

	private ScheduledExecutorService mScheduler;

	private ImageSwitcher mSwitcher;

	private Context mContext;

	/**
	 * Non-null only while a switching task is scheduled; startAds treats null as "no timer
	 * running".
	 */
	private ScheduledFuture<?> mFutureToCancel;

	/**
	 * Set once the first bitmap is shown, so the layout listener only reports heights after a
	 * banner is visible.
	 */
	private boolean isImageSet;

	/**
	 * Keeps startAds from scheduling twice; stopAds clears it so ads can start again.
	 */
	private boolean mAdStarted;

	/**
	 * Thread that fills mAds; startAds joins it so the timer never starts before the banner list
	 * is known.
	 */
	private Thread mLoadBanners;

	/**
	 * Can be called off the UI thread, so the drawable is set through the switcher's queue; a null
	 * bitmap leaves the previous image in place.
	 */
	private FileCache.ListenerBitmap fileDownloadListener = new FileCache.ListenerBitmap()
	{
		@Override
		public void resourceLoaded(final String uri, final Bitmap fileDownloaded, boolean newThread)
		{
			if (fileDownloaded != null)
			{
				mSwitcher.post(new Runnable()
				{
					@Override
					public void run()
					{
						Drawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), fileDownloaded);

						if (mSwitcher != null)
						{
							mSwitcher.setImageDrawable(bitmapDrawable);
							isImageSet = true;
							// Posted again so the width is read in a later pass, after the new
							// image has been handed to the view.
							mSwitcher.post(new Runnable()
							{
								@Override
								public void run()
								{
									int bitmapHeight = bitmapDrawable.getMinimumHeight();
									int bitmapWidth = bitmapDrawable.getMinimumWidth();

									if (bitmapHeight > 0 && bitmapWidth > 0)
									{
										int switcherWidth = mSwitcher.getWidth();
										// Multiplying before dividing keeps integer precision;
										// e.g. a 1080 px wide switcher and a 640x100 bitmap give
										// 1080*100/640 = 168 (168.75 truncated), and zero sizes
										// are skipped above so no division by zero happens.
										int newHeight = switcherWidth * bitmapHeight / bitmapWidth;
										mObserver.onNewAdShown(newHeight);
									}
								}
							});
						}
					}
				});
			}
		}
	};

	/**
	 * Runs on the scheduler thread with an initial delay of 0, so the first run already advances:
	 * with 3 banners and a random start of 2, the first banner requested is index 0.
	 */
	private Runnable mSwitchRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// stopAds cancels with interruption, which this check respects; an empty list does
			// nothing.
			if (!Thread.currentThread().isInterrupted() && !mAds.isEmpty())
			{
				mCurrentAdPosition++;
				if (mCurrentAdPosition >= mAds.size())
				{
					mCurrentAdPosition = 0;
				}
				loadAd();
				// if this is an array with a single entry we stop the timer
				if (mAds.size() < 2)
				{
					stopAds();
				}
			}
		}
	};
	private final Animation mHideAnimation;

	private View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener()
	{
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
		{
			// Any edge that moves reports the new height, a change of height alone included.
			if ((oldRight != right ||
				oldLeft != left ||
				oldBottom != bottom ||
				oldTop != top) &&
				isImageSet)
			{
				mObserver.onNewAdShown(mSwitcher.getHeight());
			}
		}
	};

	private AdControllerObserver mObserver;

	/**
	 * Banner loading begins here, but nothing rotates until startAds is called.
	 */
	public AdController(Page advertising_page, ImageSwitcher consoleBannerAd, AdControllerObserver observer)
	{

		mContext = Controller.getContext();
		// A single thread means two switches never run at the same time.
		mScheduler = Executors.newScheduledThreadPool(1);

		mHideAnimation = AnimationUtils.loadAnimation(Controller.getContext(), R.anim.ad_slide_out_top);
		mHideAnimation.setAnimationListener(getAnimationListener());

		mSwitcher = consoleBannerAd;
		mObserver = observer;

		initAdController(advertising_page);
	}


	/**
	 * Returns at once; the join and timer start happen on a new thread so the caller is never
	 * blocked by the database load.
	 */
	public void startAds()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (this)
				{
					try
					{
						if (mLoadBanners != null)
						{
							mLoadBanners.join();
						}

						// A timer is only started when none is scheduled (or the scheduler was
						// shut down) and ads are not already marked as started.
						if (mScheduler.isShutdown() || mFutureToCancel == null)
						{
							if (!mAdStarted)
							{
								mAdStarted = true;
								initTimer();
							}
						}
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Orientation and the is_dual flag let the banner choose its picture variant; an impression is
	 * counted when the picture is requested, before it arrives. Needs mAds to be non-empty and
	 * mCurrentAdPosition to be in range.
	 */
	protected void loadAd()
	{
		boolean isLandscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		boolean isTablet = mContext.getResources().getBoolean(R.bool.is_dual);

		IBanner banner = mAds.get(mCurrentAdPosition);
		trackBanner(banner, "Impression");
		banner.loadPicture(mContext, isLandscape, isTablet, fileDownloadListener);
	}

	private void trackBanner(IBanner banner, String action)
	{
		String label = banner.text();
		AnalyticsUtils.getInstance().trackEvent(
			"Advertising/Banners",
			action,
			label);
	}

	/**
	 * On hide the view is set GONE and the slide-out starts; the animation listener then sets it
	 * INVISIBLE when the slide ends.
	 */
	public void showAd(boolean show)
	{
		if (show)
		{
			mSwitcher.setVisibility(ImageSwitcher.VISIBLE);
			mSwitcher.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.ad_slide_in_top));
		}
		else
		{
			mSwitcher.setVisibility(ImageSwitcher.GONE);
			mSwitcher.startAnimation(mHideAnimation);
		}
	}

	/**
	 * An empty page starts no thread, so mAds stays empty and the switcher gets no factory,
	 * animations or click listener. The query runs off the UI thread; the switcher is set up on
	 * the UI thread because it touches views.
	 */
	public void initAdController(final Page page)
	{
		if (pageIsValid(page))
		{
			Runnable loadBanners = new Runnable()
			{
				@Override
				public void run()
				{
					mAds = getBannersForPage(page);
					Random rand = new Random();

					if (mAds.size() > 0)
					{
						mCurrentAdPosition = rand.nextInt(mAds.size()); // generates a random position so the ads won't all start from the first banner
					}

					Util.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							initSwitcher();
						}
					});
				}
			};
			mLoadBanners = new Thread(loadBanners);
			mLoadBanners.start();
		}
	}

	/**
	 * Listener that makes the banner invisible once the hide animation has ended
	 */
	protected Animation.AnimationListener getAnimationListener()
	{
		return new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mSwitcher.setVisibility(ImageSwitcher.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		};
	}


	/**
	 * @return true if {@link #mAds} are not empty
	 */
	private boolean hasBanners()
	{
		return mAds.size() > 0;
	}

	private boolean pageIsValid(Page page)
	{
		return page != Page.empty;
	}

	/**
	 * initialize timer to switch banners
	 */
	private synchronized void initTimer()
	{
		if (hasBanners())
		{
			// stopAds shuts the scheduler down; a new start gets a new one.
			if (mScheduler.isShutdown())
			{
				mScheduler = Executors.newScheduledThreadPool(1);
			}
			mFutureToCancel = mScheduler.scheduleAtFixedRate(mSwitchRunnable,
															 0,
															 getBannerAdDurationMs(),
															 TimeUnit.MILLISECONDS);
		}
	}


	/**
	 * Initialize image switcher
	 */
	private void initSwitcher()
	{
		if (mAds.size() < 2)
		{
			mSwitcher.setInAnimation(null);
			mSwitcher.setOutAnimation(null);
		}
		else
		{
			mSwitcher.setInAnimation(inFromRightAnimation(0));
			mSwitcher.setOutAnimation(outToLeftAnimation());
		}

		mSwitcher.setFactory(new ViewSwitcher.ViewFactory()
		{
			@Override
			public View makeView()
			{
				ImageView myView = new ResizableImageView(mContext, null);
				int pixels = Util.dpToPixel(100);
				myView.setMaxHeight(pixels);
				myView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				return myView;
			}
		});

		mSwitcher.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A page without banners has nothing to open.
				if (!hasBanners())
				{
					return;
				}
				IBanner banner = mAds.get(mCurrentAdPosition);
				trackBanner(banner, "Click Through");
				Util.OpenWebSite.with(mContext, banner.url_link()).open();
			}
		});

		mSwitcher.addOnLayoutChangeListener(onLayoutChangeListener);
	}

	/**
	 * @param start_duration the duration of the animation
	 * @return the {@link Animation} used when the banner appears to replace the old one
	 */
	private Animation inFromRightAnimation(long start_duration)
	{
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
													   Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

		inFromRight.setDuration(start_duration);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * @return the {@link Animation} used when the banner leave after a certain time to be replaced with the new one
	 */
	private Animation outToLeftAnimation()
	{
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
													 Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(ANIMATION_DURATION);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * @return {@link #getBanners} if you passed the page Page.events and no banner links are defined
	 * otherwise it returns the banners linked to that page
	 */
	public ArrayList<IBanner> getBannersForPage(Page advertising_page)
	{
		if (advertising_page.equals(Page.events) && (!Database.getDB(mContext).tableExists(LINKS_TABLE_NAME) || DataObject
			.isTableEmpty(mContext, LINKS_TABLE_NAME)))
		{
			return getBanners(mContext);
		}

		ArrayList<IBanner> bannersProxyList = new ArrayList<IBanner>();
		try
		{
			// The page key and "banner" are bound as parameters; the trailing space lets the ORDER
			// BY clause be appended directly.
			String query = "SELECT serial FROM " + TABLE_NAME + " "
				+ " JOIN " + LINKS_TABLE_NAME + " ON serial = serial_ref AND page = ? WHERE ad_type LIKE ? ";

			if (Database.getDB(mContext).columnExists(TABLE_NAME, "sort_order"))
			{
				query += "ORDER BY sort_order";
			}
			else
			{
				query += "ORDER BY serial";
			}

			Cursor c = Database.getDB(mContext).query(query, new String[]{advertising_page.toString(), "banner"});
			if (c != null)
			{
				while (c.moveToNext())
				{
					bannersProxyList.add(new Ad(c.getInt(0)));
				}
				c.close();
			}
		}
		catch (Throwable t)
		{
			Log.e(TAG + ".getBannersForPage()", t.toString());
		}

		return bannersProxyList;
	}

	/**
	 * Lists every banner row, with no page filter, in the same order rules as the page query, and
	 * returns an empty list if the query fails.
	 */
	public static ArrayList<IBanner> getBanners(Context context)
	{
		ArrayList<IBanner> list = new ArrayList<IBanner>();
		try
		{
			String query = "SELECT serial FROM " + TABLE_NAME
				+ " WHERE ad_type LIKE ?1 ";

			if (Database.getDB(context).columnExists(TABLE_NAME, "sort_order"))
			{
				query += "ORDER BY sort_order";
			}
			else
			{
				query += "ORDER BY serial";
			}

			Cursor c = Database.getDB(context).query(query, new String[]{"banner"});
			if (c != null)
			{
				while (c.moveToNext())
				{
					list.add(new Ad(c.getInt(0)));
				}
				c.close();
			}
		}
		catch (Throwable t)
		{
			Log.e(TAG + ".getBanners()", t.toString());
		}

		return list;
	}

	/**
	 * @return the duration of the advertising banner in milliseconds
	 */
	public static int getBannerAdDurationMs()
	{
		// The setting is in seconds and defaults to 5, so 5 becomes 5000 ms.
		return Settings.getInt("info_banner_ad_duration_secs", 5) * 1000;
	}

	/**
	 * Synchronized with initTimer so cancelling and scheduling cannot interleave; cancel(true)
	 * interrupts a running switch, which mSwitchRunnable checks.
	 */
	public synchronized void stopAds()
	{
		mAdStarted = false;
		if (mFutureToCancel != null)
		{
			mFutureToCancel.cancel(true);
			mFutureToCancel = null;
		}
		// Its thread ends once no switch is running.
		mScheduler.shutdown();
	}
}
