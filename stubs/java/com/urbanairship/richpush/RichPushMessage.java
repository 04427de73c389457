/*
 * Stand-in for Urban Airship's RichPushMessage (a push service, not rebuilt here): a message of
 * the rich-push inbox with its id, title, sent date and read state.
 */
package com.urbanairship.richpush;

import java.util.Date;

public class RichPushMessage {

    private final String mMessageId;
    private final String mTitle;
    private final Date mSentDate;
    private boolean mRead;

    public RichPushMessage(String messageId, String title, Date sentDate) {
        mMessageId = messageId;
        mTitle = title;
        mSentDate = sentDate;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public String getTitle() {
        return mTitle;
    }

    public Date getSentDate() {
        return mSentDate;
    }

    public boolean isRead() {
        return mRead;
    }

    public void markRead() {
        mRead = true;
    }
}
