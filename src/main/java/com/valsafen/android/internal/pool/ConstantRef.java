package com.valsafen.android.internal.pool;

/**
 * A member reference that the constant pool gives an index (ConstantPool.labelIndex).
 */
public interface ConstantRef {
}
