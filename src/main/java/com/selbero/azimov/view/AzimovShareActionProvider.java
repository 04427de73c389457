/*
 * Offers a share action whose action view is a button that runs the default action. That action
 * asks the package manager for the activities matching the share intent and shows their labels in
 * a dialog. A pick copies the share intent with the chosen activity as its component and offers
 * the copy to the listener. The activity is started here only when there is no listener or the
 * listener returns false. The share intent must be set before the action runs.
 */
package com.selbero.azimov.view;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.ActionProvider;
import android.view.View;
import android.widget.Button;

import com.selbero.azimov.R;

import java.util.List;

/**
 * Shares an intent: lists the apps that take it, and hands the one picked to the listener, which
 * may handle it; else the provider starts it.
 */
public class AzimovShareActionProvider extends ActionProvider {

    public interface OnShareTargetSelectedListener {
        /**
         * True when the listener handled the share itself.
         */
        boolean onShareTargetSelected(AzimovShareActionProvider source, Intent intent);
    }

    private final Context mContext;
    /**
     * Read when the dialog is built and again when an item is picked, so each read sees the value
     * of that moment.
     */
    private Intent mShareIntent;
    private OnShareTargetSelectedListener mListener;

    public AzimovShareActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    public void setShareIntent(Intent shareIntent) {
        mShareIntent = shareIntent;
    }

    public void setOnShareTargetSelectedListener(OnShareTargetSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateActionView() {
        Button share = new Button(mContext);
        share.setText(R.string.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPerformDefaultAction();
            }
        });
        return share;
    }

    @Override
    public boolean onPerformDefaultAction() {
        final PackageManager pm = mContext.getPackageManager();
        // The labels array and the which index in the click handler both follow this list's order.
        final List<ResolveInfo> targets = pm.queryIntentActivities(mShareIntent, 0);
        CharSequence[] labels = new CharSequence[targets.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = targets.get(i).loadLabel(pm);
        }
        new AlertDialog.Builder(mContext).setTitle(R.string.share).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResolveInfo target = targets.get(which);
                // The copy constructor leaves mShareIntent without a component, so each later pick
                // starts from the same intent.
                Intent intent = new Intent(mShareIntent).setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
                if (mListener == null || !mListener.onShareTargetSelected(AzimovShareActionProvider.this, intent)) {
                    mContext.startActivity(intent);
                }
            }
        }).show();
        // Returns true as soon as the dialog shows; the pick comes later.
        return true;
    }
}
