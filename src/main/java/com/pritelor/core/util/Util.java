package com.pritelor.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;

import com.selbero.azimov.Controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Util {

	private static final String TAG = "eb.Util";

	/**
	 * Are we a debug build?
	 */
	public static boolean isDebugBuild() {
		boolean isDebug = false;
		Context ctx = Controller.getContext();
		PackageManager pm = ctx.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			// FLAG_DEBUGGABLE is set on the installed application, so this reflects the package
			// flags and not the build configuration of this class.
			if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				isDebug = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is logged and treated as a release build, so this method never
			// throws and returns false on failure.
			Log.e(TAG, Log.currentMethodName(), e);
		}
		return isDebug;
	}

	/**
	 * Converts dp to pixels on the app's screen.
	 */
	public static int dpToPixel(int dp) {
		return Math.round(dp * Controller.getContext().getResources().getDisplayMetrics().density);
	}

	/**
	 * Converts pixels to dp on the app's screen.
	 */
	public static int pixelToDp(int pixels) {
		return Math.round(pixels / Controller.getContext().getResources().getDisplayMetrics().density);
	}

	/**
	 * Get the app version (versionName + versionCode)
	 */
	public static String version(Context c) {
		String version = null;
		try {
			PackageManager pm = c.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
			// Joins name and code with a dot, e.g. "2.1" and 45 give "2.1.45"; null is returned
			// when the lookup throws.
			version = pi.versionName + "." + Integer.toString(pi.versionCode);
		} catch (Exception e) {
			Log.e(TAG, "version", e);
		}
		return version;
	}

	/**
	 * Take a screenshot and return filename or NULL on error
	 */
	public static String takeScreenshot(Context c, View v) {
		String filename = null;
		Bitmap snapshot = null;
		// The drawing cache state is restored afterwards so the view is left as the caller had it.
		boolean cacheState = v.isDrawingCacheEnabled();
		if (!cacheState) {
			v.setDrawingCacheEnabled(true);
		}
		// The cache bitmap is copied before the cache is disabled, since disabling it may discard
		// the cached bitmap.
		// A view not laid out yet, or too large for the cache, has no cache bitmap: no screenshot.
		Bitmap cache = v.getDrawingCache();
		snapshot = cache == null ? null : Bitmap.createBitmap(cache);
		if (!cacheState) {
			v.setDrawingCacheEnabled(false);
		}
		if (snapshot == null) {
			return null;
		}
		OutputStream fout = null;
		try {
			// The file goes in the app cache directory.
			File imageFile = File.createTempFile("screenshot", ".jpg", c.getCacheDir());
			fout = new FileOutputStream(imageFile);
			snapshot.compress(Bitmap.CompressFormat.JPEG, 90, fout);
			fout.flush();
			filename = imageFile.toString();
		} catch (Exception e) {
			Log.e(TAG, Log.currentMethodName(), e);
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception e) {
					Log.e(TAG, Log.currentMethodName() + " close", e);
				}
			}
		}
		return filename;
	}

	/**
	 * Sends a bug report: the log dump and a screenshot of the activity's screen, as files in the
	 * cache, attached to a send intent.
	 */
	public static void reportBug(Activity activity) {
		try {
			File dump = new File(activity.getCacheDir(), "log.txt");
			Log.dump(activity, dump);
			String screenshot = takeScreenshot(activity, activity.getWindow().getDecorView());
			ArrayList<Uri> files = new ArrayList<Uri>();
			files.add(Uri.fromFile(dump));
			if (screenshot != null) {
				files.add(Uri.fromFile(new File(screenshot)));
			}
			activity.startActivity(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
					.putExtra(Intent.EXTRA_SUBJECT, "Bug report " + version(activity))
					.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));
		} catch (Exception e) {
			Log.e(TAG, "reportBug", e);
		}
	}

	/**
	 * Runs r on the main thread: at once when called there, else posted.
	 */
	public static void runOnUiThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/**
	 * Runs r on the main thread while fragment is attached to its activity.
	 */
	public static void runOnUiThread(Fragment fragment, Runnable r) {
		Activity activity = fragment.getActivity();
		if (activity != null) {
			activity.runOnUiThread(r);
		}
	}

	/**
	 * Runs r on the activity's main thread, when there is an activity.
	 */
	public static void runOnUiThread(Activity activity, Runnable r) {
		if (activity != null) {
			activity.runOnUiThread(r);
		}
	}

	/**
	 * The elements that both sets hold.
	 */
	public static <T> Set<T> intersection(Set<T> a, Set<T> b) {
		Set<T> both = new HashSet<T>(a);
		both.retainAll(b);
		return both;
	}

	/**
	 * True when the Play Store (and with it Google Play services' maps) is installed.
	 */
	public static boolean isGooglePlayStoreAvailable(Context c) {
		try {
			c.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens a web address in the browser: Util.OpenWebSite.with(context, url).open()
	 */
	public static class OpenWebSite {
		private final Context mContext;
		private final String mUrl;

		private OpenWebSite(Context context, String url) {
			mContext = context;
			mUrl = url;
		}

		public static OpenWebSite with(Context context, String url) {
			return new OpenWebSite(context, url);
		}

		public void open() {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
			if (!(mContext instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			mContext.startActivity(intent);
		}
	}

}
