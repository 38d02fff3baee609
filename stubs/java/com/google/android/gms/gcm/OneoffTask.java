/*
 * Stand-in for the part of Google Play services that this machine cannot have (the library is not
 * served by any registry reached here). Written from this project's callers, with only the members
 * that they call.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * A task that runs once, within its execution window (in seconds from scheduling).
 */
public class OneoffTask extends Task {

    final long mWindowStart;

    private OneoffTask(Builder builder) {
        super(builder.mServiceName, builder.mTag, builder.mExtras);
        mWindowStart = builder.mWindowStart;
    }

    public static class Builder {

        private String mServiceName;
        private String mTag;
        private long mWindowStart;
        private Bundle mExtras = new Bundle();

        public Builder setService(Class<? extends GcmTaskService> service) {
            mServiceName = service.getName();
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            mWindowStart = windowStartSeconds;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public Builder setExtras(Bundle extras) {
            mExtras = extras;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
