/*
 * Converts temperature units to integer codes and back, with Celsius as 0 and Fahrenheit as 1.
 */
package com.teltazo.EggTimerPro.model

enum class TemperatureUnit {
    Celsius, Fahrenheit;

    companion object {
        fun toInt(en: TemperatureUnit) : Int {
            when (en) {
                Celsius -> return 0
                Fahrenheit -> return 1
            }
        }
        /**
         * Codes other than 0 or 1 fall back to Celsius.
         */
        fun fromLong( number: Long): TemperatureUnit {
            when (number.toInt()) {
                0 -> return Celsius
                1 -> return Fahrenheit
            }
            return Celsius
        }
    }

}
