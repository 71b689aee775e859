package com.teltazo.common.util

import android.util.Log

// L for LOGGING
object L {

    private val callingClass: String get() {
        val ste = Thread.currentThread().stackTrace
        // Index 4 counts fixed frames from here, so the tag is the class that called error, debug,
        // warning or info directly.
        return ste[4].className
    }

    fun error(text: String) {
        Log.e(callingClass, text)
    }

    fun debug(text: String) {
        Log.d(callingClass, text)
    }

    fun warning(text: String) {
        Log.w(callingClass, text)
    }

    fun info(text: String) {
        Log.i(callingClass, text)
    }
}
