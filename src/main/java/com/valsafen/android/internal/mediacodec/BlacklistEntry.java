/*
 * One parsed blacklist rule: a codec property key, the regexes tested against it, and whether a
 * match allows the codec rather than blocking it.
 */
package com.valsafen.android.internal.mediacodec;

public class BlacklistEntry {
    public final BlacklistKey key;
    public final String[] regexes;
    public final boolean whitelist;

    public BlacklistEntry(BlacklistKey key, String[] regexes, boolean whitelist) {
        this.key = key;
        this.regexes = regexes;
        this.whitelist = whitelist;
    }
}
