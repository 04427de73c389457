/*
 * Answers permission questions through one shared instance. Favouriting follows the record's own
 * canBeFavorited, while feedback follows a configuration flag that is off unless it is set.
 */
package com.pritelor.core.auth;

import com.pritelor.core.model.DataObject;

/**
 * What the user may do with a record.
 */
public class Auth {

    private static final Auth sInstance = new Auth();

    public static Auth sharedInstance() {
        return sInstance;
    }

    public boolean canEditFavorite(DataObject obj) {
        return obj.canBeFavorited();
    }

    public boolean canFeedback(DataObject obj) {
        return new AuthAction(AuthAction.Type.ACTION_FEEDBACK, obj).supported();
    }
}
