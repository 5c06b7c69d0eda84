package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeWriter;

/**
 * Six-byte instruction on up to five 4-bit registers: their count and the fifth register with the
 * opcode, then a 16-bit pool index (of the method reference, or else of the type), then the first
 * four registers, one nibble each, the first lowest.
 */
public class LookupSwitchInstruction extends Instruction implements HasCount {
  public com.valsafen.android.internal.classfile.ConstantPool method;
  public String type;
  public int[] registers;

  public LookupSwitchInstruction(int opcode, com.valsafen.android.internal.classfile.ConstantPool method, int[] registers) {
    super(opcode);
    this.method = method;
    this.registers = registers;
  }

  public LookupSwitchInstruction(int opcode, String type, int[] registers) {
    super(opcode);
    this.type = type;
    this.registers = registers;
  }

  @Override
  public int getLength() {
    return LENGTH;
  }

  @Override
  public int getCount() {
    return registers.length;
  }

  @Override
  public void write(CodeWriter writer, ConstantPool pool) {
    int count = registers.length;
    if (count > 5) {
      throw new IllegalArgumentException("At most 5 registers, got " + count);
    }
    int packed = 0;
    for (int i = 0; i < count; i++) {
      requireNibble(registers[i]);
      if (i < 4) packed |= registers[i] << (i * 4);
    }
    int fifth = count == 5 ? registers[4] : 0;
    writer.writeShort((count << 12) + (fifth << 8) + opcode);
    writer.writeShort(method != null ? pool.labelIndex(method) : pool.descriptorIndex(type));
    writer.writeShort(packed);
  }

  public static final int LENGTH = 6;
}
