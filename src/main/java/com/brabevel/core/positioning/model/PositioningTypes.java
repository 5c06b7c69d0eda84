/*
 * Holds sentinel values for an invalid identifier, float and integer, along with the positioning
 * service states. The float and integer sentinels come from native code. The static initializer
 * therefore loads the native library and then reads both values, so the first use of the class
 * triggers that load. The JniAccess annotations name the native entry point and source files tied
 * to these types.
 */
package com.brabevel.core.positioning.model;

import com.brabevel.core.management.Pointr;
import com.brabevel.core.util.JniAccess;

@JniAccess(method = {
        "constructor",
        "Java_com_brabevel_core_management_PositioningManagerImpl_getServiceState0"
},
        source = {
                "PositionManagerListenerWrapper.hpp",
                "PositioningManager.cpp"
        })
public class PositioningTypes {

    public static final String INVALID_IDENTIFIER = "00000000-0000-0000-0000-000000000000";
    public static final double INVALID_FLOAT;
    public static final int INVALID_INTEGER;

    static {
        // This must run before the two native getters below. Calling a native method whose library
        // is not loaded fails with UnsatisfiedLinkError.
        Pointr.loadLibrary();
        INVALID_FLOAT = getInvalidFloat();
        INVALID_INTEGER = getInvalidInteger();
    }

    @JniAccess(method = {
            "constructor",
            "Java_com_brabevel_core_management_PositioningManagerImpl_getServiceState0"
    },
            source = {
                    "PositionManagerListenerWrapper.hpp",
                    "PositioningManager.cpp"
            })
    public enum PositioningServiceState {
        // Constants keep their declaration order, so reordering them changes their ordinal values.
        PositioningServiceUnknown,
        PositioningServiceNotAuthorised,
        PositioningServiceNoBluetooth,
        PositioningServiceUnsupportedHardware,
        PositioningServiceNotStarted,
        PositioningServiceError,
        PositioningServiceOK
    }

    private static native double getInvalidFloat();
    private static native int getInvalidInteger();
}
