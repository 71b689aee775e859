/*
 * Converts weight units to integer codes and back, with Gram as 0 and Ounce as 1.
 */
package com.teltazo.EggTimerPro.model

enum class WeightUnit {
    Gram, Ounce;

    companion object {
        fun toInt(en: WeightUnit) : Int {
            when (en) {
                Gram -> return 0
                Ounce -> return 1
            }
        }
        /**
         * The Long is truncated to Int first, and unmatched codes give Gram.
         */
        fun fromLong( number: Long): WeightUnit {
            when (number.toInt()) {
                0 -> return Gram
                1 -> return Ounce
            }
            return Gram
        }
    }

}
