/*
 * Stand-in for Urban Airship's RichPushInbox (a push service, not rebuilt here): keeps the rich
 * messages the service delivers, newest first.
 */
package com.urbanairship.richpush;

import java.util.ArrayList;
import java.util.List;

public class RichPushInbox {

    private final List<RichPushMessage> mMessages = new ArrayList<RichPushMessage>();

    public synchronized List<RichPushMessage> getMessages() {
        return new ArrayList<RichPushMessage>(mMessages);
    }

    /** Delivers a rich message to the inbox, as the service would. */
    public synchronized void deliver(RichPushMessage message) {
        mMessages.add(0, message);
    }
}
