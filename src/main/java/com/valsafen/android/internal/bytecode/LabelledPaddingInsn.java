/*
 * Represents a four-byte instruction whose first word packs two 4-bit fields above the opcode:
 * register in bits 12-15 and index in bits 8-11. The second word is a signed 16-bit distance to a
 * Label in two-byte units. The distance uses the label offset and padding current when write runs,
 * and readOffset and the extract helpers invert the same layout.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.codegen.Label;
import com.valsafen.android.internal.instruction.CodeReader;
import com.valsafen.android.internal.instruction.CodeWriter;

public class LabelledPaddingInsn extends Instruction implements RegisterInsn, PaddingHolder {
  public Label label;
  public int index;
  public int register;
  public int offset;
  public int padding;

  public LabelledPaddingInsn(int opcode, Label label, int index, int register, int padding) {
    super(opcode);
    this.label = label;
    this.index = index;
    this.register = register;
    this.padding = padding;
    // Both fields are checked at construction because each keeps only four bits in the encoded
    // word.
    requireNibble(index);
    requireNibble(register);
  }

  @Override
  public int getRegister() {
    return register;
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
    // The OR of two values has a bit above bit 3 exactly when one of them does, so one call covers
    // both fields. The re-check matters because the public fields can change after construction.
    requireNibble(index | register);
    int lable = (label.getOffset() - padding) / 2;
    // Register 2, index 5 and opcode 0x32 give 0x2000 + 0x500 + 0x32 = 0x2532.
    writer.writeShort(((register & 0xF) << 12) + ((index & 0xF) << 8) + opcode);
    writer.writeShort(lable);
  }

  public static final int LENGTH = 4;

  public static int readOffset(CodeReader reader, int opcode) {
    // If the opcode word was read just before, the position after this operand is 4 bytes past the
    // instruction start. Position 60 and raw 10 give 60 - 4 + 20 = 76.
    int delta = reader.readShort() * 2;
    return reader.getPosition() - 4 + delta;
  }

  public static void skipOperand(CodeReader reader) {
    reader.skipBytes(2);
  }

  public static int extractIndex(int operand) {
    return operand >> 8 & 0xF;
  }

  public static int extractRegister(int operand) {
    return operand >> 12 & 0xF;
  }
}
