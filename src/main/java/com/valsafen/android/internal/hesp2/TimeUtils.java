/*
 * Static time helpers: microsecond conversion, a monotonic microsecond clock, tolerance
 * comparisons between timestamps, a ByteBuffer copy and a sleep that absorbs interrupts. None of
 * them keeps state.
 */
package com.valsafen.android.internal.hesp2;

import java.math.BigInteger;
import java.nio.ByteBuffer;

public class TimeUtils {

    public static final float MICROS_PER_SECOND_FLOAT = 1000000.0f;

    // Scales the value by one million and divides it by the given scale.
    public static long ratioToMicros(long microseconds, long scale) {
        // BigInteger keeps the value times 1,000,000 from overflowing a long before the division;
        // for example, 45000 and 90000 give 500000. The quotient truncates toward zero, and a
        // scale of 0 throws ArithmeticException.
        return BigInteger.valueOf(microseconds)
                .multiply(MILLION)
                .divide(BigInteger.valueOf(scale))
                .longValue();
    }

    public static long nowMicros() {
        // Built on System.nanoTime, so it suits only differences between readings, not wall-clock
        // time.
        return System.nanoTime() / 1_000;
    }

    public static final BigInteger THOUSAND = BigInteger.valueOf(1_000L);

    public static final BigInteger MILLION = BigInteger.valueOf(1_000_000L);

    public static boolean isWithinTolerance(final long a, final long b, final long tolerance) {
        if (a > b) {
            return (a - b <= tolerance);
        } else {
            return ((b - a) <= tolerance);
        }
    }

    public static boolean isInRange(final long sample, final long start, final long finish, final long tolerance) {
        // Accepts samples from start minus tolerance through finish plus tolerance. With start
        // 1000, finish 2000 and tolerance 50, the samples 950 and 2050 pass while 949 and 2051
        // fail.
        if (sample < start && start - sample > tolerance){
            return false;
        }

        return sample <= finish || sample - finish <= tolerance;
    }

    public static boolean isNotAfterWithTolerance(final long audioTime, final long time, final long tolerance) {
        if (audioTime <= time) {
            return true;
        }

        return !(audioTime - time > tolerance);
    }

    public static boolean isNotBeforeWithTolerance(final long audioTime, final long time, final long tolerance) {
        if (audioTime >= time) {
            return true;
        }

        return !(time - audioTime > tolerance);
    }

    public static ByteBuffer copyBuffer(final ByteBuffer value) {
        final ByteBuffer newBuffer;

        if (value.isDirect()) {
            newBuffer = java.nio.ByteBuffer.allocateDirect(value.remaining());
        } else {
            newBuffer = java.nio.ByteBuffer.allocate(value.remaining());
        }

        // Copying through a read-only view leaves the source position unchanged. The result holds
        // the bytes from position to limit and starts at position 0.
        final ByteBuffer internal = value.asReadOnlyBuffer();
        internal.position(value.position());
        newBuffer.put(internal);
        newBuffer.rewind();

        return newBuffer;
    }

    public static void sleepMillis(int millis) {
        try {
            if (millis > 0) {
                Thread.sleep(millis);
            }
        } catch (Exception e) {
            // Ignore and continue
        }
    }

}
