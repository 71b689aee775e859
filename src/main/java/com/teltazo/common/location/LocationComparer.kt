/*
 * Decides by accuracy and time whether a new location fix should replace an old one.
 */
package com.teltazo.common.location

import android.location.Location

object LocationComparer {

    private const val TIME_DIFFERENCE_THRESHOLD = 60000

    fun isBetterLocation(oldLocation: Location?, newLocation: Location?): Boolean = isBetterLocation(oldLocation, newLocation, TIME_DIFFERENCE_THRESHOLD)

    /**
     * A null new fix never wins, and any new fix beats a null old one. Otherwise the new fix must
     * be more accurate and at most the threshold older: at 60000 ms, a fix 30 s older but tighter
     * wins, while one 90 s older loses.
     */
    private fun isBetterLocation(oldLocation: Location?, newLocation: Location?, timeDifferenceThreshold: Int): Boolean {

        if (newLocation != null) {

            if (oldLocation == null) {
                return true
            }

            // Check whether the new location fix is newer or older
            val timeDelta = newLocation.time - oldLocation.time
            val isNewer = timeDelta > 0
            val isMoreAccurate = newLocation.accuracy < oldLocation.accuracy
            if (isMoreAccurate && isNewer) {
                return true
            }

            if (isMoreAccurate && timeDelta > -timeDifferenceThreshold) {
                return true
            }
        }

        return false
    }
}
