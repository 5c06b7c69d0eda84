/*
 * Holds an optional string and writes opcode 9 followed by that string's pool index.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeWriter;

public class StringConstInsn extends BaseInsn implements HasText {
  public String value;

  public StringConstInsn(String value) {
    this.value = value;
  }

  @Override
  public int getOpcode() {
    return 9;
  }

  @Override
  public String getText() {
    return value;
  }

  @Override
  public void write(CodeWriter writer, ConstantPool pool) {
    writer.writeOpcode(9);
    // A null value skips the pool lookup, and -1 is written in its place.
    writer.writePoolIndex(value != null ? pool.utf8Index(value) : -1);
  }
}
