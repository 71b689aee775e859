/*
 * Converts between US egg size classes, index codes, ounce weights and drawables; gram input is
 * turned into ounces first.
 */
package com.teltazo.EggTimerPro.model

import com.teltazo.EggTimerPro.R

enum class EggClassUS
{
	Jumbo,
	ExtraLarge,
	Large,
	Medium,
	Small,
	Peewee;

	companion object
	{
		// Codes rise with size, the reverse of the declaration order, so they differ from ordinal.
		fun toInt(en: EggClassUS): Int
		{
			return when (en)
			{
				Peewee -> 0
				Small -> 1
				Medium -> 2
				Large -> 3
				ExtraLarge -> 4
				Jumbo -> 5
			}
		}

		fun indexToClass(index: Int): EggClassUS
		{
			return when (index)
			{
				0 -> Peewee
				1 -> Small
				2 -> Medium
				3 -> Large
				4 -> ExtraLarge
				5 -> Jumbo
				else -> Large
			}
		}

		fun toClass(gram: Double): EggClassUS
		{
			// Divides by grams per ounce; bounds are exclusive, so 56 g is about 1.975 oz and
			// gives Medium.
			val ounce = gram / 28.34952
			return if (ounce < 1.5)
			{
				Peewee
			} else if (ounce < 1.75)
			{
				Small
			} else if (ounce < 2)
			{
				Medium
			} else if (ounce < 2.25)
			{
				Large
			} else if (ounce < 2.5)
			{
				ExtraLarge
			} else
			{
				Jumbo
			}
		}

		@Suppress("unused")
		fun toOunce(en: EggClassUS): Double
		{
			return when (en)
			{
				Peewee -> 1.25
				Small -> 1.51
				Medium -> 1.76
				Large -> 2.01
				ExtraLarge -> 2.26
				Jumbo -> 2.51
			}
		}

		// Peewee and Small share the smallest drawable, so six classes use four images.
		fun toResID(gram: Double): Int
		{
			val ounce = gram / 28.34952
			return if (ounce < 1.75)
			{
				R.drawable.egg_size_s_b
			} else if (ounce < 2)
			{
				R.drawable.egg_size_m_b
			} else if (ounce < 2.25)
			{
				R.drawable.egg_size_l_b
			} else
			{
				R.drawable.egg_size_xl_b
			}
		}
	}
}
