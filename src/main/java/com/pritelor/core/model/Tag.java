/*
 * Defines the tag record, which lives in the local store's "tag" table and uses the short type
 * name "t".
 */
package com.pritelor.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Tag extends DataObject {
    private static final String TABLE_NAME = "tag";

    @NonNull
    @Override
    public DataObject createWithUid(String uid) {
        return new Tag(uid);
    }

    protected Tag(String uid) {
        // Every tag is bound to the model's local store, the only store whose asyncOpen creates
        // the tag table.
        super(uid, Model.sharedInstance().getLocalStore());
    }

    @NonNull
    public static DataObject helper() {
        return helper(Tag.class);
    }

    @Nullable
    @Override
    public String getDbTableName() {
        return TABLE_NAME;
    }

    @Nullable
    @Override
    public String getDbTypeName() {
        return "t";
    }
}
