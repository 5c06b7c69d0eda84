/*
 * Represents a six-byte instruction: the bare opcode word followed by a 32-bit distance to a Label
 * in two-byte units, written as low then high words. The distance uses the label offset and
 * padding as they stand when write runs. readOffset converts an encoded distance back to a byte
 * position.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.codegen.Label;
import com.valsafen.android.internal.instruction.CodeReader;
import com.valsafen.android.internal.instruction.CodeWriter;

public class LabelRefInsn extends Instruction implements PaddingHolder {
  public Label label;
  public int offset;
  public int padding;

  public LabelRefInsn(int opcode, Label label, int padding) {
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
    writer.writeShort(opcode);
    // Offset 100 with padding 4 gives 48, written as 0x0030 then 0x0000. A negative result writes
    // its two's-complement halves, so -2 becomes 0xFFFE then 0xFFFF.
    int lable = (label.getOffset() - padding) / 2;
    writer.writeShort(lable & 0xFFFF);
    writer.writeShort(lable >> 16 & 0xFFFF);
  }

  public static final int LENGTH = 6;

  public static int readOffset(CodeReader reader, int opcode) {
    // readInt consumes 4 bytes, so if the opcode word preceded it, position - 6 steps back over
    // both the operand and the opcode.
    int delta = reader.readInt() * 2;
    return reader.getPosition() - 6 + delta;
  }

  public static void skipWideOperand(CodeReader reader) {
    reader.skipBytes(4);
  }
}
