// Stand-in for the NativeScript runtime's error (see Runtime.java): what the engine throws into
// Java when JavaScript cannot be run.
package com.tns;

public class NativeScriptException extends RuntimeException {
    public NativeScriptException(String message) {
        super(message);
    }
}
