/*
 * Holds a member's index, name, type descriptor and label, and writes them as opcode 3, the index
 * byte, then the name and descriptor pool indexes. It mirrors DescribedMemberInsn without a
 * signature, so getSignature always answers null.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.codegen.Label;
import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.instruction.CodeWriter;

public class MemberRefInsn extends BaseInsn implements NamedMember, HasIndex {
  public int index;
  public String name;
  public String type;
  public Label label;

  public MemberRefInsn(int index, String name, String type, Label label) {
    this.index = index;
    this.name = name;
    this.type = type;
    this.label = label;
  }

  @Override
  public int getOpcode() {
    return 3;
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
  public String getName() {
    return name;
  }

  @Override
  public String getSignature() {
    return null;
  }

  @Override
  public String getType() {
    return type;
  }

  @Override
  public void write(CodeWriter writer, ConstantPool pool) {
    // Strings are resolved in the pool only during write, name first and descriptor second.
    writer.writeOpcode(3);
    writer.writeByte(index);
    writer.writePoolIndex(pool.utf8Index(name));
    writer.writePoolIndex(pool.descriptorIndex(type));
  }
}
