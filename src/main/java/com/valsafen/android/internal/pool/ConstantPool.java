package com.valsafen.android.internal.pool;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each string, type descriptor and member reference an index, in the order they are first
 * asked for; asking again returns the same index.
 */
public class ConstantPool {
  private final Map<String, Integer> strings = new HashMap<>();
  private final Map<String, Integer> types = new HashMap<>();
  private final Map<ConstantRef, Integer> refs = new HashMap<>();

  public int utf8Index(String value) {
    return indexOf(strings, value);
  }

  public int descriptorIndex(String descriptor) {
    return indexOf(types, descriptor);
  }

  public int labelIndex(ConstantRef ref) {
    return indexOf(refs, ref);
  }

  private static <K> int indexOf(Map<K, Integer> map, K key) {
    Integer index = map.get(key);
    if (index == null) {
      index = map.size();
      map.put(key, index);
    }
    return index;
  }
}
