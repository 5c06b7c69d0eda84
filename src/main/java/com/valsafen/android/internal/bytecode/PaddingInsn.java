/*
 * Holds a count and a base and writes one computed opcode value, while getOpcode reports 10
 * whatever either field holds.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeWriter;

public class PaddingInsn extends BaseInsn implements CountHolder, HasBase {
  public int count;
  public int base;

  public PaddingInsn(int count, int base) {
    this.count = count;
    this.base = base;
  }

  @Override
  public int getCount() {
    return count;
  }

  @Override
  public int getBase() {
    return base;
  }

  @Override
  public int getOpcode() {
    return 10;
  }

  @Override
  public void write(CodeWriter writer, ConstantPool pool) {
    // Count 2 and base 1 give 1 + 4 + 30 + 10 = 45.
    int pad = count * 15;
    writer.writeOpcode(base + 4 + pad + 10);
  }
}
