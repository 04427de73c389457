/*
 * Stand-in for Urban Airship's RichPushManager (a push service, not rebuilt here): holds the inbox.
 */
package com.urbanairship.richpush;

public class RichPushManager {

    private final RichPushInbox mInbox = new RichPushInbox();

    public RichPushInbox getRichPushInbox() {
        return mInbox;
    }
}
