/*
 * Checks that the instruction factory builds each instruction and writes it as code units through
 * a CodeWriter that shares one ConstantPool. All eight instructions are written to a single
 * stream, and the whole byte sequence is compared at once, in call order. A second test checks
 * which inputs the factory refuses.
 */
package com.valsafen.android.internal.instruction

import com.valsafen.android.internal.codegen.Label
import com.valsafen.android.internal.pool.ConstantPool
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.ByteArrayOutputStream

/**
 * Instructions built by the factory and written as code units: the operand widths pick the form,
 * strings become pool indices, branches their label's delta; operands too wide are refused.
 */
class InstructionFactoryTest {
    /**
     * Builds the expected bytes from ints, so values over 127 can be written as plain numbers.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun factoryPicksTheNarrowestFormAndWritesItsCodeUnits() {
        val out = ByteArrayOutputStream()
        val writer = CodeWriter(out)
        val pool = ConstantPool()
        val label = Label()
        // The branch target's offset is fixed before the branch is written, since the branch
        // stores a delta taken from its label.
        label.setOffset(20)

        InstructionFactory.createConstInsn(0x12, 2, -1).write(writer, pool)
        InstructionFactory.createConstInsn(0x12, 200, 1000).write(writer, pool)
        InstructionFactory.createConstInsn(0x14, 3, 0x50000).write(writer, pool)
        InstructionFactory.createConstInsn(0x12, 3, 0x12345678).write(writer, pool)
        InstructionFactory.createStringVarInsn(0x1a, 4, "first").write(writer, pool)
        InstructionFactory.createStringVarInsn(0x1a, 5, "second").write(writer, pool)
        // Same string as the first load, so the shared pool must give back the index "first"
        // already has, not a new one.
        InstructionFactory.createStringVarInsn(0x1a, 6, "first").write(writer, pool)
        InstructionFactory.createTypedInsn(0x32, label, 1, 2, 8).write(writer, pool)

        assertArrayEquals(
            bytes(
                0x12, 0xF2,
                0x13, 200, 0xE8, 0x03,
                0x15, 3, 5, 0,
                0x14, 3, 0x78, 0x56, 0x34, 0x12,
                0x1a, 4, 0, 0,
                0x1a, 5, 1, 0,
                0x1a, 6, 0, 0,
                0x32, 0x21, 6, 0
            ),
            out.toByteArray()
        )
    }

    @Test
    fun unknownOpcodesAndOperandsTooWideAreRefused() {
        assertThrows(RuntimeException::class.java) { InstructionFactory.createConstInsn(0x99, 0, 0) }
        assertThrows(IllegalArgumentException::class.java) { InstructionFactory.createIntInsn(16, 1) }
        // 256 is one more than a byte can hold. The write is inside the lambda, so the refusal
        // passes the test whether it comes at creation or at write time.
        assertThrows(IllegalArgumentException::class.java) {
            InstructionFactory.createStringVarInsn(0x1a, 256, "x").write(CodeWriter(ByteArrayOutputStream()), ConstantPool())
        }
    }
}
