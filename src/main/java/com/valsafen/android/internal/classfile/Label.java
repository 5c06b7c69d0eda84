package com.valsafen.android.internal.classfile;

import com.valsafen.android.internal.pool.ConstantRef;

/**
 * Field reference that the field-access instructions (InstructionFactory.createBranchInsn) index
 * in the constant pool.
 */
public class Label implements ConstantRef {
}
