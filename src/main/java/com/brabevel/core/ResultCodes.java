/*
 * Groups result codes: 1 or 2 gives 100, 3 or 4 gives 102, and anything else, such as 0, gives
 * 104.
 */
package com.brabevel.core;

final public class ResultCodes {
    public static final ResultCodes INSTANCE = new ResultCodes();

    public static int getStatusCode(int result) {
        return result == 1 || result == 2 ? 100 : (result == 3 || result == 4 ? 102 : 104);
    }
}
