package com.valsafen.android.internal.classfile;

import com.valsafen.android.internal.pool.ConstantRef;

/**
 * Method reference that the invoke instructions (InstructionFactory.createLookupSwitchInsn) index
 * in the constant pool.
 */
public class ConstantPool implements ConstantRef {
}
