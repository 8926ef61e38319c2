/*
 * Filters Android Log calls through a level table that init builds once from logLevel. Each
 * message supplier runs only when its level is enabled, which keeps building costly messages off
 * when logging is disabled. The many short aliases all route to the same few methods. Example:
 * logLevel 2 enables ERROR and WARN, while INFO, DEBUG and VERBOSE report not loggable.
 */
package app.util

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

object Logger {
    /**
     * The default of 5 enables every level from ERROR through VERBOSE.
     */
    var logLevel: Int = 5
    val levels: ConcurrentHashMap<Int, Boolean> = ConcurrentHashMap()
    init {
        initLevels()
    }

    @JvmStatic
    fun logError(tag: String, e: Throwable, messageSupplier: () -> Any?) {
        if (isLoggable(Log.ERROR)) {
            // The supplier must return a String or null; any other type fails this cast. logDebug
            // uses toString instead.
            Log.e(tag, messageSupplier.invoke() as String?, e)
        }
    }

    fun logBillingError(messageSupplier: () -> Any?) {
        if (isLoggable(Log.ERROR)) {
            Log.e("BillingRepository", messageSupplier.invoke() as String?)
        }
    }

    fun logWarning(tag: String = "IABUtil/Security", messageSupplier: () -> Any?) {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, messageSupplier.invoke() as String?)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun logDebug(tag: String = "Logger", messageSupplier: () -> Any?) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, messageSupplier.invoke()?.toString())
        }
    }

    /**
     * Setting the level only changes logLevel; the table changes only after initLevels runs again.
     */
    var level: Int
        get() = logLevel
        set(value) {
            logLevel = value
        }

    fun debug(messageSupplier: () -> Any?) = logDebug(messageSupplier = messageSupplier)

    fun d(messageSupplier: () -> Any?) = logDebug(messageSupplier = messageSupplier)

    fun d(tag: String, messageSupplier: () -> Any?) = logDebug(tag, messageSupplier)

    fun info(messageSupplier: () -> Any?) = logInfo(messageSupplier)

    fun error(tag: String, e: Throwable, messageSupplier: () -> Any?) = logError(tag, e, messageSupplier)

    fun e(tag: String, e: Throwable, messageSupplier: () -> Any?) = logError(tag, e, messageSupplier)

    fun log(tag: String, e: Throwable, messageSupplier: () -> Any?) = logError(tag, e, messageSupplier)

    fun w(tag: String, messageSupplier: () -> Any?) = logWarning(tag, messageSupplier)

    /** Security check failures of the billing helper. */
    fun log(messageSupplier: () -> Any?) = logWarning(messageSupplier = messageSupplier)

    fun log(level: Int) = isLoggable(level)

    @JvmName("logAt")
    fun <T> log(level: Int) = isLoggable(level)

    fun isLoggableNoTag(level: Int) = isLoggable(level)

    fun logInfo(messageSupplier: () -> Any?) {
        if (isLoggable(Log.INFO)) {
            val message = messageSupplier.invoke() as String?
        }
    }

    fun isLoggable(level: Int): Boolean {
        // A level missing from the table, such as Log.ASSERT, counts as not loggable.
        return levels[level] ?: false
    }

    fun initLevels() {
        levels[Log.ERROR] = logLevel >= 1
        levels[Log.WARN] = logLevel >= 2
        levels[Log.INFO] = logLevel >= 3
        levels[Log.DEBUG] = logLevel >= 4
        levels[Log.VERBOSE] = logLevel >= 5
    }
}
