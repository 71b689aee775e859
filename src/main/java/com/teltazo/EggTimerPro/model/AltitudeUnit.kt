/*
 * Maps altitude units to integer codes and back; any unknown stored code falls back to Meter.
 */
package com.teltazo.EggTimerPro.model

enum class AltitudeUnit
{
	Meter,
	Feet;

	companion object
	{
		fun toInt(en: AltitudeUnit): Int
		{
			return when (en)
			{
				Meter -> 0
				Feet -> 1
			}
		}

		fun fromLong(number: Long): AltitudeUnit
		{
			return when (number.toInt())
			{
				0 -> Meter
				1 -> Feet
				else -> Meter
			}
		}
	}
}
