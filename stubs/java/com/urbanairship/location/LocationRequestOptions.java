/*
 * Stand-in for Urban Airship's LocationRequestOptions (a push service, not rebuilt here): the
 * priority, minimum distance and minimum time of location updates.
 */
package com.urbanairship.location;

import java.util.concurrent.TimeUnit;

public class LocationRequestOptions {

    private final int mPriority;
    private final float mMinDistance;
    private final long mMinTimeMillis;

    private LocationRequestOptions(Builder builder) {
        mPriority = builder.mPriority;
        mMinDistance = builder.mMinDistance;
        mMinTimeMillis = builder.mMinTimeMillis;
    }

    public int getPriority() {
        return mPriority;
    }

    public float getMinDistance() {
        return mMinDistance;
    }

    public long getMinTime() {
        return mMinTimeMillis;
    }

    public static class Builder {
        /**
         * Unset values stay 0 here, unlike Urban Airship, whose Builder starts from non-zero
         * defaults and rejects a negative distance or time.
         */
        private int mPriority;
        private float mMinDistance;
        private long mMinTimeMillis;

        public Builder setPriority(int priority) {
            mPriority = priority;
            return this;
        }

        public Builder setMinDistance(float meters) {
            mMinDistance = meters;
            return this;
        }

        public Builder setMinTime(long time, TimeUnit unit) {
            mMinTimeMillis = unit.toMillis(time);
            return this;
        }

        public LocationRequestOptions create() {
            return new LocationRequestOptions(this);
        }
    }
}
