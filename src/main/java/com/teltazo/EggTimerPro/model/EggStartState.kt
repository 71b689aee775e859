/*
 * Maps each egg start state to a numeric code and an assumed start temperature in °C, and maps a
 * measured temperature back to a state.
 */
package com.teltazo.EggTimerPro.model

enum class EggStartState {
    Fridge, Room;

    companion object {
        fun toInt(en: EggStartState) : Int {
            when (en) {
                Fridge -> return 0
                Room -> return 1
            }
        }

        fun toCelsius(en: EggStartState) : Double {
            when (en) {
                Fridge -> return 4.0
                Room -> return 20.0
            }
        }

        // Start temperatures above 15 °C count as room temperature
        fun toState(temp: Double) : EggStartState {
            // A NaN temperature fails both comparisons, so it falls to the else branch and yields
            // Fridge.
            when {
                temp <= 15.0 -> return Fridge
                temp >  15.0 -> return Room
                else -> return Fridge
            }
        }
    }
}
