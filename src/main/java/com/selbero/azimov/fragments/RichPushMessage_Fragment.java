/*
 * Shows one message from the rich push inbox in the two-line row layout, with the title on top and
 * the sent date below. The message is found by comparing each inbox id with the serial query
 * value. The lookup happens only when the push service has started; otherwise the row stays as
 * inflated.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.services.PushServiceAdapter;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushMessage;

import java.text.DateFormat;

/**
 * A rich push message of the inbox (/richpushmessage?serial=ID): its title and sent date; an id
 * the inbox does not hold shows nothing.
 */
public class RichPushMessage_Fragment extends AzimovFragmentImpl {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.row_2lines, container, false);
        // The push library's inbox is read only once the push service reports it has started.
        if (PushServiceAdapter.getInstance().isStarted()) {
            for (RichPushMessage message : UAirship.shared().getRichPushManager().getRichPushInbox().getMessages()) {
                if (message.getMessageId().equals(getNav().getUri().getQueryParameter("serial"))) {
                    ((TextView) view.findViewById(R.id.title)).setText(message.getTitle());
                    TextView sent = (TextView) view.findViewById(R.id.subtitle);
                    // Uses the default locale's date-time format; the subtitle becomes visible
                    // only when a message matches.
                    sent.setText(DateFormat.getDateTimeInstance().format(message.getSentDate()));
                    sent.setVisibility(View.VISIBLE);
                }
            }
        }
        return view;
    }
}
