/*
 * Plain JUnit tests, run without Robolectric, check how Settings turns doneness, start
 * temperature, weight and altitude into a cooking time, and the units and limits it converts
 * between. They also cover how EggList times eggs cooking side by side and how leaving expert mode
 * snaps values to egg classes. The first-run flag, Utils.getTimeString and the numeric codes of
 * the enums are tested as well. Each test builds its own Settings or EggList, so the tests share
 * no state.
 */
package com.teltazo.EggTimerPro.model

import com.teltazo.EggTimerPro.misc.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelTest {

    @Test
    fun eggListCooksInParallelAndIsDoneWhenTheLongestEggIs() {
        val eggs = EggList()
        assertFalse(eggs.areDone())
        eggs.add(Egg(Doneness.Runny, 59.0, 4.0, 200))
        eggs.add(Egg(Doneness.Hard, 59.0, 4.0, 500))
        // The eggs cook side by side, so the list's total is its longest egg, 500; the last Egg
        // argument acts as that egg's cooking time.
        assertEquals(500, eggs.totalTime)

        eggs.elapsedTime = 300
        // The list has 500 − 300 = 200 left; each egg counts down from its own time, so the 200
        // egg is done at 0 and the 500 egg has 200 left.
        assertEquals(200, eggs.remainingTime)
        assertTrue(eggs[0].isDone)
        assertEquals(0, eggs[0].remainingTime)
        assertFalse(eggs[1].isDone)
        assertEquals(200, eggs[1].remainingTime)
        assertFalse(eggs.areDone())

        // an egg added late starts at the list's elapsed time
        eggs.add(Egg(Doneness.Set, 59.0, 4.0, 400))
        // 400 − 300 = 100 left for the late egg.
        assertEquals(100, eggs[2].remainingTime)

        eggs.elapsedTime = 900
        // Setting the elapsed time past the total clamps it to 500.
        assertEquals(500, eggs.elapsedTime)
        assertEquals(0, eggs.remainingTime)
        assertTrue(eggs.areDone())
    }

    @Test
    fun cookingTimeFollowsDonenessStartTemperatureWeightAndAltitude() {
        val settings = Settings()
        settings.setWeight(59.0, WeightUnit.Gram)
        // The defaults with a 59 g egg give 453 s, which shows as 07:33.
        assertEquals(453, settings.cookingTime)
        assertEquals("07:33", settings.cookingTimeString)
        settings.doneness = Doneness.Runny
        assertEquals(276, settings.cookingTime)
        settings.doneness = Doneness.Crumbly
        assertEquals(670, settings.cookingTime)
        settings.setStartTemperature(EggStartState.Room)
        // Starting at room temperature cuts the Crumbly time from 670 to 593 s.
        assertEquals(593, settings.cookingTime)
        // higher up, water boils cooler and the egg takes longer
        settings.setAltitude(3000.0, AltitudeUnit.Meter)
        assertEquals(90.03, settings.getBoilingPoint(TemperatureUnit.Celsius), 0.01)
        // 90.03 °C is 90.03 × 1.8 + 32 = 194.05 °F, and at that boiling point the Crumbly
        // room-temperature egg needs 999 s.
        assertEquals(194.06, settings.getBoilingPoint(TemperatureUnit.Fahrenheit), 0.01)
        assertEquals(999, settings.cookingTime)
    }

    @Test
    fun timeStringShowsHoursOnlyFromOneHour() {
        assertEquals("00:00", Utils.getTimeString(0))
        // Below an hour only minutes and seconds show; 3725 s is 1 h 2 min 5 s, shown as 01:02:05.
        assertEquals("59:59", Utils.getTimeString(3599))
        assertEquals("01:02:05", Utils.getTimeString(3725))
    }

    @Test
    fun unitsConvertAndLimitsHold() {
        val settings = Settings()
        settings.setWeight(2.0, WeightUnit.Ounce)
        // Weight is kept in grams: 2 oz / 0.0352739619 ≈ 56.70 g, and weightCurrentUnit converts
        // it back into the chosen unit.
        assertEquals(56.7, settings.weight, 0.01)
        settings.weightUnit = WeightUnit.Ounce
        assertEquals(2.0, settings.weightCurrentUnit, 1e-9)
        assertEquals(1.06, settings.getWeightLowerLimit(WeightUnit.Ounce), 0.01)
        assertEquals(3.53, settings.getWeightUpperLimit(WeightUnit.Ounce), 0.01)

        settings.setStartTemperature(68.0, TemperatureUnit.Fahrenheit)
        assertEquals(20.0, settings.startTemperature, 1e-9)
        settings.temperatureUnit = TemperatureUnit.Fahrenheit
        assertEquals(68.0, settings.startTemperatureCurrentUnit, 1e-9)
        // The temperature border lies at 15 °C: 59 °F is exactly 15 °C and falls in class 1, while
        // 14.9 °C falls in class 0.
        assertEquals(1, settings.getTemperatureBorderLimit(59.0, TemperatureUnit.Fahrenheit))
        assertEquals(0, settings.getTemperatureBorderLimit(14.9, TemperatureUnit.Celsius))

        settings.setAltitude(1000.0, AltitudeUnit.Feet)
        // 1000 ft × 0.3048 = 304.8 m.
        assertEquals(304.8, settings.getAltitude(AltitudeUnit.Meter), 0.1)
        assertEquals(14800.0, settings.getAltitudeUpperLimit(AltitudeUnit.Feet), 0.0)
        // out of range: the altitude stays
        settings.setAltitude(4501.0, AltitudeUnit.Meter)
        settings.setAltitude(-1.0, AltitudeUnit.Feet)
        // Both of the sets above are out of range and are ignored, so the earlier 304.8 m stays.
        assertEquals(304.8, settings.getAltitude(AltitudeUnit.Meter), 0.1)
        assertEquals(0, settings.getAltitudeBorderLimit(400.0, AltitudeUnit.Meter))
        assertEquals(1, settings.getAltitudeBorderLimit(1000.0, AltitudeUnit.Meter))
        assertEquals(2, settings.getAltitudeBorderLimit(3300.0, AltitudeUnit.Feet))
    }

    @Test
    fun leavingExpertModeSnapsWeightAndStartTemperatureToTheirClasses() {
        val settings = Settings()
        settings.isExpertMode = true
        settings.setWeight(70.0, WeightUnit.Gram)
        settings.setStartTemperature(12.0, TemperatureUnit.Celsius)
        settings.isExpertMode = true
        // Turning expert mode on while it is already on leaves the 70 g weight alone.
        assertEquals(70.0, settings.weight, 0.0)

        settings.isExpertMode = false
        // Leaving expert mode snaps 70 g to 66 g and 12 °C to 4 °C.
        assertEquals(66.0, settings.weight, 0.0)
        assertEquals(4.0, settings.startTemperature, 0.0)

        settings.setWeight(70.0, WeightUnit.Gram)
        settings.eggClassType = EggClassType.US
        assertEquals(EggClassUS.ExtraLarge, settings.eggClassUS)
        // Switching to US classes picks ExtraLarge for 70 g and sets the weight to that class's
        // 2.26 oz, converted to grams.
        assertEquals(2.26 / 0.0352739619, settings.weight, 1e-9)
        settings.eggClassType = EggClassType.RU
        assertEquals(64.9, settings.weight, 0.0)
    }

    @Test
    fun firstRunHoldsUntilClearedAndComesBackWithANewVersion() {
        val settings = Settings()
        // isFirstRun(1) stays true until setFirstRun(false); a higher version returns true once
        // and false after, so that call records the new version.
        assertTrue(settings.isFirstRun(1))
        settings.setFirstRun(false)
        assertFalse(settings.isFirstRun(1))
        assertTrue(settings.isFirstRun(2))
        assertFalse(settings.isFirstRun(2))
    }

    @Test
    fun enumCodesRoundTripAndUnknownCodesFallBack() {
        // Codes round trip through toInt and fromLong, and codes outside the table, such as 7, −1
        // or values past the Int range, still give a value.
        assertEquals(SoundProfile.Retro, SoundProfile.fromLong(SoundProfile.toInt(SoundProfile.Retro).toLong()))
        assertEquals(0, SoundProfile.toInt(SoundProfile.Modern))
        assertEquals(SoundProfile.Modern, SoundProfile.fromLong(7))
        assertEquals(WeightUnit.Gram, WeightUnit.fromLong(-1))
        assertEquals(TemperatureUnit.Fahrenheit, TemperatureUnit.fromLong(4294967297))
        assertEquals(AltitudeUnit.Meter, AltitudeUnit.fromLong(2))
        assertEquals(EggClassType.EU, EggClassType.fromLong(3))
        assertEquals(EggClassType.RU, EggClassType.fromLong(2))
        assertEquals(Doneness.Waxy, Doneness.toDoneness(9))
        assertEquals(EggClassUS.Large, EggClassUS.indexToClass(6))
        assertEquals(0, EggClassUS.toInt(EggClassUS.Peewee))
        assertEquals(EggClassEU.M, EggClassEU.toClass(53.0))
        assertEquals(EggClassRU.SECOND_CATEGORY, EggClassRU.toClass(EggClassRU.toGram(EggClassRU.SECOND_CATEGORY)))
        assertEquals(EggStartState.Room, EggStartState.toState(15.1))
    }
}
