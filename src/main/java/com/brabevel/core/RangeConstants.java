package com.brabevel.core;

final public class RangeConstants {
    public static final RangeConstants INSTANCE = new RangeConstants();

    public static final int LIMIT;

    static {
        // LIMIT is fixed once at class load. The second nextInt call's result is discarded.
        kotlin.random.Random.Default random = kotlin.random.Random.Default;
        LIMIT = random.nextInt(32767, Integer.MAX_VALUE);
        random.nextInt(32767, Integer.MAX_VALUE);
    }
}
