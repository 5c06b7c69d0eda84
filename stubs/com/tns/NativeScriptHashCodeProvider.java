// Stand-in for the NativeScript runtime's interface (see Runtime.java): generated classes expose
// Object's own equals and hashCode to JavaScript through it.
package com.tns;

public interface NativeScriptHashCodeProvider {
    boolean equals__super(Object other);

    int hashCode__super();
}
