package com.selbero.azimov.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An SQL query on the schedule database, built in parts, with its values as parameters.
 */
public class SqlQuery {

    private final StringBuilder mSql = new StringBuilder();
    private final List<Object> mArgs = new ArrayList<Object>();

    public SqlQuery sqlAppend(String sql, Object... args) {
        mSql.append(sql);
        // Arguments are added in call order, matching the ? placeholders in the text.
        mArgs.addAll(Arrays.asList(args));
        return this;
    }

    public SqlQuery sqlAppend(SqlQuery query) {
        // query's arguments are passed as the varargs array itself, so they join the list one by
        // one.
        return sqlAppend(query.getSql(), query.getArgs());
    }

    public String getSql() {
        return mSql.toString();
    }

    public Object[] getArgs() {
        return mArgs.toArray();
    }

    /**
     * The columns of a query's rows, by name.
     */
    public static class Projection {
        private final List<String> mColumns;

        public Projection(String... columns) {
            mColumns = Arrays.asList(columns);
        }

        public int index(String column) {
            // Returns -1 when the column is not in the projection.
            return mColumns.indexOf(column);
        }

        @Override
        public String toString() {
            // The column list for a SELECT, e.g. "id, name".
            return TextUtils.join(", ", mColumns);
        }
    }
}
