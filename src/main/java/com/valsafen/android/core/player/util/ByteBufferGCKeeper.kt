/*
 * Direct buffers stay in the pool from allocate until unlink; unlinking null or a buffer not in
 * the pool changes nothing.
 */
package com.valsafen.android.core.player.util

import java.nio.ByteBuffer
import java.util.IdentityHashMap

/**
 * Keeps allocated direct buffers strongly reachable until they are unlinked.
 */
internal object ByteBufferGCKeeper {

    /**
     * Keys match by reference, not by ByteBuffer content equality.
     */
    private val pool = IdentityHashMap<ByteBuffer, Unit>()

    @JvmStatic
    fun allocate(capacity: Int): ByteBuffer =
        ByteBuffer.allocateDirect(capacity)
            .also { pool[it] = Unit }

    @JvmStatic
    fun unlink(buffer: ByteBuffer?) {
        if (buffer == null) return
        pool.remove(buffer)
    }

}
