/*
 * Implements Media3's HttpDataSource by sending each request through DefaultNetwork as an
 * InterceptableRequest. open merges the headers, adds a Range header and tags the request with a
 * type, subtype and media type from the DataSpecMetadata in the DataSpec's customData. It then
 * blocks on the IO dispatcher for the response, turns non-2xx codes into exceptions and exposes
 * the body as an InputStream, gunzipped when gzip-encoded. read then serves bytes from that stream
 * up to bytesToRead, and close releases the stream and request. Transfer listeners get the
 * initializing, start, transferred and end callbacks, and BytesReceivedListener ones also see raw
 * body chunks.
 */
package com.valsafen.android.internal.datasource2

import android.net.Uri
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DataSourceException
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.HttpUtil
import androidx.media3.datasource.TransferListener
import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.network.http.ResponseType
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.flow.toInputStream
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.network2.InterceptableRequest
import com.valsafen.android.internal.upstream.BytesReceivedListener
import kotlinx.coroutines.Dispatchers
import androidx.media3.common.util.Util
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import java.net.URL
import java.util.zip.GZIPInputStream
import kotlin.math.min

/**
 * [HttpDataSource] that performs its requests through a [DefaultNetwork].
 */
class ExoHttpDataSource(
  private val network: DefaultNetwork,
  private val defaultRequestProperties: HttpDataSource.RequestProperties
) : HttpDataSource {
  /**
   * Properties set on this instance. In open they override defaultRequestProperties and are
   * overridden by the DataSpec's own headers.
   */
  private val requestProperties = HttpDataSource.RequestProperties()
  private val listeners = mutableListOf<TransferListener>()
  /**
   * Listeners that also implement BytesReceivedListener, fed the raw network chunks, which are
   * still compressed for gzip responses.
   */
  private val bytesReceivedListeners = mutableListOf<BytesReceivedListener>()

  /**
   * Request of the current open, set back to null by closeRequest, so a second closeRequest does
   * nothing.
   */
  private var httpRequest: InterceptableRequest? = null
  private var responseUri: Uri? = null
  private var responseCode: Int = 0
  private var responseHeaders: Map<String, List<String>> = mutableMapOf()
  private var dataSpec: DataSpec? = null
  private var inputStream: InputStream? = null
  /**
   * Set only once onTransferStart has been sent, so close sends onTransferEnd at most once per
   * started transfer.
   */
  private var opened = false
  /**
   * Bytes the caller may read after skipping, or C.LENGTH_UNSET when unknown.
   */
  private var bytesToRead: Long = 0
  /**
   * Counts only bytes handed out by read, never skipped ones.
   */
  private var bytesRead: Long = 0

  fun closeRequest() {
    httpRequest?.let {
      it.close()
      httpRequest = null
    }
  }

  class Factory(private val network: DefaultNetwork) : HttpDataSource.BaseFactory() {
    override fun createDataSourceInternal(
      defaultRequestProperties: HttpDataSource.RequestProperties
    ): ExoHttpDataSource {
      return ExoHttpDataSource(network, defaultRequestProperties)
    }
  }

  /**
   * Discards bytesToSkip bytes in reads of at most 8 KiB, reporting each one to the listeners. For
   * example, skipping 20 000 takes reads of 8192, 8192 and 3616 bytes when each read fills its
   * buffer. An interrupt after a read, or the stream ending before the skip is done, throws with
   * TYPE_OPEN.
   */
  @Throws(HttpDataSource.HttpDataSourceException::class)
  fun transferBytes(inputStream: InputStream, bytesToSkip: Long, dataSpec: DataSpec) {
    if (bytesToSkip == 0L) {
      return
    }

    val chunk = ByteArray(8 * 1024)
    var remainingBytesToSkip = bytesToSkip
    while (remainingBytesToSkip > 0) {
      val bytesToReadNow = min(remainingBytesToSkip, chunk.size.toLong()).toInt()
      val bytesSkipped = inputStream.read(chunk, 0, bytesToReadNow)
      if (Thread.currentThread().isInterrupted) {
        throw HttpDataSource.HttpDataSourceException(
          InterruptedIOException(), dataSpec, PlaybackException.ERROR_CODE_IO_UNSPECIFIED,
          HttpDataSource.HttpDataSourceException.TYPE_OPEN
        )
      }
      if (bytesSkipped == -1) {
        throw HttpDataSource.HttpDataSourceException(
          dataSpec, DataSourceException.POSITION_OUT_OF_RANGE,
          HttpDataSource.HttpDataSourceException.TYPE_OPEN
        )
      }
      remainingBytesToSkip -= bytesSkipped.toLong()
      for (listener in listeners) {
        listener.onBytesTransferred(this, dataSpec, true, bytesSkipped)
      }
    }
  }

  // HttpDataSource implementation
  override fun addTransferListener(transferListener: TransferListener) {
    // A listener of both kinds lands in both lists and receives both sets of callbacks.
    listeners.add(transferListener)
    if (transferListener is BytesReceivedListener) {
      bytesReceivedListeners.add(transferListener)
    }
  }

  override fun clearAllRequestProperties() {
    requestProperties.clear()
  }

  override fun clearRequestProperty(name: String) {
    requestProperties.remove(name)
  }

  @Throws(HttpDataSource.HttpDataSourceException::class)
  override fun close() {
    try {
      if (inputStream != null) {
        inputStream!!.close()
      }
    } catch (e: IOException) {
      throw HttpDataSource.HttpDataSourceException(
        e,
        dataSpec!!,
        PlaybackException.ERROR_CODE_IO_UNSPECIFIED,
        HttpDataSource.HttpDataSourceException.TYPE_CLOSE
      )
    } finally {
      inputStream = null
      closeRequest()
      // The finally block runs even when closing the stream throws, so the request is always
      // closed. dataSpec is set here because opened becomes true only inside open.
      if (opened) {
        opened = false
        for (listener in listeners) {
          listener.onTransferEnd(this, dataSpec!!, /* isNetwork= */true)
        }
      }
    }
  }

  override fun getResponseCode(): Int {
    return responseCode
  }

  override fun getResponseHeaders(): Map<String, List<String>> {
    return responseHeaders
  }

  override fun getUri(): Uri? {
    // Prefers the URL the response reports, falling back to the requested URI before any response
    // exists.
    return if (responseUri != null) responseUri else if (dataSpec != null) dataSpec!!.uri else null
  }

  @Throws(HttpDataSource.HttpDataSourceException::class)
  override fun open(dataSpec: DataSpec): Long {
    this.dataSpec = dataSpec
    bytesRead = 0
    bytesToRead = 0
    for (listener in listeners) {
      listener.onTransferInitializing(this, dataSpec, /* isNetwork= */true)
    }

    // Later puts win. Default properties lose to instance properties, which lose to the DataSpec's
    // headers, and a built Range header overrides all three.
    val requestHeaders = HashMap<String, String>()
    requestHeaders.putAll(defaultRequestProperties.snapshot)
    requestHeaders.putAll(requestProperties.snapshot)
    requestHeaders.putAll(dataSpec.httpRequestHeaders)
    val rangeHeader = HttpRangeUtil.buildRangeHeader(dataSpec.position, dataSpec.length)
    if (rangeHeader != null) {
      requestHeaders["Range"] = rangeHeader
    }

    // Any customData that is not DataSpecMetadata leaves the type, subtype and media type all
    // UNKNOWN.
    val valsaFenDataSourceMetadata = dataSpec.customData as? DataSpecMetadata
    val sourceDataType = valsaFenDataSourceMetadata?.dataType
    val requestType: RequestType = when (sourceDataType) {
      C.DATA_TYPE_DRM -> RequestType.CONTENT_PROTECTION
      // Media and initialization segments both map to SEGMENT; only the subtype tells them apart.
      C.DATA_TYPE_MEDIA, C.DATA_TYPE_MEDIA_INITIALIZATION -> RequestType.SEGMENT
      C.DATA_TYPE_MANIFEST -> RequestType.MANIFEST
      else -> RequestType.UNKNOWN
    }
    val requestSubType =
      if (sourceDataType == C.DATA_TYPE_MEDIA_INITIALIZATION) RequestSubType.INITIALIZATION_SEGMENT else RequestSubType.UNKNOWN
    val requestMediaType = when (valsaFenDataSourceMetadata?.trackType) {
      C.TRACK_TYPE_AUDIO -> RequestMediaType.AUDIO
      C.TRACK_TYPE_VIDEO -> RequestMediaType.VIDEO
      C.TRACK_TYPE_TEXT -> RequestMediaType.TEXT
      C.TRACK_TYPE_IMAGE -> RequestMediaType.IMAGE
      else -> RequestMediaType.UNKNOWN
    }
    val request = network.createInterceptableRequest(
      dataSpec.httpMethodString,
      URL(dataSpec.uri.toString()),
      requestHeaders,
      dataSpec.httpBody,
      requestType,
      requestSubType,
      requestMediaType,
      ResponseType.UNKNOWN
    )
    this.httpRequest = request

    if (LoggerImpl.isTagEnabled("THEO_CMCD")) {
      val message = "HTTP request headers: $requestHeaders | HTTP query parameters: ${dataSpec.uri.query}"
      Log.v("THEO_CMCD", message)
      LoggerImpl.dispatchLog(Log.VERBOSE, "THEO_CMCD", message)
    }

    // runBlocking holds the calling loader thread until the response arrives. An IOException
    // closes the request and is rethrown as a TYPE_OPEN exception.
    val response = try {
      runBlocking(Dispatchers.IO) {
        request.open()
      }
    } catch (e: IOException) {
      closeRequest()
      throw HttpDataSource.HttpDataSourceException.createForIOException(
        e,
        dataSpec,
        HttpDataSource.HttpDataSourceException.TYPE_OPEN
      )
    }
    responseCode = response.status
    val responseStatusText = response.statusText
    // Each header value is wrapped in a one-element list to fit HttpDataSource's header map shape.
    responseHeaders = response.headers.mapValues { entry -> listOf(entry.value) }
    responseUri = Uri.parse(response.url.toString())

    if (responseCode !in 200..299) {
      // A 416 at exactly the document's end counts as an empty, successful open. For example, a
      // position of 1000 with a Content-Range total of 1000 takes this path. bytesToRead stays 0
      // from the reset above, so the first read returns end of input.
      if (responseCode == 416 &&
        dataSpec.position == HttpUtil.getDocumentSize(response.headers["Content-Range"])
      ) {
        opened = true
        for (listener in listeners) {
          listener.onTransferStart(this, dataSpec, /* isNetwork= */true)
        }
        return if (dataSpec.length != C.LENGTH_UNSET.toLong()) {
          dataSpec.length
        } else {
          0
        }
      }

      // The body is read only to attach it to the exception. A failed read falls back to Util.EMPTY_BYTE_ARRAY,
      // and the request is closed either way.
      var errorResponseBody = try {
        runBlocking(Dispatchers.IO) {
          response.getBody()
        }
      } catch (e: IOException) {
        Util.EMPTY_BYTE_ARRAY
      } finally {
        closeRequest()
      }

      // Only a 416 carries a POSITION_OUT_OF_RANGE cause.
      val cause = when(responseCode) {
        416 -> DataSourceException(DataSourceException.POSITION_OUT_OF_RANGE)
        else -> null
      }
      throw HttpDataSource.InvalidResponseCodeException(
        responseCode, responseStatusText, cause,
        responseHeaders, dataSpec,
        errorResponseBody
      )
    }

    // A 200 means the server sent the whole body from byte 0, so dataSpec.position bytes must be
    // skipped. Other 2xx codes such as 206 already start at the requested position.
    val requestedPosition = if (responseCode == 200) dataSpec.position else 0L

    // Determine the length of the data to be read, after skipping.
    val isCompressed = response.headers["Content-Encoding"]
      .equals("gzip", ignoreCase = true)
    // For gzip-encoded responses only the requested length is used.
    if (!isCompressed) {
      if (dataSpec.length != C.LENGTH_UNSET.toLong()) {
        bytesToRead = dataSpec.length
      } else {
        // The headers give the length left after any skip. A 200 with Content-Length 1000 at
        // position 300 yields 700. A 206 with Content-Range bytes 300-999/1000 yields 700 with no
        // skip.
        val contentLength = HttpUtil.getContentLength(
          response.headers["Content-Length"],
          response.headers["Content-Range"]
        )
        bytesToRead = if (contentLength != C.LENGTH_UNSET.toLong()) contentLength - requestedPosition else C.LENGTH_UNSET.toLong()
      }
    } else {
      // Header lengths count compressed bytes, so a gzip response uses only dataSpec.length, which
      // may be C.LENGTH_UNSET.
      bytesToRead = dataSpec.length
    }

    var inputStream: InputStream? = null
    try {
      // Chunks of up to 128 KiB reach bytesReceivedListeners as the stream pulls them, before gzip
      // decoding and before any skip.
      inputStream = response.getBodyAsFlow(128 * 1024).onEach { chunk ->
        for (listener in bytesReceivedListeners) {
          listener.onBytesReceived(this, dataSpec, chunk, /* isNetwork= */true)
        }
      }.toInputStream()
      if (isCompressed) {
        // GZIPInputStream reads the gzip header when constructed, which can throw IOException;
        // hence it sits inside this try.
        inputStream = GZIPInputStream(inputStream)
      }
    } catch (e: IOException) {
      inputStream?.close()
      closeRequest()
      throw HttpDataSource.HttpDataSourceException(
        e, dataSpec, PlaybackException.ERROR_CODE_IO_UNSPECIFIED,
        HttpDataSource.HttpDataSourceException.TYPE_OPEN
      )
    }

    this.inputStream = inputStream
    opened = true
    // onTransferStart precedes the skip, so skipped bytes are reported inside the started
    // transfer.
    for (listener in listeners) {
      listener.onTransferStart(this, dataSpec, /* isNetwork= */true)
    }

    try {
      transferBytes(inputStream!!, requestedPosition, dataSpec)
    } catch (e: IOException) {
      closeRequest()
      // transferBytes throws HttpDataSourceException, itself an IOException, which passes through
      // unwrapped; other IOExceptions get wrapped as TYPE_OPEN.
      if (e is HttpDataSource.HttpDataSourceException) {
        throw e
      }
      throw HttpDataSource.HttpDataSourceException(
        e, dataSpec, PlaybackException.ERROR_CODE_IO_UNSPECIFIED,
        HttpDataSource.HttpDataSourceException.TYPE_OPEN
      )
    }

    // C.LENGTH_UNSET when neither the DataSpec nor the headers give a length.
    return bytesToRead
  }

  /**
   * Caps each read at the bytes left when bytesToRead is known. For example, with 700 to read, 650
   * read and length 4096, at most 50 bytes are read, and the next call returns end of input. With
   * an unknown length, reading goes on until the stream returns -1. Only bytes actually read
   * advance bytesRead and reach the listeners.
   */
  @Throws(HttpDataSource.HttpDataSourceException::class)
  override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
    if (length == 0) {
      return 0
    }

    var bytesRemaining = length.toLong()
    if (bytesToRead != C.LENGTH_UNSET.toLong()) {
      val bytesRemainingInCurrentRequest: Long = bytesToRead - bytesRead
      if (bytesRemainingInCurrentRequest == 0L) {
        return C.RESULT_END_OF_INPUT
      }
      bytesRemaining = Math.min(bytesRemaining, bytesRemainingInCurrentRequest)
    }

    val read = inputStream!!.read(buffer, offset, bytesRemaining.toInt())

    if (read == -1) {
      return C.RESULT_END_OF_INPUT
    }

    bytesRead += read.toLong()
    for (listener in listeners) {
      listener.onBytesTransferred(this, dataSpec!!, /* isNetwork= */true, read)
    }
    return read
  }

  override fun setRequestProperty(name: String, value: String) {
    requestProperties.set(name, value)
  }
}
