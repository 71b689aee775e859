/*
 * Converts between EU egg size classes, index codes, gram weights and size drawables.
 */
package com.teltazo.EggTimerPro.model

import com.teltazo.EggTimerPro.R

enum class EggClassEU
{
	S,
	M,
	L,
	XL;

	companion object
	{
		fun toInt(en: EggClassEU): Int
		{
			return when (en)
			{
				S -> 0
				M -> 1
				L -> 2
				XL -> 3
			}
		}

		// Each bound is an exclusive upper limit: 52.9 g gives S, exactly 53 g gives M, and 73 g
		// or more gives XL.
		fun toClass(gram: Double): EggClassEU
		{
			return if (gram < 53)
			{
				S
			} else if (gram < 63)
			{
				M
			} else if (gram < 73)
			{
				L
			} else XL
		}

		// Any index outside 0 to 3 falls back to M.
		fun indexToClass(index: Int): EggClassEU
		{
			return when (index)
			{
				0 -> S
				1 -> M
				2 -> L
				3 -> XL
				else -> M
			}
		}

		fun toGram(en: EggClassEU): Double
		{
			return when (en)
			{
				S -> 52.0
				M -> 59.0
				L -> 66.0
				XL -> 76.0
			}
		}

		fun toResID(gram: Double): Int
		{
			return if (gram < 53)
			{
				R.drawable.egg_size_s
			} else if (gram < 63)
			{
				R.drawable.egg_size_m
			} else if (gram < 73)
			{
				R.drawable.egg_size_l
			} else
			{
				R.drawable.egg_size_xl
			}
		}
	}
}
