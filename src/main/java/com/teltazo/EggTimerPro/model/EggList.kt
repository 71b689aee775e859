package com.teltazo.EggTimerPro.model

class EggList : ArrayList<Egg>()
{
	override operator fun contains(egg: Egg): Boolean
	{
		return super.contains(egg)
	}

	override fun indexOf(egg: Egg): Int
	{
		return super.indexOf(egg)
	}

	override fun lastIndexOf(egg: Egg): Int
	{
		return super.lastIndexOf(egg)
	}

	var elapsedTime = 0L
		set(value)
		{
			// The stored value is capped at totalTime as it is when set, while each egg gets the
			// value as passed and floors its own remaining time.
			field = if (value > totalTime)
			{
				totalTime
			} else
			{
				value
			}
			
			for (egg in this)
			{
				egg.setElapsedTime(value)
			}
		}

	/**
	 * return the total time required to cook all eggs
	 * @return the total time
	 */
	val totalTime: Long
		get()
		{
			// Eggs cook in parallel, so the total is the longest cookingTime, not the sum; an
			// empty list gives 0.
			var totalTime = 0L
			for (thisEgg in this)
			{
				if (thisEgg.cookingTime > totalTime)
				{
					totalTime = thisEgg.cookingTime
				}
			}

			return totalTime
		}

	/**
	 * compute the remaining time for the egg cooking timer
	 * will always count down
	 * @return the remaining time
	 */
	val remainingTime: Long
		get()
		{
			val time = totalTime - elapsedTime
			return if (time < 0)
			{
				0
			} else {
				time
			}
		}

	/**
	 * add a single element to the list of eggs
	 * @param egg the egg which may be added for the cooking
	 */
	override fun add(egg: Egg): Boolean
	{
		// A late-added egg starts at the list's current elapsed time, so it finishes with less
		// time left.
		egg.setElapsedTime(elapsedTime)
		return super.add(egg)
	}

	/**
	 * determine whether or not all added eggs are cooked
	 * @return true if all eggs are done cooking
	 */
	fun areDone(): Boolean
	{
		var rc = false
		// An empty list is never done, although its remainingTime is 0.
		if (size > 0)
		{
			rc = 0L == remainingTime
		}

		return rc
	}
}
