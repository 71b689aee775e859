/*
 * Wraps the system AudioManager to read and step the music stream's volume. Each call fetches the
 * manager from the given context, so nothing is held between calls.
 */
package com.teltazo.common.util

import android.content.Context
import android.media.AudioManager

/**
 * Reads and steps the media stream's volume, the stream the timer's sounds play on.
 */
object AudioState {

    private fun audioManager(context: Context): AudioManager {
        return context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    fun isMediaSilent(context: Context): Boolean {
        // Only an index of exactly 0 counts as silent; any higher index counts as audible.
        return audioManager(context).getStreamVolume(AudioManager.STREAM_MUSIC) == 0
    }

    fun increaseMediaVolume(context: Context) {
        // Moves one step, and FLAG_SHOW_UI shows the system volume panel, as the lower call below
        // also does.
        audioManager(context).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
    }

    fun decreaseMediaVolume(context: Context) {
        audioManager(context).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
    }
}
