package com.pritelor.core.model;

/**
 * Lists records; Sort is the order of a listing.
 */
public class DataObjectLister {

    public enum Sort {
        /**
         * Each clause starts with a space so it can follow the WHERE clause directly; SORT_NONE
         * adds no ORDER BY.
         */
        SORT_NONE(""),
        SORT_DEFAULT(" ORDER BY serial"),
        SORT_NAME(" ORDER BY name"),
        /**
         * Only for tables with time_start and name columns.
         */
        SORT_DATE(" ORDER BY time_start, name");

        private final String mOrderBy;

        Sort(String orderBy) {
            mOrderBy = orderBy;
        }

        String orderBy() {
            return mOrderBy;
        }
    }
}
