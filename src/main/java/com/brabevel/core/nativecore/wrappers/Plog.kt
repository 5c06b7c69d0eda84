/*
 * Sends log messages to a native LOG function, dropping those below a level threshold.
 * Plain-string overloads log text as given, while the error overloads first build text from an
 * error category, cause and optional intent. Both paths go through internalGeneralLogger, which
 * takes a file name and line number from the calling stack frame. The init block loads the native
 * library before any external call can run. setLogLevel keeps the Kotlin threshold and the native
 * logger level in step.
 */
package com.brabevel.core.nativecore.wrappers

import com.brabevel.core.management.Pointr
import com.brabevel.core.util.models.error.ErrorCategory
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.ErrorIntent

object Plog {

    /**
     * Minimum raw level that is logged; it starts at DEBUG (1), so VERBOSE (0) is dropped until
     * setLogLevel lowers it.
     */
    private var currentLogLevel: Int

    init {
        Pointr.loadLibrary()
        currentLogLevel = LogLevel.DEBUG.logLevel
    }

    @JvmStatic
    fun d(message: String?) {
        // A null message is dropped without logging anything; the other string overloads do the
        // same.
        if(message == null) return
        internalGeneralLogger(message,LogLevel.DEBUG.logLevel)
    }

    @JvmStatic
    fun e(message: String?) {
        if(message == null) return
        internalGeneralLogger(message,LogLevel.ERROR.logLevel)
    }

    @JvmStatic
    fun i(message: String?) {
        if(message == null) return
        internalGeneralLogger(message,LogLevel.INFO.logLevel)
    }

    @JvmStatic
    fun v(message: String?) {
        if(message == null) return
        internalGeneralLogger(message,LogLevel.VERBOSE.logLevel)
    }

    @JvmStatic
    fun w(message: String?) {
        if(message == null) return
        internalGeneralLogger(message,LogLevel.WARNING.logLevel)
    }

    //ErrorLogs
    @JvmStatic
    fun d(errorCategory: ErrorCategory, errorCause: ErrorCause, errorIntent: ErrorIntent? = null, vararg args: Any?) {
        // Passes depth 7 rather than the default 6, so the reported frame sits one level deeper in
        // the trace than for the string overloads.
        internalGeneralLogger(createErrorMessage(errorCategory, errorCause, errorIntent, *args), LogLevel.DEBUG.logLevel,7)
    }

    @JvmStatic
    fun e(errorCategory: ErrorCategory, errorCause: ErrorCause, errorIntent: ErrorIntent? = null, vararg args: Any?) {
        internalGeneralLogger(createErrorMessage(errorCategory, errorCause, errorIntent, *args), LogLevel.ERROR.logLevel,7)
    }

    @JvmStatic
    fun i(errorCategory: ErrorCategory, errorCause: ErrorCause, errorIntent: ErrorIntent? = null, vararg args: Any?) {
        internalGeneralLogger(createErrorMessage(errorCategory, errorCause, errorIntent, *args), LogLevel.INFO.logLevel,7)
    }

    @JvmStatic
    fun v(errorCategory: ErrorCategory, errorCause: ErrorCause, errorIntent: ErrorIntent? = null, vararg args: Any?) {
        internalGeneralLogger(createErrorMessage(errorCategory, errorCause, errorIntent, *args), LogLevel.VERBOSE.logLevel,7)
    }

    @JvmStatic
    fun w(errorCategory: ErrorCategory, errorCause: ErrorCause, errorIntent: ErrorIntent? = null, vararg args: Any?) {
        internalGeneralLogger(createErrorMessage(errorCategory, errorCause, errorIntent, *args), LogLevel.WARNING.logLevel,7)
    }

    private external fun LOG(functionString: String, lineNumber: Int, message: String, logLevelRaw: Int)

    /**
     * Raw values rise with severity and are sent unchanged to native code, so threshold checks
     * compare these integers.
     */
    enum class LogLevel(val logLevel: Int) {
        VERBOSE(0),
        DEBUG(1),
        INFO(2),
        WARNING(3),
        ERROR(4)
    }

    private fun createErrorMessage(errorCategory: ErrorCategory, errorCause: ErrorCause, errorIntent: ErrorIntent? = null, vararg args: Any?): String {
        // With categoryCode 2, errorCode 15 and intentCode 3 the code is "2.15.3"; without an
        // intent it is "2.15".
        val errorCode = if (errorIntent != null) {
            "${errorCategory.categoryCode}.${errorCause.errorCode}.${errorIntent.intentCode}"
        } else {
            "${errorCategory.categoryCode}.${errorCause.errorCode}"
        }
        // The result is the cause's message with args filled in, followed by " - Error
        // Code:2.15.3".
        return errorCause.getMessageWithPlaceholder(*args) + " - Error Code:" + errorCode
    }

    // traceArrayLevel is the depth in the current stack trace of the frame that called the public logging method
    @JvmStatic
    private fun internalGeneralLogger(message: String, logLevel: Int, traceArrayLevel: Int = 6) {
        // Example: with the threshold at INFO (2), DEBUG (1) is dropped and WARNING (3) passes.
        if(logLevel < currentLogLevel) return

        val trace = Thread.currentThread().stackTrace
        // If the stack is shallower than the requested depth, the message is silently dropped.
        if(trace.size < traceArrayLevel) return

        // Arrays are zero-based, so depth 6 reads trace[5].
        val e: StackTraceElement = trace[traceArrayLevel - 1]
        var functionString = e.fileName
        functionString = functionString ?: "unknown"
        var lineNumber = e.lineNumber
        val classNameTemp = e.className
        val temp = classNameTemp.split(".").toTypedArray()

        // Obfuscated builds report "SourceFile", so derive a name from the simple class name instead
        if (functionString.contains("SourceFile")) {
            // For class "a.b.Foo$Inner", this yields "Foo$Inner", then "Foo" after cutting at "$".
            functionString = temp[temp.size - 1]
            functionString = functionString.substringBefore("$")
        }
        LOG(functionString, lineNumber, message, logLevel)
    }

    @JvmStatic
    fun log(errorCategory: ErrorCategory, errorCause: ErrorCause, errorIntent: ErrorIntent? = null,logLevel: LogLevel = LogLevel.ERROR) {
        val errorMessage = createErrorMessage(errorCategory, errorCause, errorIntent)
        when (logLevel) {
            LogLevel.VERBOSE -> v(errorMessage)
            LogLevel.DEBUG -> d(errorMessage)
            LogLevel.INFO -> i(errorMessage)
            LogLevel.WARNING -> w(errorMessage)
            LogLevel.ERROR -> e(errorMessage)
        }
    }

    @JvmStatic
    fun setLogLevel(level: LogLevel?) {
        // A null level leaves the current threshold unchanged.
        if (level == null) return
        currentLogLevel = level.logLevel
        // In unit tests only the Kotlin threshold changes; the native logger is not called.
        if(!Pointr.isRunningInUnitTest()) {
            setLoggerLevel(currentLogLevel)
        }
    }

    private external fun setLoggerLevel(logLevelRaw: Int)

}
