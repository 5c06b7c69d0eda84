/*
 * Represents a four-byte instruction: an 8-bit index above the opcode, then a 16-bit distance to a
 * Label counted in two-byte units. The distance is computed at write time from the label's offset
 * minus the stored padding, which setPadding can change beforehand. readOffset turns an encoded
 * distance back into a byte position.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.codegen.Label;
import com.valsafen.android.internal.instruction.CodeReader;
import com.valsafen.android.internal.instruction.CodeWriter;

public class LabelOffsetInsn extends Instruction implements HasIndex, PaddingHolder {
  public Label label;
  public int offset;
  public int index;
  public int padding;

  public LabelOffsetInsn(int opcode, Label label, int index, int padding) {
    super(opcode);
    this.label = label;
    this.index = index;
    this.padding = padding;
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
    requireByte(index);
    // A label offset of 40 with padding 8 gives (40 - 8) / 2 = 16. An odd difference is truncated
    // toward zero.
    int lable = (label.getOffset() - padding) / 2;
    writer.writeShort(((index & 0xFF) << 8) + opcode);
    writer.writeShort(lable);
  }

  public static final int LENGTH = 4;

  public static int readOffset(CodeReader reader, int opcode) {
    // If the opcode word was read just before, the position after this 2-byte operand lies 4 bytes
    // past the instruction start. Position 104 and raw -3 give 104 - 4 - 6 = 94.
    int delta = reader.readShort() * 2;
    return reader.getPosition() - 4 + delta;
  }

  public static void skipOperand(CodeReader reader) {
    reader.skipBytes(2);
  }

  public static int extractIndex(int operand) {
    return operand >> 8 & 0xFF;
  }
}
