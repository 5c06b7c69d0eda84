/*
 * Encodes a four-byte instruction: an 8-bit index above the opcode, then a second word with value
 * in the high byte and register in the low byte. Besides the unsigned extractors,
 * extractSignedIndex reads bits 8-15 as a signed byte.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeReader;
import com.valsafen.android.internal.instruction.CodeWriter;

public class TripleOperandInsn extends Instruction implements RegisterInsn, HasValue {
  public int index;
  public int register;
  public int value;

  public TripleOperandInsn(int opcode, int index, int register, int value) {
    super(opcode);
    this.index = index;
    this.register = register;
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
  public int getRegister() {
    return register;
  }

  @Override
  public void write(CodeWriter writer, ConstantPool pool) {
    // Only index and register go through the check. Value is masked to its low byte when written,
    // so 0x1FF is stored as 0xFF.
    requireByte(index | register);
    writer.writeShort(((index & 0xFF) << 8) + opcode);
    writer.writeShort(((value & 0xFF) << 8) + (register & 0xFF));
  }

  public static final int LENGTH = 4;

  public static int readIndex(CodeReader reader) {
    return reader.readUnsignedShort();
  }

  public static void skipOperand(CodeReader reader) {
    reader.skipBytes(2);
  }

  public static int extractIndex(int operand) {
    return operand >> 8 & 0xFF;
  }

  public static int extractSignedIndex(int operand) {
    // The byte cast sign-extends bits 8-15, so 0xFF02 gives -1 where extractIndex gives 255.
    return (byte) (operand >> 8);
  }

  public static int extractLowByte(int operand) {
    return operand & 0xFF;
  }
}
