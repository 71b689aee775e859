/*
 * Converts sound profiles to and from stored integer codes, with Modern as 0 and Retro as 1.
 */
package com.teltazo.EggTimerPro.model

enum class SoundProfile {
    Retro, Modern;

    companion object {
        /**
         * These codes differ from declaration order, where Retro comes first.
         */
        fun toInt(soundProfile: SoundProfile) : Int {
            when (soundProfile) {
                Modern -> return 0
                Retro -> return 1
            }
        }
        fun fromLong( number: Long): SoundProfile {
            when (number.toInt()) {
                0 -> return Modern
                1 -> return Retro
            }
            return Modern
        }
    }

}
