/*
 * Lets one thread wait until another calls release, and re-arms after each wake so every wait
 * needs its own release. The volatile flag lets other threads see, through isBlocking, whether a
 * wait is underway.
 */
package com.valsafen.android.internal.hesp2;

import android.os.ConditionVariable;

public class ConditionBlocker {

    public static final String TAG = "HESP_Blocker";

    public ConditionVariable condition;
    public volatile boolean blocking;
    public final String name;

    public ConditionBlocker() {
        this(null);
    }

    public ConditionBlocker(String name) {
        this.name = name;
        this.condition = new ConditionVariable();
        this.blocking = false;
    }

    public void block() {
        blocking = true;
        condition.block();
        // A release made before block leaves the condition open, so that block returns at once;
        // closing here re-arms it for the next wait.
        condition.close();
        blocking = false;
    }

    public boolean blockTimeout(long timeout) {
        blocking = true;
        final boolean result = condition.block(timeout);
        condition.close();
        blocking = false;
        return result;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void release() {
        condition.open();
    }
}
