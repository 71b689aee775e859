/*
 * Robolectric tests check that SettingsManager keeps one JSON row per class simple name in
 * settings.db, overwriting it on each write. When SettingsManager is built with true, it also
 * keeps an external storage copy that is read when the database has none. Three small helpers are
 * tested as well: UiHelper.setTextViewText, ResourceManager.getResourceUri and L.info.
 */
package com.teltazo.common.util

import android.Manifest
import android.app.Activity
import android.os.Environment
import com.google.gson.Gson
import com.teltazo.EggTimerPro.R
import com.teltazo.EggTimerPro.model.Doneness
import com.teltazo.EggTimerPro.model.Settings
import com.teltazo.common.ui.UiHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SettingsManagerTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /** Shares the simple name of the app's Settings, so it is stored in the same row. */
    class Settings(val weight: String)

    @Test
    fun settingsAreStoredByClassNameUpdatedInPlaceAndUnreadableJsonReadsAsNull() {
        val manager = SettingsManager(context, false)
        // With nothing stored yet, the read gives null.
        assertNull(manager.readSettings(com.teltazo.EggTimerPro.model.Settings::class.java))

        val stored = com.teltazo.EggTimerPro.model.Settings()
        stored.doneness = Doneness.Hard
        manager.writeSettings(stored)
        val read = manager.readSettings(com.teltazo.EggTimerPro.model.Settings::class.java)!!
        // The two objects are compared through their Gson JSON, so a round trip must keep every
        // field.
        assertEquals(Gson().toJson(stored), Gson().toJson(read))

        stored.setFirstRun(false)
        manager.writeSettings(stored)
        // The second write replaces the first, so a fresh manager reads the cleared first-run
        // flag.
        assertFalse(SettingsManager(context, false).readSettings(com.teltazo.EggTimerPro.model.Settings::class.java)!!.isFirstRun(1))

        manager.writeSettings(Settings("heavy"))
        // Writing this class replaces the app's row, and its string weight can't be read back as
        // the app's Settings, so the read gives null.
        assertNull(manager.readSettings(com.teltazo.EggTimerPro.model.Settings::class.java))
    }

    @Test
    fun withBackupTheExternalCopyIsReadWhenTheDatabaseHasNone() {
        // The backup needs external storage mounted and both storage permissions granted.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val stored = com.teltazo.EggTimerPro.model.Settings()
        stored.doneness = Doneness.Runny
        SettingsManager(context, true).writeSettings(stored)

        context.deleteDatabase("settings.db")
        // With the database deleted, a manager without backup finds nothing, while one with backup
        // reads the external copy.
        assertNull(SettingsManager(context, false).readSettings(com.teltazo.EggTimerPro.model.Settings::class.java))
        assertEquals(Doneness.Runny, SettingsManager(context, true).readSettings(com.teltazo.EggTimerPro.model.Settings::class.java)!!.doneness)

        shadowOf(context).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Without read permission the external copy isn't read, and the result is null.
        assertNull(SettingsManager(context, true).readSettings(com.teltazo.EggTimerPro.model.Settings::class.java))
    }

    @Test
    fun helpersSetTextResolveResourceUrisAndTagLogsWithTheCaller() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val label = android.widget.TextView(activity).apply { id = R.id.labelTime }
        activity.setContentView(label)
        // setTextViewText returns true when the id is found in the layout and its text is set, and
        // false when the id isn't there.
        assertTrue(UiHelper.setTextViewText(activity, R.id.labelTime, "03:00"))
        assertEquals("03:00", label.text.toString())
        assertFalse(UiHelper.setTextViewText(activity, R.id.labelAltitude, "x"))

        assertEquals("android.resource://com.teltazo.EggTimerPro/raw/tick_modern",
                ResourceManager.getResourceUri(context, R.raw.tick_modern).toString())

        L.info("tagged")
        // L.info tags the message with the full name of the calling class.
        assertEquals("tagged", ShadowLog.getLogsForTag(SettingsManagerTest::class.java.name).last().msg)
    }
}
