/*
 * Builds immutable tab descriptors for favorites and notes from two JSON arrays in the
 * configuration. For each array entry it reads the tab name, a list of lowercased type strings
 * and, for favorites, a style and a max_degree. It resolves sql_table to the helper of one of four
 * record classes. For favorites, the type and style together choose a favorite, note or friend
 * tab. Store.canFavorite scans the favorites list to decide whether a record's table has a
 * favorites tab.
 */
package com.pritelor.core.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pritelor.core.auth.AuthAction;
import com.pritelor.core.util.JsonUtil;
import com.pritelor.core.util.Log;
import com.pritelor.core.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Favorite or Note tab definitions.
 */
public class TabDefinition extends DataObject {
    private static final String TAG = "eb.TabDefinition";

    enum Type {
        TAB_TYPE_FAVORITE, TAB_TYPE_NOTE, TAB_TYPE_FRIEND
    }

    private final Type mType;
    /**
     * Lowercased type strings from the configuration; null only for the uid-only constructor,
     * which getTypes turns into an empty array.
     */
    private final String[] mTypes;
    private final String mName;
    private final DataObject mDataHelper;
    private final int mMaxFavoriteDegree;

    @NonNull
    @Override
    public DataObject createWithUid(String uid) {
        return new TabDefinition(uid);
    }
    /**
     * Used by createWithUid; gives a favorite tab with no types, name or helper, and no store.
     */
    protected TabDefinition(String uid) {
        super(uid, null);
        mType = Type.TAB_TYPE_FAVORITE;
        mTypes = null;
        mName = null;
        mDataHelper = null;
        mMaxFavoriteDegree = 0;
        mHydrated = true;
    }

    /**
     * Built from configuration, so there is no uid or store, and the tab is marked hydrated
     * immediately.
     */
    private TabDefinition(Type type, String[] types, String name, DataObject dataHelper, int maxFavoriteDegree) {
        super(null, null);
        mType = type;
        mTypes = types;
        mName = name;
        mDataHelper = dataHelper;
        mMaxFavoriteDegree = maxFavoriteDegree;
        mHydrated = true;
    }

    @Override
    public String toString() {
        // Name "Sessions" with types {"a","b"} gives "Sessions (a,b)"; getTypes never returns
        // null, so join is safe even for uid-only tabs.
        return mName + " (" + TextUtils.join(",", getTypes()) + ")";
    }

    @NonNull
    public Type getType() {
        return mType;
    }

    @NonNull
    public String[] getTypes() {
        return mTypes == null ? StringUtil.EMPTY_ARRAY : mTypes;
    }

    public String getName() {
        return mName;
    }

    @Nullable
    public DataObject getDataHelper() {
        return mDataHelper;
    }

    public int getMaxFavoriteDegree() {
        return mMaxFavoriteDegree;
    }

    @NonNull
    public static TabDefinition[] forFavorites(Context context) {
        ArrayList<TabDefinition> result = new ArrayList<>();
        JSONArray jsa = KV.CONFIG_fav_tabs();
        // A missing array gives a count of zero, so the result is an empty array rather than null.
        int count = jsa == null ? 0 : jsa.length();
        for (int ii = 0; ii < count; ++ii) {
            JSONObject jso = jsa.optJSONObject(ii);
            // Entries that are not JSON objects are skipped without a log.
            if (jso == null) {
                continue;
            }
            String name = JsonUtil.nullString(jso, "tab_name");
            String[] types = StringUtil.arrayValue(JsonUtil.nullObj(jso, "type"));
            // Lowercases in place so the later startsWith and equals checks are case-insensitive.
            for (int jj = types.length; jj-- > 0; ) {
                types[jj] = types[jj].toLowerCase();
            }
            // Only a single type can decide the tab kind; with zero or several types it is null
            // and only the style counts.
            String typeStr = types.length == 1 ? types[0] : null;

            String styleStr = JsonUtil.nullString(jso, "style");
            if (styleStr != null) {
                styleStr = styleStr.toLowerCase();
            }

            // Defaults to 2, and lower values are raised to 2 with an error log: 1 becomes 2,
            // while 5 stays 5.
            int maxDegree = jso.optInt("max_degree", 2);
            if (maxDegree < 2) {
                Log.e(TAG, "max_degree should not be less than 2");
                maxDegree = 2;
            }

            DataObject dataHelper = null;
            // A helper is resolved only when the style is absent, starts with "fav" or is
            // "meeting"; any other style leaves it null, so canFavorite never matches that tab.
            if (styleStr == null  ||  styleStr.startsWith("fav")  ||  styleStr.equals("meeting")) {
                String table = JsonUtil.nullString(jso, "sql_table");
                // Matching is case-insensitive, and a table outside these four leaves the helper
                // null.
                if ("event".equalsIgnoreCase(table)) {
                    dataHelper = Schedule.helper();
                } else if ("event_type".equalsIgnoreCase(table)) {
                    dataHelper = Index.helper();
                } else if ("venue".equalsIgnoreCase(table)) {
                    dataHelper = Venue.helper();
                } else if ("attendee".equalsIgnoreCase(table)) {
                    dataHelper = Attendee.helper();
                }
            }

            Type type = Type.TAB_TYPE_FAVORITE ;
            if ("note".equals(typeStr)  ||  "note".equals(styleStr)) {
                type = Type.TAB_TYPE_NOTE;
            }
            // && binds tighter than ||, so either a single "friend…" type or a "friend…" style
            // selects this branch, and it overrides a note choice made above.
            if (typeStr != null  &&  typeStr.startsWith("friend")  ||  styleStr != null  &&  styleStr.startsWith("friend")) {
                if (new AuthAction(AuthAction.Type.ACTION_SHARE_MY_SCHEDULE, null).supported()) {
                    // friend tabs are skipped when schedule sharing is supported
                    continue;
                }

                type = Type.TAB_TYPE_FRIEND;
            }

            result.add(new TabDefinition(type, types, name, dataHelper, maxDegree));
        }

        return result.toArray(new TabDefinition[result.size()]);
    }

    @NonNull
    public static TabDefinition[] forNotes() {
        // Parses entries the same way as forFavorites, but with no style or degree: every tab is a
        // note tab with degree 0, and the helper is looked up for any entry.
        ArrayList<TabDefinition> result = new ArrayList<>();
        JSONArray jsa = KV.CONFIG_note_tabs();
        int count = jsa == null ? 0 : jsa.length();
        for (int ii = 0; ii < count; ++ii) {
            JSONObject jso = jsa.optJSONObject(ii);
            if (jso == null) {
                continue;
            }
            String name = JsonUtil.nullString(jso, "tab_name");
            String[] types = StringUtil.arrayValue(JsonUtil.nullObj(jso, "type"));
            for (int jj = types.length; jj-- > 0; ) {
                types[jj] = types[jj].toLowerCase();
            }

            DataObject dataHelper = null;
            String table = JsonUtil.nullString(jso, "sql_table");
            if ("event".equalsIgnoreCase(table)) {
                dataHelper = Schedule.helper();
            } else if ("event_type".equalsIgnoreCase(table)) {
                dataHelper = Index.helper();
            } else if ("venue".equalsIgnoreCase(table)) {
                dataHelper = Venue.helper();
            } else if ("attendee".equalsIgnoreCase(table)) {
                dataHelper = Attendee.helper();
            }

            result.add(new TabDefinition(Type.TAB_TYPE_NOTE, types, name, dataHelper, 0));
        }

        return result.toArray(new TabDefinition[result.size()]);
    }
}
