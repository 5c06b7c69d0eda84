package com.brabevel.core;

final public class RangeConstants {
    public static final RangeConstants INSTANCE = new RangeConstants();

    public static final int LIMIT;

    static {
        // LIMIT is fixed once at class load. The second e call's result is discarded.
        B8.c_2.a_2 random = B8.c_2.a;
        LIMIT = random.e(32767, Integer.MAX_VALUE);
        random.e(32767, Integer.MAX_VALUE);
    }
}
