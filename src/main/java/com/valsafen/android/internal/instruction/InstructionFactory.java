/*
 * Builds bytecode instruction objects from an opcode and its operands, picking the concrete
 * instruction class by opcode value or range. Several factories also pick a shorter or longer
 * encoding from the operand sizes, comparing against the nibble, byte and short limits declared at
 * the top of the class. Unrecognised opcodes make most factories throw a RuntimeException carrying
 * the opcode in hex; createBranchInsn returns null instead. createConstInsn hands its lowest
 * opcodes to createVarInsn; the other methods stand alone.
 */
package com.valsafen.android.internal.instruction;

import com.valsafen.android.internal.bytecode.ArrayStoreInstruction;
import com.valsafen.android.internal.bytecode.BaseInsn;
import com.valsafen.android.internal.bytecode.ConstantInstruction;
import com.valsafen.android.internal.bytecode.CountedInsn;
import com.valsafen.android.internal.bytecode.DescribedMemberInsn;
import com.valsafen.android.internal.bytecode.FieldRefInsn;
import com.valsafen.android.internal.bytecode.Instruction;
import com.valsafen.android.internal.bytecode.IntOperandInstruction;
import com.valsafen.android.internal.bytecode.LabelOffsetInsn;
import com.valsafen.android.internal.bytecode.LabelRefInsn;
import com.valsafen.android.internal.bytecode.LabelledOffsetInsn;
import com.valsafen.android.internal.bytecode.LabelledPaddingInsn;
import com.valsafen.android.internal.bytecode.LargeIntInstruction;
import com.valsafen.android.internal.bytecode.LongInstruction;
import com.valsafen.android.internal.bytecode.LongOperandInsn;
import com.valsafen.android.internal.bytecode.LookupSwitchInstruction;
import com.valsafen.android.internal.bytecode.MemberRefInsn;
import com.valsafen.android.internal.bytecode.PackedOperandInsn;
import com.valsafen.android.internal.bytecode.PushInstruction;
import com.valsafen.android.internal.bytecode.SimpleInstruction;
import com.valsafen.android.internal.bytecode.SplitOperandInsn;
import com.valsafen.android.internal.bytecode.TableSwitchInstruction;
import com.valsafen.android.internal.bytecode.ThreeFieldInsn;
import com.valsafen.android.internal.bytecode.TripleOperandInsn;
import com.valsafen.android.internal.bytecode.TypedInstruction;
import com.valsafen.android.internal.bytecode.WideIntOperandInsn;
import com.valsafen.android.internal.bytecode.WideValueInsn;
import com.valsafen.android.internal.codegen.Label;
import com.valsafen.android.internal.classfile.ConstantPool;

public class InstructionFactory {
	/**
	 * Signed 4-bit range is -8 to 7, unsigned 4-bit up to 15 and unsigned 8-bit up to 255; the
	 * width checks below compare operands against these.
	 */
	public static final int MIN_SIGNED_NIBBLE = -8;
	public static final int MAX_SIGNED_NIBBLE = 7;
	public static final int MAX_UNSIGNED_NIBBLE = 15;
	public static final int MAX_UNSIGNED_BYTE = 255;
	public static final int MIN_SHORT = Short.MIN_VALUE;
	public static final int MAX_SHORT = Short.MAX_VALUE;

	/** LABEL STYLE INSTRUCTIONS */
	public static Instruction createTypedInsn(int op, Label value, int categoryHint, int operand1, int operand2) {
		Instruction insn;

		// The three exact opcodes pass only operand2. The 0x32–0x37 range also keeps categoryHint
		// and operand1. The 0x38–0x3d range drops operand1.
		if (op == 40) {
			insn = new TypedInstruction(op, value, operand2);
		} else if (op == 41) {
			insn = new ArrayStoreInstruction(op, value, operand2);
		} else if (op == 42) {
			insn = new LabelRefInsn(op, value, operand2);
		} else if (op >= 0x32 && op <= 0x37) {
			insn = new LabelledPaddingInsn(op, value, categoryHint, operand1, operand2);
		} else if (op >= 0x38 && op <= 0x3d) {
			insn = new LabelOffsetInsn(op, value, categoryHint, operand2);
		} else {
			throw new RuntimeException("Unexpected opcode : 0x" + Integer.toHexString(op));
		}
		return insn;
	}

	/** CALCULATED INSTRUCTIONS */
	public static Instruction createComputedInsn(int op, int operand1, int operand2, int operand3) {
		return new ThreeFieldInsn(op, operand1, operand2, operand3);
	}

	/** OPERATION/ARG(S), INSTRUCTION */
	public static Instruction createOperationInsn(int op, int operand1, int operand2, int operand3, int operand4) {
		Instruction insn;
		if (op >= 0x90 && op <= 0xaf) {
			insn = new ThreeFieldInsn(op, operand1, operand2, operand3);
		} else if (op >= 0x2d && op <= 0x31) {
			insn = new ThreeFieldInsn(op, operand1, operand2, operand3);
		} else if (op >= 0x7b && op <= 0x8f) {
			insn = new IntOperandInstruction(op, operand1, operand2);
		} else if (op >= 0x90 && op <= 0xaf) {
			insn = new ThreeFieldInsn(op, operand1, operand2, operand3);
		} else if (op >= 0xb0 && op <= 0xcf) {
			// This range builds the instruction from operand3 and ignores operand2; the two ranges
			// after it use operand4 in place of operand3.
			insn = new IntOperandInstruction(op, operand1, operand3);
		} else if (op >= 0xd0 && op <= 0xd7) {
			insn = new PackedOperandInsn(op, operand1, operand2, operand4);
		} else if (op >= 0xd8 && op <= 0xe2) {
			insn = new TripleOperandInsn(op, operand1, operand2, operand4);
		} else {
			throw new RuntimeException("Unexpected opcode : 0x" + Integer.toHexString(op));
		}
		return insn;
	}

	/** MEMBER REF */
	public static BaseInsn createMemberRefInsn(String name, String type, String descriptor, int op, Label value) {
		// A null descriptor selects the undescribed form; any other value, even an empty string,
		// selects DescribedMemberInsn.
		return descriptor == null
				? new MemberRefInsn(op, name, type, value)
				: new DescribedMemberInsn(op, name, type, descriptor, value);
	}

	/** ARRAY INSTRUCTION */
	public static Instruction createNewArrayInsn(int op, Label value, int type) {
		// The opcode is fixed at 43, and the caller's op is stored as an operand.
		return new LabelledOffsetInsn(43, value, op, type);
	}

	/** SIMPLE INSTRUCTIONS */
	public static Instruction createSimpleInsn(int op) {
		return new SimpleInstruction(op);
	}

	/** PUSH INSTRUCTION */
	public static Instruction createPushInsn(int op, int value) {
		return new PushInstruction(op, value);
	}

	/** VAR INSTRUCTION : int, int | Instruction */
	public static Instruction createVarInsn(int op, int var, int constant) {
		// The opcode is normalised to the base of its group: 1–3 become 1, 4–6 become 4, and 7 or
		// above become 7. Zero and negative values are kept as they are.
		int baseByte = op;
		if (op >= 0x07) {
			baseByte = 0x07;
		} else if (op >= 0x04) {
			baseByte = 0x04;
		} else if (op >= 0x01) {
			baseByte = 0x01;
		}

		Instruction res;

		// Both values must fit in 4 bits for the smallest form. Example: op 5, var 20, constant 3
		// gives base 4, and because var exceeds 15 the result is CountedInsn(5, 20, 3).
		if (var <= MAX_UNSIGNED_NIBBLE && constant <= MAX_UNSIGNED_NIBBLE) {
			res = new IntOperandInstruction(baseByte, var, constant);
		} else if (var <= MAX_UNSIGNED_BYTE) {
			res = new CountedInsn(baseByte + 0x01, var, constant);
		} else {
			// Var above 255 takes the widest form at base plus two. The constant is passed
			// unchecked in both wider forms.
			res = new LargeIntInstruction(baseByte + 0x02, var, constant);
		}

		return res;
	}

	/** Opcodes below 0x74 use LookupSwitchInstruction, others TableSwitchInstruction */
	public static Instruction createLookupSwitchInsn(int op, ConstantPool value, int[] catchValues) {
		if (op < 0x74)
			return new LookupSwitchInstruction(op, value, catchValues);
		else
			return new TableSwitchInstruction(op, value, catchValues);
	}

	/** INSTRUCTIONS WITH A STRING REFERENCE */
	public static Instruction createFieldInsn(int op, int destinyVar, int typeRef, int categoryHint, String name) {
		Instruction res;

		if (op == 0x1c) {
			res = new FieldRefInsn(op, name, destinyVar);
		} else if (op == 0x1f) {
			res = new FieldRefInsn(op, name, typeRef);
		} else if (op == 0x20) {
			res = new SplitOperandInsn(op, name, destinyVar, typeRef);
		} else if (op == 0x22) {
			res = new FieldRefInsn(op, name, destinyVar);
		} else if (op == 0x23) {
			res = new SplitOperandInsn(op, name, destinyVar, categoryHint);
		} else {
			throw new RuntimeException("Unexpected opcode : 0x" + Integer.toHexString(op));
		}

		return res;

	}

	/** Short form for 1 to 5 values whose last one is below 16, long form otherwise */
	public static Instruction createMultiArrayInsn(String unkName, int[] annotation) {
		int count = annotation.length;
		// Example: {1, 2, 15} gives opcode 36. An empty array fails the count > 0 test and gets
		// 37, and so does {1, 16}, because its last value is not below 16.
		if (count <= 5 && count > 0 && annotation[count - 1] < 16) {
			return new LookupSwitchInstruction(36, unkName, annotation);
		}
		return new TableSwitchInstruction(37, unkName, annotation);
	}

	/** INT */
	public static Instruction createIntInsn(int operand1, int operand2) {
		return new IntOperandInstruction(0x21, operand1, operand2);
	}

	/** CONST INSTRUCTION */
	public static Instruction createConstInsn(int op, int register, int value) {
		Instruction res;
		switch (op) {
			case 1: // FALLTHROUGH
			case 2: // FALLTHROUGH
			case 3: // FALLTHROUGH
			case 4: // FALLTHROUGH
			case 5: // FALLTHROUGH
			case 6: // FALLTHROUGH
			case 7: // FALLTHROUGH
			case 8: // FALLTHROUGH
			case 9:
				// Opcodes 1–9 go through createVarInsn, so register and value take that method's
				// width rules, and the opcode is normalised the same way.
				res = createVarInsn(op, register, value);
				break;
			case 0x16: // FALLTHROUGH
			case 0x17:
				// Either input opcode may come out as the other. Example: value 40000 is above
				// 32767, so even op 0x16 yields WideValueInsn(0x17, ...).
				res = value <= MAX_SHORT && value >= MIN_SHORT
						? new WideIntOperandInsn(0x16, register, value)
						: new WideValueInsn(0x17, register, value);
				break;
			case 0x12: // FALLTHROUGH
			case 0x13: // FALLTHROUGH
			case 0x14: // FALLTHROUGH
			case 0x15:
				// Narrowest form that fits wins. Register 15 with value -8 gives
				// ConstantInstruction(0x12, 15, -8). Register 200 with value 1000 gives the 0x13
				// form.
				if (register <= MAX_UNSIGNED_NIBBLE && value <= MAX_SIGNED_NIBBLE && value >= MIN_SIGNED_NIBBLE) {
					res = new ConstantInstruction(0x12, register, value);
				} else if (register <= MAX_UNSIGNED_BYTE && value <= MAX_SHORT && value >= MIN_SHORT) {
					res = new WideIntOperandInsn(0x13, register, value);
				} else {
					// When the low 16 bits are zero, only the high half is stored. Example: value
					// 0x10000 shifts to 1 and gives WideIntOperandInsn(0x15, register, 1); any
					// other large value keeps all 32 bits in the 0x14 form.
					res = (0x0000ffff & value) == 0x0
							? new WideIntOperandInsn(0x15, register, value >> 16)
							: new WideValueInsn(0x14, register, value);
				}
				break;
			default:
				throw new RuntimeException("Unexpected opcode : 0x" + Integer.toHexString(op));
		}
		return res;
	}

	/** LONG PUSH INSTRUCTIONS */
	public static Instruction createLongPushInsn(int op, int destinyVar, long typeRef) {
		switch (op) {
			case 0x18: // FALLTHROUGH
			case 0x19:
				// Example: 0x0001_0000_0000_0000L has zero low 48 bits and yields
				// WideIntOperandInsn(0x19, destinyVar, 1); any other value keeps all 64 bits in
				// the 0x18 form.
				return (0x0000_ffff_ffff_ffffL & typeRef) == 0L  // only the top 16 bits are set
						? new WideIntOperandInsn(0x19, destinyVar, (int) (typeRef >> 0x30))
						: new LongInstruction(0x18, destinyVar, typeRef);
			default:
				throw new RuntimeException("Unexpected opcode : 0x" + Integer.toHexString(op));
		}
	}

	/** VAR INSTRUCTION (String) **/
	public static Instruction createStringVarInsn(int op, int value, String name) {
		Instruction res;
		if (op == 0x1a) {
			res = new FieldRefInsn(op, name, value);
		} else if (op == 0x1b) {
			res = new LongOperandInsn(op, name, value);
		} else {
			throw new RuntimeException("Unexpected opcode : 0x" + Integer.toHexString(op));
		}
		return res;
	}

	/** INSTRUCTIONS ACHEIVED WITHOUT COMPUTING */
	public static Instruction createArrayStoreInsn(int value, Label storage, int vheckVar) {
		// The opcode is fixed at 0x2c, whatever the caller intends.
		return new LabelledOffsetInsn(0x2c, storage, value, vheckVar);
	}

	/** LABELLED OFFSET INSTRUCTION */
	public static Instruction createTypedVarInsn(int opcode, int natureHint, Label catchRef, int categHint) {
		// Unlike the other labelled factories, the opcode is passed through unchecked.
		return new LabelledOffsetInsn(opcode, catchRef, natureHint, categHint);
	}

	/** BRANCH INSTRUCTIONS, null for any other opcode **/
	public static Instruction createBranchInsn(int op, int destinyVar, int catchVar, com.valsafen.android.internal.classfile.Label typeRef) {
		if (op >= 0x52 && op <= 0x5f) {
			// The 0x52–0x5f range keeps both variables. The 0x60–0x6d range keeps only destinyVar.
			return new SplitOperandInsn(op, typeRef, destinyVar, catchVar);
		} else if(op >= 0x60 && op <= 0x6d) {
			return new FieldRefInsn(op, typeRef, destinyVar);
		}
		return null;
	}
}
