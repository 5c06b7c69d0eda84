package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.codegen.Label;
import com.valsafen.android.internal.instruction.CodeWriter;

/**
 * Two-byte branch: an 8-bit label delta beside the opcode.
 */
public class TypedInstruction extends Instruction implements PaddingHolder {
  public Label label;
  public int offset;
  public int padding;

  public TypedInstruction(int opcode, Label label, int padding) {
    super(opcode);
    this.label = label;
    this.padding = padding;
  }

  @Override
  public int getLength() {
    return LENGTH;
  }

  @Override
  public Label getLabel() {
    return label;
  }

  @Override
  public int getOffset() {
    return offset;
  }

  @Override
  public int getPadding() {
    return padding;
  }

  @Override
  public void setPadding(int padding) {
    this.padding = padding;
  }

  @Override
  public void write(CodeWriter writer, ConstantPool pool) {
    // The delta is taken from padding and counted in 2-byte units.
    int lable = (label.getOffset() - padding) / 2;
    writer.writeShort(((lable & 0xFF) << 8) + opcode);
  }

  public static final int LENGTH = 2;
}
