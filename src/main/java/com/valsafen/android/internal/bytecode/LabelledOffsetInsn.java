/*
 * Combines an indexed first word with a 32-bit label distance to make a six-byte instruction. The
 * 8-bit index sits above the opcode, followed by the distance in two-byte units as low and high
 * words. Padding is read at write time, so setPadding has to be called before write to affect the
 * output.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.codegen.Label;
import com.valsafen.android.internal.instruction.CodeReader;
import com.valsafen.android.internal.instruction.CodeWriter;

public class LabelledOffsetInsn extends Instruction implements HasIndex, PaddingHolder {
  public Label label;
  public int offset;
  public int index;
  public int padding;

  public LabelledOffsetInsn(int opcode, Label label, int index, int padding) {
    super(opcode);
    this.padding = padding;
    this.label = label;
    this.index = index;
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
    writer.writeShort(((index & 0xFF) << 8) + opcode);
    // A label offset of 70 with padding 6 gives 32, written as 0x0020 then 0x0000.
    int lable = (label.getOffset() - padding) / 2;
    writer.writeShort(lable & 0xFFFF);
    writer.writeShort(lable >> 16 & 0xFFFF);
  }

  public static final int LENGTH = 6;

  public static int readOffset(CodeReader reader, int opcode) {
    // Java evaluates getPosition before readInt, so the position is taken before the 4-byte
    // operand. Subtracting 2 lands on the opcode word if it was just read, so position 100 and raw
    // 5 give 98 + 10 = 108.
    return reader.getPosition() - 2 + reader.readInt() * 2;
  }

  public static void skipWideOperand(CodeReader reader) {
    reader.skipBytes(4);
  }

  public static int extractIndex(int operand) {
    return operand >> 8 & 0xFF;
  }
}
