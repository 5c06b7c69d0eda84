/*
 * Holds the retry count, the back-off bounds and an optional HTTP engine flag. Because the
 * constructor is private, instances are created only through the nested Builder. buildUpon copies
 * an existing configuration into a new Builder, so one value can be changed and then rebuilt.
 */
package com.valsafen.android.api.player

class NetworkConfiguration private constructor(
  val maxRetries: Int = Int.MAX_VALUE,
  val minimumBackOff: Long = 200L,
  val maximumBackOff: Long = 30000L,
  val useHttpEngine: Boolean? = null
) {
  class Builder {
    private var maxRetries: Int = Int.MAX_VALUE
    private var minimumBackOff: Long = 200L
    private var maximumBackOff: Long = 30000L
    private var useHttpEngine: Boolean? = null

    fun build(): NetworkConfiguration {
      return NetworkConfiguration(
        maxRetries,
        minimumBackOff,
        maximumBackOff,
        useHttpEngine
        )
    }

    fun maxRetries(maxRetries: Int): Builder {
      this.maxRetries = maxRetries
      return this
    }
    fun maximumBackOff(maximumBackOff: Long): Builder {
      this.maximumBackOff = maximumBackOff
      return this
    }
    fun minimumBackOff(minimumBackOff: Long): Builder {
      this.minimumBackOff = minimumBackOff
      return this
    }
    fun useHttpEngine(useHttpEngine: Boolean): Builder {
      this.useHttpEngine = useHttpEngine
      return this
    }
  }

  fun buildUpon(): Builder {
    return Builder().apply {
      maxRetries(maxRetries)
      minimumBackOff(minimumBackOff)
      maximumBackOff(maximumBackOff)
      // The setter takes a non-null Boolean, so a null flag is skipped and stays null in the copy.
      useHttpEngine?.let { useHttpEngine(it) }
    }
  }
}
