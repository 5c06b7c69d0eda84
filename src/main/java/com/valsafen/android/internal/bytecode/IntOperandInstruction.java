package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeWriter;

/**
 * Two-byte instruction: 4-bit register and index nibbles with the opcode.
 */
public class IntOperandInstruction extends Instruction implements RegisterInsn {
  public int index;
  public int register;

  public IntOperandInstruction(int opcode, int index, int register) {
    super(opcode);
    this.index = index;
    this.register = register;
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
  public void write(CodeWriter writer, ConstantPool pool) {
    requireNibble(index | register);
    // The register is the top nibble, the index is the next nibble, and the opcode is the low
    // byte.
    writer.writeShort(((register & 0xF) << 12) + ((index & 0xF) << 8) + opcode);
  }

  public static final int LENGTH = 2;
}
