/*
 * Encodes a two-unit branch to a Label: write emits the opcode as its own 16-bit unit, then the
 * distance from padding to the label's offset in 2-byte units. Padding can be changed after
 * construction, so the label's offset and the padding must both be settled before write is called.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.codegen.Label;
import com.valsafen.android.internal.instruction.CodeWriter;

/**
 * Four-byte branch: a bare opcode short, then a 16-bit label delta.
 */
public class ArrayStoreInstruction extends Instruction implements PaddingHolder {
  public Label label;
  public int offset;
  public int padding;

  public ArrayStoreInstruction(int opcode, Label label, int padding) {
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
    writer.writeShort(opcode);
    // Masking keeps a negative delta as a two's-complement short, so a label at 4 with padding 10
    // gives -3, written 0xFFFD.
    writer.writeShort(lable & 0xFFFF);
  }

  public static final int LENGTH = 4;
}
