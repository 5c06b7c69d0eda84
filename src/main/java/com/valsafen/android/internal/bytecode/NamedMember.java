/*
 * Exposes a member's name, signature and type together with its label.
 */
package com.valsafen.android.internal.bytecode;

public interface NamedMember extends HasLabel {
  String getName();
  String getSignature();
  String getType();
}
