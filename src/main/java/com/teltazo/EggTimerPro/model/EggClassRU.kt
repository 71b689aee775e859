/*
 * Converts between the five RU egg categories, index codes, gram weights and drawables, using 10 g
 * bands from 45 to 75 g.
 */
package com.teltazo.EggTimerPro.model

import com.teltazo.EggTimerPro.R

enum class EggClassRU
{
	THIRD_CATEGORY,
	SECOND_CATEGORY,
	FIRST_CATEGORY,
	PREMIUM,
	TOP_CATEGORY;

	companion object
	{
		fun toInt(en: EggClassRU): Int
		{
			return when (en)
			{
				THIRD_CATEGORY -> 0
				SECOND_CATEGORY -> 1
				FIRST_CATEGORY -> 2
				PREMIUM -> 3
				TOP_CATEGORY -> 4
			}
		}

		// Bounds are exclusive: 44.9 g is THIRD_CATEGORY, 45 g is SECOND_CATEGORY, and 75 g or
		// more is TOP_CATEGORY.
		fun toClass(gram: Double): EggClassRU
		{
			return if (gram < 45)
			{
				THIRD_CATEGORY
			} else if (gram < 55)
			{
				SECOND_CATEGORY
			} else if (gram < 65)
			{
				FIRST_CATEGORY
			} else if (gram < 75)
			{
				PREMIUM
			} else
			{
				TOP_CATEGORY
			}
		}

		fun indexToClass(index: Int): EggClassRU
		{
			return when (index)
			{
				0 -> THIRD_CATEGORY
				1 -> SECOND_CATEGORY
				2 -> FIRST_CATEGORY
				3 -> PREMIUM
				4 -> TOP_CATEGORY
				else -> PREMIUM
			}
		}

		// Each gram value lies inside its own band, so toClass(toGram(c)) returns c for every
		// category; 44.9 maps back to THIRD_CATEGORY.
		fun toGram(ru: EggClassRU): Double
		{
			return when (ru)
			{
				THIRD_CATEGORY -> 44.9
				SECOND_CATEGORY -> 54.9
				FIRST_CATEGORY -> 64.9
				PREMIUM -> 74.9
				TOP_CATEGORY -> 80.0
			}
		}

		// With only four drawables, every weight under 55 g, covering both lowest categories, gets
		// the smallest image.
		fun toResID(gram: Double): Int
		{
			return if (gram < 55)
			{
				R.drawable.egg_size_s_b
			} else if (gram < 65)
			{
				R.drawable.egg_size_m_b
			} else if (gram < 75)
			{
				R.drawable.egg_size_l_b
			} else
			{
				R.drawable.egg_size_xl_b
			}
		}
	}
}
