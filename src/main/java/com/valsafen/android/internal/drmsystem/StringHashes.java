/*
 * Mixes a string into a running hash as (prior + hashCode) times prime, wrapping on int overflow.
 */
package com.valsafen.android.internal.drmsystem;

public final class StringHashes {

    public static int mixHash(final String string, final int prior, final int prime) {
        return (prior + string.hashCode()) * prime;
    }

}
