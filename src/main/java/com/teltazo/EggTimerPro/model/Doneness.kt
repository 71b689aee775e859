package com.teltazo.EggTimerPro.model

import com.teltazo.EggTimerPro.R

/**
 * Enum to represent the done states for the egg
 */
enum class Doneness
{
	/**
	 * Egg is cooked from outside in, *uncooked* inside
	 */
	Runny,

	/**
	 * outside and inside are cooked
	 */
	PartlySet,

	/**
	 * Egg is cooked inside and outside
	 */
	Set,

	/**
	 * Egg white is cooked, but the yellow is still wet
	 */
	Waxy,

	/**
	 * Egg white and yellow is hard
	 */
	Hard,

	/**
	 * Egg white and eggyolk is dry, relatively hard
	 */
	Crumbly;

	companion object
	{
		/**
		 * Convert the doneness to an int
		 * @return the index of the doneness in the enumerator starting from 0
		 */
		fun toInt(en: Doneness): Int
		{
			return when (en)
			{
				Runny -> 0
				PartlySet -> 1
				Set -> 2
				Waxy -> 3
				Hard -> 4
				Crumbly -> 5
			}
		}

		// Inverse of toInt; any id outside 0..5 falls back to Waxy.
		fun toDoneness(id: Int): Doneness
		{
			return when (id)
			{
				0 -> Runny
				1 -> PartlySet
				2 -> Set
				3 -> Waxy
				4 -> Hard
				5 -> Crumbly
				else -> Waxy
			}
		}

		// Target rises with firmness, from 62 for Runny to 85 for Crumbly; every entry is covered,
		// so the initial -1 is never returned.
		fun toTemperature(doneness: Doneness): Int
		{
			var temperatureTarget = -1

			when (doneness)
			{
				Runny -> temperatureTarget = 62
				PartlySet -> temperatureTarget = 65
				Set -> temperatureTarget = 69
				Waxy -> temperatureTarget = 75
				Hard -> temperatureTarget = 81
				Crumbly -> temperatureTarget = 85
			}

			return temperatureTarget
		}

		// Takes the toInt index, not a Doneness; ids outside 0..5 show egg3, the same image as
		// Set.
		fun toResID(id: Int): Int
		{
			return when (id)
			{
				0 -> R.drawable.egg1
				1 -> R.drawable.egg2
				2 -> R.drawable.egg3
				3 -> R.drawable.egg4
				4 -> R.drawable.egg5
				5 -> R.drawable.egg6
				else -> R.drawable.egg3
			}
		}
	}
}
