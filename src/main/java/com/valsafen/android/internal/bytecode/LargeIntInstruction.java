/*
 * Encodes a three-unit instruction: write emits the opcode as its own short, then the index and
 * the value as full 16-bit units, in that order.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeWriter;

/**
 * Six-byte instruction: a bare opcode short, then a 16-bit index and a 16-bit value.
 */
public class LargeIntInstruction extends Instruction implements HasIndex, HasValue {
  public int index;
  public int value;

  public LargeIntInstruction(int opcode, int index, int value) {
    super(opcode);
    this.index = index;
    this.value = value;
  }

  @Override
  public int getLength() {
    return LENGTH;
  }

  @Override
  public int getIndex() {
    return index;
  }

  @Override
  public int getValue() {
    return value;
  }

  @Override
  public void write(CodeWriter writer, ConstantPool pool) {
    // Range checks run only at write time, so an index of 0x10000 or any negative index or value
    // throws IllegalArgumentException there.
    requireShort(index);
    requireShort(value);
    writer.writeShort(opcode);
    writer.writeShort(index);
    writer.writeShort(value);
  }

  public static final int LENGTH = 6;
}
