/*
 * Maps the EU, US and RU classification systems to integer codes 0 to 2 and back; unknown codes
 * fall back to EU.
 */
package com.teltazo.EggTimerPro.model

enum class EggClassType
{
	EU,
	US,
	RU;

	companion object
	{
		fun toInt(en: EggClassType): Int
		{
			return when (en)
			{
				EU -> 0
				US -> 1
				RU -> 2
			}
		}

		@Suppress("unused")
		fun fromLong(number: Long): EggClassType
		{
			return when (number.toInt())
			{
				0 -> EU
				1 -> US
				2 -> RU
				else -> EU
			}
		}
	}
}
