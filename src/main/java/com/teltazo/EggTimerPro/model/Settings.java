/*
 * Holds the egg-cooking preferences that Gson stores by their serialized names, while transient
 * fields (conversion factors, limits, egg list, audio flag) are never stored. Weight is kept in
 * grams, altitude in meters and start temperature in Celsius; paired getters and setters convert
 * to and from ounces, feet and Fahrenheit. getCookingTime combines weight, start temperature, the
 * doneness temperature and the altitude-adjusted boiling point into seconds.
 * addEggWithCurrentSettings copies those values into the egg list. Leaving expert mode snaps
 * weight to the chosen egg class and start temperature to a preset.
 */
package com.teltazo.EggTimerPro.model;

import com.google.gson.annotations.SerializedName;
import com.teltazo.EggTimerPro.misc.Utils;

public class Settings {

	/**
	 * Multiply meters by this to get feet, and multiply grams by ounceConversion to get ounces.
	 */
	private final transient double feetConversion = 3.2808;
	private final transient double ounceConversion = 0.0352739619;
	/**
	 * The weight limits are in grams and the altitude limit is in meters; the getters below
	 * convert them to other units.
	 */
	private final transient int weightLowerLimit = 30;
	private final transient int weightUpperLimit = 100;
	private final transient int altitudeUpperLimit = 4500;

	@SerializedName("altitude")
	private double altitude = 0;
	@SerializedName("weight")
	private double weight = 60;
	@SerializedName("startTemperature")
	private double startTemperature = 4;

	@SerializedName("weightUnit")
	private WeightUnit weightUnit = WeightUnit.Gram;
	@SerializedName("altitudeUnit")
	private AltitudeUnit altitudeUnit = AltitudeUnit.Meter;
	@SerializedName("doneness")
	private Doneness doneness = Doneness.Waxy;
	@SerializedName("temperatureUnit")
	private TemperatureUnit temperatureUnit = TemperatureUnit.Celsius;
	@SerializedName("eggClassType")
	private EggClassType eggClassType = EggClassType.EU;
	@SerializedName("expertMode")
	private boolean expertMode = false;
	@SerializedName("clockTick")
	private boolean clockTick = true;
	@SerializedName("firstRun")
	private boolean firstRun = true;
	@SerializedName("screenOn")
	private boolean screenOn = false;
	@SerializedName("version")
	private Integer version = 1;
	@SerializedName("soundProfile")
	private SoundProfile soundProfile = SoundProfile.Modern;

	/**
	 * Because this is transient the egg list is not saved, and getEggs recreates it when it is
	 * null.
	 */
	private transient EggList eggs = new EggList();

	/**
	 * This flag is transient, so it is not saved and starts false on every newly built Settings.
	 */
	private transient boolean audioStateChecked = false;

	public boolean isClockTick() {
		return clockTick;
	}

	public void setClockTick(boolean clockTick) {
		this.clockTick = clockTick;
	}

	public boolean isExpertMode() {
		return expertMode;
	}

	public void setExpertMode(boolean expertMode) {
		// Only a real change has any effect. When leaving expert mode, weight and start
		// temperature are rounded to presets before the flag is cleared.
		if (this.expertMode != expertMode) {
			if (!expertMode) {
				this.adjustWeightToClassType(getEggClassType());
				this.adjustStartTemperature();
			}
			this.expertMode = expertMode;
		}
	}

	public AltitudeUnit getAltitudeUnit() {
		return altitudeUnit;
	}

	public void setAltitudeUnit(AltitudeUnit altitudeUnit) {
		this.altitudeUnit = altitudeUnit;
	}

	public EggClassType getEggClassType() {
		return eggClassType;
	}

	public EggClassEU getEggClassEU() {
		return EggClassEU.Companion.toClass(weight);
	}

	public EggClassRU getEggClassRU() {
		return EggClassRU.Companion.toClass(weight);
	}

	public EggClassUS getEggClassUS() {
		return EggClassUS.Companion.toClass(weight);
	}

	public void setEggClassType(EggClassType eggClassType) {
		this.eggClassType = eggClassType;
		// Changing the class system also snaps the stored weight to the nominal weight of the
		// class the current weight falls into under that system.
		adjustWeightToClassType(eggClassType);
	}

	private void adjustStartTemperature() {
		EggStartState state = EggStartState.Companion.toState(startTemperature);
		startTemperature = EggStartState.Companion.toCelsius(state);
	}

	private void adjustWeightToClassType(EggClassType type) {
		if (type == EggClassType.EU)
			weight = EggClassEU.Companion.toGram(getEggClassEU());
		else if (type == EggClassType.US) {
			// US classes are given in ounces, so dividing converts back to grams; for example, 2
			// oz / 0.0352739619 ≈ 56.7 g.
			weight = EggClassUS.Companion.toOunce(getEggClassUS()) / ounceConversion;
		} else if (type == EggClassType.RU)
			weight = EggClassRU.Companion.toGram(getEggClassRU());
	}

	public double getWeight() {
		return weight;
	}

	public double getWeightCurrentUnit() {
		// Every unit other than Gram is treated as ounces here; for example, 60 g × 0.0352739619 ≈
		// 2.12 oz.
		if (weightUnit == WeightUnit.Gram)
			return weight;
		else
			return weight * ounceConversion;
	}

	public WeightUnit getWeightUnit() {
		// A null unit is replaced with Gram and stored, so callers always get a value.
		if (weightUnit == null)
			weightUnit = WeightUnit.Gram;
		return weightUnit;
	}

	public void setWeightUnit(WeightUnit weightUnit) {
		this.weightUnit = weightUnit;
	}

	public void setWeight(double weight, WeightUnit unit) {
		// Any unit other than Gram or Ounce leaves the weight unchanged.
		if (unit == WeightUnit.Gram)
			this.weight = weight;
		else if (unit == WeightUnit.Ounce) {
			this.weight = weight / ounceConversion;
		}
	}

	public void setWeight(EggClassEU eggClass) {
		this.weight = EggClassEU.Companion.toGram(eggClass);
	}

	public void setWeight(EggClassRU eggClass) {
		this.weight = EggClassRU.Companion.toGram(eggClass);
	}

	public void setWeight(EggClassUS eggClass) {
		this.weight = EggClassUS.Companion.toOunce(eggClass) / ounceConversion;
	}

	public double getWeightLowerLimit(WeightUnit unit) {
		// In ounces the range is about 1.058 to 3.527, from 30 g and 100 g.
		if (unit == WeightUnit.Gram)
			return weightLowerLimit;
		else
			return weightLowerLimit * ounceConversion;
	}

	public double getWeightUpperLimit(WeightUnit unit) {
		if (unit == WeightUnit.Gram)
			return weightUpperLimit;
		else
			return weightUpperLimit * ounceConversion;
	}

	public double getAltitude(AltitudeUnit unit) {
		switch (unit) {
			case Meter:
				return altitude;
			case Feet:
				return altitude * feetConversion;
			default:
				return altitude;
		}
	}

	public double getAltitudeCurrentUnit() {
		return getAltitude(altitudeUnit);
	}

	public void setAltitude(double altitude, AltitudeUnit unit) {
		// Out-of-range input is dropped silently, and the range is checked in the unit given. For
		// feet the limit is 14800, because 4500 × 3.2808 = 14763.6 rounds to 148 hundreds.
		if (!(altitude >= 0 && altitude <= getAltitudeUpperLimit(unit)))
			return;
		// Any other unit passes the range check but changes nothing.
		if (unit == AltitudeUnit.Meter)
			this.altitude = altitude;
		else if (unit == AltitudeUnit.Feet)
			this.altitude = altitude / feetConversion;
	}

	public double getAltitudeUpperLimit(AltitudeUnit unit) {
		if (unit == AltitudeUnit.Meter)
			return altitudeUpperLimit;
		else
			// rounded to whole hundreds of feet
			return Math.round(altitudeUpperLimit * feetConversion / 100) * 100;
	}

	/**
	 * Feet are converted to meters first. The result is 0 up to 400 m, 1 above 400 m up to 1000 m,
	 * and 2 above that; for example, 2000 ft ≈ 609.6 m gives 1.
	 */
	public int getAltitudeBorderLimit(double altitude, AltitudeUnit unit) {
		if (unit == AltitudeUnit.Feet)
			altitude = altitude / feetConversion;

		if (altitude > 1000)
			return 2;
		else if (altitude > 400)
			return 1;
		else
			return 0;
	}

	public double getStartTemperature() {
		return startTemperature;
	}

	public double getStartTemperatureCurrentUnit() {
		if (temperatureUnit == TemperatureUnit.Celsius)
			return startTemperature;
		else
			return convertToFahrenheit(startTemperature);
	}

	public void setStartTemperature(double startTemperature, TemperatureUnit unit) {
		if (unit == TemperatureUnit.Celsius) {
			this.startTemperature = startTemperature;
		} else {
			this.startTemperature = convertToCelsius(startTemperature);
		}
	}

	/**
	 * These limits describe the same range in both units, 0–40 °C and 32–104 °F.
	 */
	public double getTemperatureLowerLimit(TemperatureUnit unit) {
		if (unit == TemperatureUnit.Fahrenheit)
			return 32;
		else
			return 0;
	}

	/**
	 * The threshold is 15 °C, so 59 °F converts to exactly 15 and returns 1.
	 */
	public int getTemperatureBorderLimit(double temperature, TemperatureUnit unit) {
		if (unit == TemperatureUnit.Fahrenheit)
			temperature = convertToCelsius(temperature);

		if (temperature >= 15)
			return 1;
		else
			return 0;
	}

	public int getTemperatureBorderLimit() {
		return getTemperatureBorderLimit(startTemperature, TemperatureUnit.Celsius);
	}

	public double getTemperatureUpperLimit(TemperatureUnit unit) {
		if (unit == TemperatureUnit.Fahrenheit)
			return 104;
		else
			return 40;
	}

	public void setStartTemperature(EggStartState eggStartState) {
		startTemperature = EggStartState.Companion.toCelsius(eggStartState);
	}

	public TemperatureUnit getTemperatureUnit() {
		return temperatureUnit;
	}

	public void setTemperatureUnit(TemperatureUnit temperatureUnit) {
		this.temperatureUnit = temperatureUnit;
	}

	public Doneness getDoneness() {
		return doneness;
	}

	private int getDonenessTemperature() {
		return Doneness.Companion.toTemperature(doneness);
	}

	public void setDoneness(Doneness doneness) {
		this.doneness = doneness;
	}

	public double getBoilingPoint(TemperatureUnit unit) {
		// The boiling point falls by 1 °C for every 301 m of altitude; for example, 1505 m gives
		// 95 °C.
		double boilTemperature = 100 - (altitude / 301);
		if (unit == TemperatureUnit.Celsius)
			return boilTemperature;
		else
			return convertToFahrenheit(boilTemperature);
	}

	public Settings() {
	}

	public EggList getEggs() {
		if (eggs == null)
			eggs = new EggList();
		return eggs;
	}

	/**
	 * If the doneness temperature were 70 °C, a 60 g egg at 4 °C at sea level gives 0.451 ×
	 * 60^(2/3) ≈ 6.91, times ln(0.76 × (−96) / (−30)) ≈ 0.889, which is about 6.14 min, or 369 s
	 * after rounding.
	 */
	public long getCookingTime() {
		double Tstart = getStartTemperature();
		double Tpro = getDonenessTemperature();
		double Theta = getBoilingPoint(TemperatureUnit.Celsius);
		double m = getWeight();
		// the cooking time is computed in seconds;
		// 2 seconds are added for every minute of cooking time
		double time = Math.round(0.451 * Math.pow(m, 2.0 / 3) *
				Math.log(0.76 * (Tstart - Theta) / (Tpro - Theta)) * 60);
		// The division is in double precision, so 369 s becomes 369 + 12.3 = 381.3, which the cast
		// truncates to 381.
		time = time + (time / 60 * 2);
		return (long) time;
	}

	public String getCookingTimeString() {
		return this.getCookingTimeString(getCookingTime());
	}

	private String getCookingTimeString(long secondsInt) {
		return Utils.INSTANCE.getTimeString(secondsInt);
	}

	public void setFirstRun(boolean firstRun) {
		this.firstRun = firstRun;
	}

	/**
	 * This returns true when the firstRun flag is still set or the stored version differs, and it
	 * records the current version either way. It never clears firstRun, which only setFirstRun
	 * does.
	 */
	public boolean isFirstRun(Integer currentVersion) {
		if (!firstRun && this.version.equals(currentVersion)) {
			return false;
		} else {
            this.version = currentVersion;
			return true;
		}
	}

	public void setScreenOn(boolean screenOn) {
		this.screenOn = screenOn;
	}

	public boolean isScreenOn() {
		return screenOn;
	}

	public boolean isAudioStateChecked() {
		return audioStateChecked;
	}

	public void setAudioStateChecked(boolean audioStateChecked) {
		this.audioStateChecked = audioStateChecked;
	}

	public void addEggWithCurrentSettings() {
		// The current doneness, weight, start temperature and computed time are copied into a new
		// Egg. This reads the eggs field directly rather than through getEggs.
		eggs.add(new Egg(getDoneness(), getWeight(), getStartTemperature(), getCookingTime()));
	}

	public SoundProfile getSoundProfile() {
		return soundProfile;
	}

	public void setSoundProfile(SoundProfile soundProfile) {
		this.soundProfile = soundProfile;
	}

	private double convertToCelsius(double temperature) {
		return (temperature - 32) * 5 / 9;
	}

	private double convertToFahrenheit(double temperature) {
		return temperature * 9 / 5 + 32;
	}
}
