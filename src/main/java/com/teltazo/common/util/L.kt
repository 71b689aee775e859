package com.teltazo.common.util

import android.util.Log

// L for LOGGING
object L {

    private val callingClass: String get() {
        val ste = Thread.currentThread().stackTrace
        // The frame after L's own is the class that called error, debug, warning or info directly,
        // however many frames the runtime puts before getStackTrace.
        return ste[ste.indexOfLast { it.className == L::class.java.name } + 1].className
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
