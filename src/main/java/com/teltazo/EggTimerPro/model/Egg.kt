package com.teltazo.EggTimerPro.model

/**
 * cookingTime is fixed at construction; progress only changes through setElapsedTime, which
 * EggList pushes to every egg.
 */
class Egg(val doneness: Doneness, val weight: Double, val temperatureStart: Double = 7.0, cookingTime: Long)
{
	/**
	 * Once set, this is never cleared; no member here resets it.
	 */
	var isInvalid = false
		private set

	fun invalidate()
	{
		isInvalid = true
	}

	private var elapsedTime = 0L

	/**
	 * set the current elapsed cooking time by externally setting the time
	 * which will be queried to determine whether or not the time is less than
	 * the cooking time
	 * @param elapsedTime the desired elapsed time
	 */
	fun setElapsedTime(elapsedTime: Long)
	{
		this.elapsedTime = elapsedTime
	}

	/**
	 * determine whether or not this egg is cooked fully
	 * @return true if the egg is cooked according to the cooking time
	 */
	val isDone: Boolean
		get() = cookingTime <= elapsedTime

	/**
	 * return the remaining time for this egg to be cooked
	 * @return remaining time
	 */
	val remainingTime: Long
		get()
		{
			// Floored at 0, so 300 cooking and 360 elapsed gives 0, not -60.
			val elapsed = cookingTime - elapsedTime
			return if (elapsed < 0) {
				0
			} else {
				elapsed
			}
		}

	val cookingTime: Long = cookingTime
}
