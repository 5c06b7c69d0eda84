package com.valsafen.android.internal.instruction;

import java.io.ByteArrayOutputStream;

/**
 * Writes code units little-endian, and the one-byte opcodes and pool indices of debug items.
 */
public class CodeWriter {
	private final ByteArrayOutputStream out;

	public CodeWriter(ByteArrayOutputStream out) {
		this.out = out;
	}

	public void writeShort(int value) {
		out.write(value & 0xFF);
		out.write(value >> 8 & 0xFF);
	}

	public void writeOpcode(int opcode) {
		out.write(opcode & 0xFF);
	}

	public void writeByte(int value) {
		out.write(value & 0xFF);
	}

	/** Writes index + 1 as an unsigned LEB128, so -1 (no entry) takes one zero byte. */
	public void writePoolIndex(int index) {
		int value = index + 1;
		while ((value & ~0x7F) != 0) {
			out.write((value & 0x7F) | 0x80);
			value >>>= 7;
		}
		out.write(value);
	}
}
