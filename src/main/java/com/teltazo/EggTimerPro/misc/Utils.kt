/*
 * Formats second counts as clock strings and reads the app's version name and code from the
 * package manager.
 */
package com.teltazo.EggTimerPro.misc

import android.content.Context
import android.content.pm.PackageManager

import com.teltazo.common.util.L

object Utils {


    /**
     * Hours appear only when at least one full hour remains: 3725 gives 01:02:05, and 125 gives
     * 02:05.
     */
    fun getTimeString(totalTimeInSeconds: Long): String {
        val h = totalTimeInSeconds / 3600
        return if (h > 0) {
            val m = totalTimeInSeconds % 3600 / 60
            val s = totalTimeInSeconds % 60

            String.format("%02d:%02d:%02d", h, m, s)
        } else {
            val m = totalTimeInSeconds % 3600 / 60
            val s = totalTimeInSeconds % 60

            String.format("%02d:%02d", m, s)
        }
    }

    fun getVersionName(context: Context): String {
        var version = ""
        try {
            // A failed lookup is logged and the default is returned.
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            version = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            L.error("Could not read version name.")
        }
        return version
    }

    fun getVersionCode(context: Context): Int {
        // Defaults to 1 if the package lookup fails.
        var version = 1
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            version = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            L.error("Could not read version name.")
        }
        return version
    }
}
