package com.selbero.azimov.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushManager;
import com.selbero.azimov.model.PersistentStorage;

/**
 * Keeps each simple push that the push service delivers, with its optional "url" extra.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast opens the storage and adds one message with its push id, alert and url;
        // any of these may be null.
        PersistentStorage pstore = new PersistentStorage();
        pstore.open(context);
        pstore.addPushMessage(intent.getStringExtra(PushManager.EXTRA_PUSH_ID),
                intent.getStringExtra(PushManager.EXTRA_ALERT), intent.getStringExtra("url"));
    }
}
