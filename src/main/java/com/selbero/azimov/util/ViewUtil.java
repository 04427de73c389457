package com.selbero.azimov.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import com.selbero.azimov.R;

/**
 * View helpers of the framework.
 */
public class ViewUtil {

    /**
     * Shows msg in an alert with an OK button, on the activity's UI thread.
     */
    public static void displayAlertMsgOnUI(final Activity activity, final String msg) {
        // Can be called from any thread; the dialog is built and shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    public static void displayAlertMsgOnUI(Activity activity, int msgRes) {
        // msgRes is resolved at once on the calling thread; only the showing waits for the UI
        // thread.
        displayAlertMsgOnUI(activity, activity.getString(msgRes));
    }

    /**
     * Shows the generic error alert.
     */
    public static void displayGenericAlertMsgOnUI(Activity activity) {
        displayAlertMsgOnUI(activity, R.string.generic_error);
    }

    /**
     * Shows msg as information, titled so, with an OK button, on the activity's UI thread.
     */
    public static void displayInfoMsgOnUI(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(R.string.info).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    /**
     * The app's list look: a thin divider in the divider colour.
     */
    public static void applyListStyle(Activity activity, ListView listView) {
        listView.setDivider(new ColorDrawable(activity.getResources().getColor(R.color.list_divider, activity.getTheme())));
        // The height is set after setDivider, because setDivider resets it to the drawable's own
        // height.
        listView.setDividerHeight(1);
    }

    /**
     * The colour of hex text such as "#ff8000" or "80ff8000", or def when it is none.
     */
    public static Integer parseHexaColor(String hex, Integer def) {
        // Null or empty text gives def.
        if (TextUtils.isEmpty(hex)) {
            return def;
        }
        try {
            // A missing "#" is added first; e.g. "80ff8000" becomes "#80ff8000", orange with alpha
            // 0x80 (half transparent).
            return android.graphics.Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    public enum PLACEHOLDER_TYPE { VENUE }

    /**
     * The picture shown for a record of type until (or when no) picture of its own is loaded.
     */
    public static Drawable getPlaceholderDrawable(Context context, PLACEHOLDER_TYPE type) {
        // Every type gets the venue placeholder; type is not consulted.
        return context.getResources().getDrawable(R.drawable.placeholder_venue, context.getTheme());
    }

    /**
     * Builds a list row (row_2lines): MakeRowItem.with(context, title).setSubtitle(s)...getView()
     */
    public static class MakeRowItem {
        private final View mView;

        private MakeRowItem(Context context, String title) {
            // Inflated without a parent, so the root's layout params are ignored until the row is
            // added to a list.
            mView = View.inflate(context, R.layout.row_2lines, null);
            ((TextView) mView.findViewById(R.id.title)).setText(title);
        }

        public static MakeRowItem with(Context context, String title) {
            return new MakeRowItem(context, title);
        }

        public MakeRowItem setSubtitle(String subtitle) {
            TextView view = (TextView) mView.findViewById(R.id.subtitle);
            view.setText(subtitle);
            // An empty subtitle hides its line, so the title stands alone.
            view.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
            return this;
        }

        public MakeRowItem setThumbnailDefault(Drawable drawable) {
            ImageView view = (ImageView) mView.findViewById(R.id.thumbnail);
            view.setImageDrawable(drawable);
            view.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * Shows the picture at url in the thumbnail once the file cache has it.
         */
        public MakeRowItem setThumbnailUrl(String url) {
            // An empty url leaves the thumbnail as it is.
            if (!TextUtils.isEmpty(url)) {
                final ImageView view = (ImageView) mView.findViewById(R.id.thumbnail);
                FileCache.getInstance().getFile(url, new FileCache.Listener() {
                    @Override
                    public void resourceLoaded(String uri, final File file, String errorMsg, boolean newThread) {
                        // A failed download leaves the thumbnail unchanged.
                        if (file != null) {
                            // post runs the update on the view's thread, because the callback may
                            // come from the download thread.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                                    // The thumbnail becomes visible once a picture arrives, even
                                    // when no default was set.
                                    view.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                });
            }
            return this;
        }

        public MakeRowItem setOnClickListener(View.OnClickListener listener) {
            mView.setOnClickListener(listener);
            return this;
        }

        public View getView() {
            return mView;
        }
    }
}
