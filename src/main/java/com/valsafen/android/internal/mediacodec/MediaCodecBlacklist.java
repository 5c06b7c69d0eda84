/*
 * Decides whether a named codec may be used for a CodecMethod. isBlacklisted reads the bundled
 * JSON and takes the array named after the method. parseEntries and parseEntry turn each object
 * into a BlacklistEntry, and isBlacklistedByEntries reduces the list to one boolean. Results are
 * stored per method in the shared static cache until clearCache resets it. A failed load is not
 * cached, so it is retried on the next call.
 */
package com.valsafen.android.internal.mediacodec;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the codec blacklist from a bundled JSON resource and caches the result per codec method.
 */
public class MediaCodecBlacklist {

    public static final String BLACKLIST_PATH = "ValsaFen/mediacodec.blacklist.json";
    /**
     * Null until the first isBlacklisted call that reaches it. Once a method holds a Boolean,
     * false included, its config is not read again.
     */
    public static Map<CodecMethod, Boolean> cache;

    public static boolean isBlacklistedByEntries(List<BlacklistEntry> entries) {
        boolean state = false;

        Boolean condition = null;
        // The first entry with a matching regex decides and later entries are skipped. With no
        // match or an empty list the result is false.
        for (BlacklistEntry entry : entries) {
            if (condition == null) {

                //find a regex that matches
                for (String regex : entry.regexes) {
                    if (entry.key.pattern() != null && entry.key.pattern().matches(regex)) {
                        // A matching whitelist entry gives false (allowed); a matching normal
                        // entry gives true (blocked).
                        condition = !entry.whitelist;
                        break;
                    }
                }
            }
        }

        if (condition != null) {
            state = condition;
        }

        return state;
    }

    public static void clearCache() {
        cache = null;
    }

    public static boolean isBlacklisted(final CodecMethod key, final String codecName) {
        //fast pass for omx codec
        if (codecName.startsWith("OMX.google")) {
            return false;
        }

        //result cache
        if (cache == null) {
            cache = new HashMap<>();
        }

        //load resources
        if (cache.get(key) == null) {
            try {
                // A missing resource yields null here. That null fails when readStream builds its
                // reader and lands in the catch, so the codec is reported as blacklisted.
                InputStream is = MediaCodecBlacklist.class.getClassLoader().getResourceAsStream(BLACKLIST_PATH);
                String config = readStreamAndClose(is);
                final JSONObject json = new JSONObject(config);

                // getJSONArray throws when the config has no array for this method, which also
                // ends in the catch and returns true.
                List<BlacklistEntry> entries = parseEntries(json.getJSONArray(key.name()));
                cache.put(key, isBlacklistedByEntries(entries));
            } catch (Exception e) {
                //failed to load list, leave for next chance
                //return true means do not use this codec
                return true;
            }
        }

        Boolean condition = cache.get(key);
        return (condition != null) ? condition : false;
    }

    public static BlacklistEntry parseEntry(final JSONObject entry) throws JSONException {
        // property and regexs are required and throw JSONException when absent. whitelist is
        // optional and defaults to false.
        final String key = entry.getString(BlacklistField.property.name());

        final JSONArray regexs = entry.getJSONArray(BlacklistField.regexs.name());
        final String[] regexsList = new String[regexs.length()];
        for (int i = 0; i < regexsList.length; ++i) {
            regexsList[i] = regexs.getString(i);
        }

        final boolean whitelist = entry.optBoolean(BlacklistField.whitelist.name(), false);

        BlacklistKey blacklistKey;
        try {
            blacklistKey = BlacklistKey.fromString(key);
            return new BlacklistEntry(blacklistKey, regexsList, whitelist);
        } catch (IllegalArgumentException e) {
            // Rethrown as JSONException so that parseEntries skips this one entry instead of
            // failing the whole list.
            throw new JSONException("Cannot parse BlacklistKey " + " [" + BlacklistField.property.name() + "]");
        }
    }

    public static String readStream(InputStream stream) throws Exception {
        BufferedReader r = new BufferedReader(new InputStreamReader(stream));
        StringBuilder total = new StringBuilder();
        String line;
        // Uses the platform default charset. Lines are joined without separators, so "{" and "}"
        // on two lines become "{}". JSON survives this unless a string value spans lines.
        while ((line = r.readLine()) != null) {
            total.append(line);
        }
        r.close();
        return total.toString();
    }

    public static List<BlacklistEntry> parseEntries(JSONArray entries) throws JSONException {
        List<BlacklistEntry> list = new ArrayList<>();
        for (int i = 0; i < entries.length(); ++i) {
            // getJSONObject sits outside the try, so a non-object element throws out of the whole
            // call rather than being skipped.
            JSONObject entry = entries.getJSONObject(i);
            try {
                BlacklistEntry blacklistEntry = parseEntry(entry);
                list.add(blacklistEntry);
            } catch (JSONException e) {
                //skip entries that cannot be parsed
            }
        }
        return list;
    }

    public static String readStreamAndClose(InputStream stream) throws Exception {
        String content = readStream(stream);
        stream.close();
        return content;
    }
}
