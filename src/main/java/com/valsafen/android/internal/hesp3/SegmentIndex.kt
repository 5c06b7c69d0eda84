/*
 * Pairs a segment number with an optional offset, both copied from emsg init data by from().
 */
package com.valsafen.android.internal.hesp3

data class SegmentIndex(val number: Long, val offset: Long?) {
  companion object {
    fun from(emsgInitData: HespEmgsInitData): SegmentIndex =
      SegmentIndex(emsgInitData.index, emsgInitData.offset)
  }

  override fun toString(): String = "HspcIndex(number=$number, offset=$offset)"
}
