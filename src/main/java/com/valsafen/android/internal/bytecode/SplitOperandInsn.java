/*
 * Encodes a four-byte instruction whose first word holds 4-bit register and index fields above the
 * opcode, followed by a 16-bit constant-pool index. The constructor decides whether a ConstantRef
 * or a string is held, and write picks the lookup from the opcode. Opcodes 32 and 35 therefore
 * need the string constructor, and all others the ConstantRef one.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.pool.ConstantRef;
import com.valsafen.android.internal.instruction.CodeReader;
import com.valsafen.android.internal.instruction.CodeWriter;

public class SplitOperandInsn extends Instruction implements RegisterInsn, HasCount {
  public int index;
  public int register;
  public ConstantRef constant;
  public String stringConstant;
  public int count;

  /**
   * Leaves stringConstant null and checks that both fields fit in four bits, since write keeps
   * only four bits of each.
   */
  public SplitOperandInsn(int opcode, ConstantRef constant, int index, int register) {
    super(opcode);
    this.index = index;
    this.register = register;
    this.constant = constant;
    requireNibble(index);
    requireNibble(register);
  }

  /**
   * Leaves constant null, and write consults the string only for opcodes 32 and 35.
   */
  public SplitOperandInsn(int opcode, String stringConstant, int index, int register) {
    super(opcode);
    this.index = index;
    this.register = register;
    this.stringConstant = stringConstant;
    requireNibble(index);
    requireNibble(register);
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
  public int getRegister() {
    return register;
  }

  @Override
  public int getCount() {
    return count;
  }

  @Override
  public void write(CodeWriter writer, ConstantPool pool) {
    requireByte(index | register);
    // Register 3, index 1 and opcode 0x22 give 0x3000 + 0x100 + 0x22 = 0x3122.
    writer.writeShort(((register & 0xF) << 12) + ((index & 0xF) << 8) + opcode);
    // Opcodes 32 and 35 refer to a type, all others to a constant reference.
    writer.writeShort(opcode != 32 && opcode != 35
        ? pool.labelIndex(constant)
        : pool.descriptorIndex(stringConstant));
  }

  public static final int LENGTH = 4;
  public static int readIndex(CodeReader reader) {
    return reader.readUnsignedShort();
  }

  public static void skipOperand(CodeReader reader) {
    reader.skipBytes(2);
  }

  public static int extractIndex(int operand) {
    // For the first word 0x3122 this returns 1, and extractRegister returns 3.
    return operand >> 8 & 0xF;
  }

  public static int extractRegister(int operand) {
    return operand >> 12 & 0xF;
  }
}
