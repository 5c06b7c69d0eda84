/*
 * Every read and skipBytes move one shared byte cursor; skipBytes checks no bounds, and a read
 * past the array end throws ArrayIndexOutOfBoundsException.
 */
package com.valsafen.android.internal.instruction;

/**
 * Reads little-endian code units from a byte array; the position counts bytes.
 */
public class CodeReader {
	private final byte[] code;
	private int position;

	public CodeReader(byte[] code) {
		this.code = code;
	}

	public int getPosition() {
		return position;
	}

	public int readUnsignedShort() {
		int value = (code[position] & 0xFF) | (code[position + 1] & 0xFF) << 8;
		position += 2;
		return value;
	}

	public int readShort() {
		// Sign-extends, so 0xFFFF gives -1.
		return (short) readUnsignedShort();
	}

	public int readInt() {
		// The first unit is the low half: bytes 01 00 02 00 give 0x00020001.
		return readUnsignedShort() | readUnsignedShort() << 16;
	}

	public void skipBytes(int count) {
		position += count;
	}
}
