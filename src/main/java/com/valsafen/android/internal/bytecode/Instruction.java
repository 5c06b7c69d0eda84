package com.valsafen.android.internal.bytecode;

/**
 * Instruction of whole 16-bit code units: the opcode is its low byte, getLength counts bytes.
 * The require* checks throw when a value does not fit the bits it is packed into.
 */
public abstract class Instruction extends BaseInsn {
  public int opcode;

  public Instruction(int opcode) {
    this.opcode = opcode;
  }

  @Override
  public int getOpcode() {
    return opcode;
  }

  public abstract int getLength();

  protected static void requireNibble(int value) {
    require(value, 0xF);
  }

  protected static void requireByte(int value) {
    require(value, 0xFF);
  }

  protected static void requireShort(int value) {
    require(value, 0xFFFF);
  }

  private static void require(int value, int mask) {
    if ((value & ~mask) != 0) {
      throw new IllegalArgumentException("Operand 0x" + Integer.toHexString(value) + " exceeds 0x" + Integer.toHexString(mask));
    }
  }
}
