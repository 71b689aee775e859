/*
 * Keeps process-wide state for the app in static fields: the constructor records the single
 * instance, and onCreate sets the debug flag from the manifest flags. The app name and the
 * Settings object are loaded lazily on first request. getSettings reads Settings through a
 * SettingsManager it creates on first use, and writes a fresh default Settings when nothing is
 * read back. writeSettings saves that same object, so getSettings must run first, because only
 * readSettings creates the manager.
 */
package com.teltazo.EggTimerPro;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.teltazo.EggTimerPro.model.Settings;
import com.teltazo.common.util.L;
import com.teltazo.common.util.SettingsManager;

public class EggTimerApp extends Application 
{
	private static SettingsManager settingsManager;
	private static EggTimerApp instance;
	private static boolean isDebug;
	private static String appName = "";
	
	private Settings settings;
	
	public EggTimerApp()
	{
		// The static getters rely on this reference, so they only work once the system has
		// constructed the Application.
		instance = this;
	}
	
	public static boolean isDebug()
	{
		return isDebug;
	}
	
	public static String getApplicationName()
	{
		if (appName.equals(""))
		{
			Context context = instance.getApplicationContext();
			int stringId = context.getApplicationInfo().labelRes;
			appName = context.getString(stringId);
		}
		return appName;
	}
	
	public static Settings getSettings()
	{
		if (instance.settings == null)
			instance.readSettings();
		return instance.settings;
	}

	public static void writeSettings()
	{
		settingsManager.writeSettings(instance.settings);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// This tests the FLAG_DEBUGGABLE bit of the manifest flags, so the flag is false until
		// onCreate has run.
		isDebug = (getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
	private void readSettings()
	{
		if (settingsManager == null)
		{
			settingsManager = new SettingsManager(instance.getApplicationContext(), false);
		}
		settings = settingsManager.readSettings(Settings.class);
		// A null result means no stored settings were read, so the defaults are saved straight
		// away and later reads find a file.
		if (settings == null)
		{
			L.INSTANCE.warning("Settings file not found. Create new settings class.");
			settings = new Settings();
			settingsManager.writeSettings(settings);
		}
	}
}
