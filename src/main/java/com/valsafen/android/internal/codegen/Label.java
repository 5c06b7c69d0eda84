/*
 * Marks a position in generated code. Each label gets a serial number and collects the
 * instructions that refer to it before its offset is known. It counts as resolved once setOffset
 * records an offset. getOffset refuses unresolved labels, and equality and hashing compare offsets
 * only.
 */
package com.valsafen.android.internal.codegen;

import com.valsafen.android.internal.bytecode.Instruction;

import java.util.ArrayList;

public class Label {
    public static int serialCounter = 1;
    public static final int RESOLVED_FLAG = 2;
    public int offset, line;
    public ArrayList<Instruction> forwardRefs;
    public Object attachment;
    public int flags;
    public final int serial;

    public Label() {
        // Masking keeps the serial non-negative after the shared counter wraps; for example, a
        // counter value of Integer.MIN_VALUE yields serial 0.
        this.serial = Label.serialCounter++ & Integer.MAX_VALUE;
        this.line = 0;
        this.offset = 0;
        this.forwardRefs = new ArrayList<Instruction>();
    }

    public void addReference(Instruction jump) {
        this.forwardRefs.add(jump);
    }

    public int getOffset() {
        if ((flags & RESOLVED_FLAG) == 0) {
            throw new IllegalStateException("Label offset position has not been resolved yet");
        }
        return offset;
    }

    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        // The flag, not the offset value, marks resolution, so offset 0 is valid once set.
        this.flags |= RESOLVED_FLAG;
    }

    public ArrayList<Instruction> getReferences() {
        return this.forwardRefs;
    }

    public boolean isResolved() {
        return ((this.flags & RESOLVED_FLAG) != 0);
    }

    @Override
    public boolean equals(Object other) {
        // can only be equals if the other object is a Label and both do have a resolved offset (set)
        return (other instanceof Label && ((this.flags & RESOLVED_FLAG) > 0) && ((((Label) other).flags & RESOLVED_FLAG) > 0) && this.offset == ((Label) other).offset);
    }

    @Override
    public int hashCode() {
        // Unresolved labels all hash to 0, which stays consistent with equals because equal labels
        // share an offset.
        return this.offset;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(76).append(this.serial);
        if ((this.flags & RESOLVED_FLAG) > 0)
            sb.append(" (offset 0x" + Integer.toHexString(this.offset) + ", line " + this.line + ")");
        return sb.toString();
    }
}
