/*
 * Writes the fixed opcode 7 with no operands, and getOpcode reports the same value.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeWriter;

public class SimpleInsn extends BaseInsn {
  @Override
  public void write(CodeWriter writer, ConstantPool pool) {
    writer.writeOpcode(7);
  }

  @Override
  public int getOpcode() {
    return 7;
  }
}
