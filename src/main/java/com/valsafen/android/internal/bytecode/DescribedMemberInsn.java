/*
 * Holds a member's index, name, type descriptor, signature and label, and serializes them as
 * opcode 4, the index byte, then three pool indexes. The NamedMember and HasIndex getters expose
 * the same fields unchanged.
 */
package com.valsafen.android.internal.bytecode;

import com.valsafen.android.internal.pool.ConstantPool;
import com.valsafen.android.internal.codegen.Label;
import com.valsafen.android.internal.instruction.CodeWriter;

public class DescribedMemberInsn extends BaseInsn implements NamedMember, HasIndex {
  public int index;
  public String name;
  public String type;
  public String signature;
  public Label label;

  public DescribedMemberInsn(int index, String name, String type, String signature, Label label) {
    this.index = index;
    this.name = name;
    this.type = type;
    this.signature = signature;
    this.label = label;
  }

  @Override
  public int getOpcode() {
    return 4;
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
    return signature;
  }

  @Override
  public String getType() {
    return type;
  }

  @Override
  public void write(CodeWriter writer, ConstantPool pool) {
    // The output order is opcode, index, then the pool indexes for name, type descriptor and
    // signature. Each pool index is looked up during write, not when the instruction is built.
    writer.writeOpcode(4);
    writer.writeByte(index);
    writer.writePoolIndex(pool.utf8Index(name));
    writer.writePoolIndex(pool.descriptorIndex(type));
    writer.writePoolIndex(pool.utf8Index(signature));
  }
}
