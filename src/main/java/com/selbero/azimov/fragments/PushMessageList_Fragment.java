/*
 * Lists push messages by merging a cursor of locally stored simple pushes with, when rich push is
 * available, the Urban Airship inbox messages in one MergeAdapter. Clicking a rich message marks
 * it read and posts a navigation to the rich message view. Clicking a simple message marks it read
 * in PersistentStorage, cancels all notifications, rebuilds the list and opens a PushDialog with
 * an optional URL button. Every click then posts PushStatusChanged so the push status bar can
 * refresh.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushMessage;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.PushMessageAdapter;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.PushStatusChanged;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.PushServiceAdapter;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.pritelor.core.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Push message list
 */
public class PushMessageList_Fragment extends AzimovList_F {

    @Override
    protected void initDataset() {
        MergeAdapter mergeAdapter = new MergeAdapter();

        // simple push
        PersistentStorage pstore = new PersistentStorage();
        pstore.open(getActivity());
        Cursor cursor = pstore.pushMessagesCursor(true);
        PushMessageAdapter simplePushAdapter = new PushMessageAdapter(getActivity(), cursor);
        mergeAdapter.addAdapter(simplePushAdapter);

        // rich push
        if (PushServiceAdapter.getInstance().hasRichPush()) {
            List<RichPushMessage> messages = new ArrayList<>();
            if (PushServiceAdapter.getInstance().isStarted()) {
                messages = UAirship.shared().getRichPushManager().getRichPushInbox().getMessages();
            }
            RichPushMessageAdapter richPushMessageAdapter = new RichPushMessageAdapter(getActivity(), messages);
            mergeAdapter.addAdapter(richPushMessageAdapter);

        }

        setListAdapter(mergeAdapter);

        // UI
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // here we check for RichPush or SimplePush
                // depending on what we are clicking, we display
                // a RichPush or a regular dialog (with URL button)
                Object message = adapterView.getItemAtPosition(position);
                if (message instanceof RichPushMessage) {
                    RichPushMessage richPushMessage = (RichPushMessage) message;
                    richPushMessage.markRead();
                    // triggers navigation to Push view
                    Nav nav = new Nav("/richpushmessage");
                    nav.setSerial(richPushMessage.getMessageId());
                    ReplaceInfoUtil.post(nav);
                } else {
                    // simple push
                    String messageId = (String) view.getTag();
                    PersistentStorage pstore = new PersistentStorage();
                    pstore.open(view.getContext());
                    pstore.setPushMessageState(messageId, PersistentStorage.PushMessageState.READ);
                    NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancels every notification this app has shown, not only the one for the
                    // clicked message.
                    notificationManager.cancelAll();
                    initDataset();
                    // show a dialog with an optional url button
                    TextView title = ((TextView) view.findViewById(R.id.title));
                    // The URL is read before the storage is closed, and the row's title becomes
                    // the dialog message.
                    String url = pstore.getMessageExtraUrl(messageId);
                    pstore.close();
                    PushDialog newFragment = PushDialog.newInstance("Message", title.getText().toString(), url);
                    newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                }
                // in any case, update main push bar
                BusProvider.post(new PushStatusChanged());
            }

        });

        // Shown when both sections are empty.
        setEmptyText(getString(R.string.no_notifications));

    }

    /**
     * RichPush adapter
     */
    private class RichPushMessageAdapter extends ArrayAdapter<RichPushMessage> {

        private RichPushMessageAdapter(Context context, List<RichPushMessage> objects) {
            // ArrayAdapter first fills R.id.title with the message's toString; getView then
            // replaces it with the real title.
            super(context, R.layout.row_2lines, R.id.title, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            RichPushMessage message = getItem(position);
            // title
            TextView v = (TextView) view.findViewById(R.id.title);
            v.setText(message.getTitle());
            // subtitle
            v = (TextView) view.findViewById(R.id.subtitle);
            // Example: a message sent 3 hours ago shows a relative time with the clock time;
            // anything older than a week shows an absolute date and time.
            v.setText(DateUtils.getRelativeDateTimeString(getContext(), message.getSentDate().getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_SHOW_TIME));
            v.setVisibility(View.VISIBLE);
            // thumb
            ImageView iv = (ImageView) view.findViewById(R.id.thumbnail);
            // The icon shows the read state, which markRead changes when the row is clicked.
            if (message.isRead()) {
                iv.setImageResource(R.drawable.ic_mail_read);
            } else {
                iv.setImageResource(R.drawable.ic_mail_unread);
            }
            iv.setVisibility(View.VISIBLE);
            // selector
            if (convertView == null) {
                Drawable rowDrawable = Theme.getDrawableSelector(getContext(), R.drawable.row_bg_selector);
                if (rowDrawable != null) {
                    Reflect.setViewBackgroundDrawable(view.findViewById(R.id.content_layout), rowDrawable);
                }
            }
            return view;
        }
    }

    /**
     * Generic dialog that allows for optional url opening
     */
    public static class PushDialog extends AzimovDialog_F {

        /**
         * Values are kept in the arguments Bundle so they survive when the dialog fragment is
         * recreated.
         */
        public static PushDialog newInstance(String title, String message, String url) {
            PushDialog frag = new PushDialog();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);
            args.putString("url", url);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog;

            // The title and message keys are both required; without them the base dialog is used.
            if ((getArguments() != null) && getArguments().containsKey("title")
                    && getArguments().containsKey("message")) {
                // we do have arguments to grab the title & message
                final String title = getArguments().getString("title");
                final String message = getArguments().getString("message");
                final String url = getArguments().getString("url");

                // prepare builder
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(title).setMessage(message);

                // optionally a url can be triggered
                if (!TextUtils.isEmpty(url)) {
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.push_notifications_open_url,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The URL is opened through Util.OpenWebSite from the dialog's
                                    // activity.
                                    Util.OpenWebSite.with(getActivity(), url)
                                            .open();
                                }
                            });
                }

                dialog = builder.create();

            } else {

                dialog = super.onCreateDialog(savedInstanceState);
            }

            return dialog;

        }

    }
}
