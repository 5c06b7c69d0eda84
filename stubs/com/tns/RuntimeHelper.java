// Stand-in for the NativeScript runtime's start-up helper (see Runtime.java): it starts the
// engine stand-in, which has no bundle to load.
package com.tns;

import android.content.Context;

public final class RuntimeHelper {
    private RuntimeHelper() {
    }

    public static void initRuntime(Context context) {
        Runtime.start();
    }
}
