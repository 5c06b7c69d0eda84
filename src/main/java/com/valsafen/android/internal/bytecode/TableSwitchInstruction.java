package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeWriter;

/**
 * Six-byte instruction on a range of registers: their 8-bit count with the opcode, then a 16-bit
 * pool index (of the method reference, or else of the type), then the first register of the range.
 */
public class TableSwitchInstruction extends Instruction implements HasCount {
  public com.valsafen.android.internal.classfile.ConstantPool method;
  public String type;
  public int[] registers;

  public TableSwitchInstruction(int opcode, com.valsafen.android.internal.classfile.ConstantPool method, int[] registers) {
    super(opcode);
    this.method = method;
    this.registers = registers;
  }

  public TableSwitchInstruction(int opcode, String type, int[] registers) {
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
    requireByte(count);
    int first = count > 0 ? registers[0] : 0;
    requireShort(first);
    writer.writeShort((count << 8) + opcode);
    writer.writeShort(method != null ? pool.labelIndex(method) : pool.descriptorIndex(type));
    writer.writeShort(first);
  }

  public static final int LENGTH = 6;
}
