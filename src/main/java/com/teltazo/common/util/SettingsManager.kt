/*
 * Stores settings objects as JSON text in a single SQLite key-value table, keyed by the object's
 * simple class name, and can mirror each write to a file on external storage. writeSettings
 * serializes with Gson and upserts the row. When backupToSD is set, it also writes the same JSON
 * into a file under a folder named after the class's package. readSettings looks in the database
 * first and falls back to that file only if the lookup gives null and backup is enabled. It
 * returns null when neither source yields data or Gson cannot parse it. Both storage paths check
 * runtime permission and mount state before touching the file system.
 */
package com.teltazo.common.util

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Environment
import android.support.v4.app.ActivityCompat
import com.google.gson.Gson
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class SettingsManager (private val context: Context, private val backupToSD: Boolean) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_ENTRIES)
    }

    /**
     * Any version change drops the table and recreates it empty, so stored settings are lost.
     * readSettings can then recover them only from the external-storage file, and only if backup
     * is enabled.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    companion object {
        private const val DATABASE_VERSION = 2
        private const val DATABASE_NAME = "settings.db"
        private const val TABLE = "SETTINGS"
        private const val KEY_COLUMN = "ENTRY_KEY"
        private const val VALUE_COLUMN = "ENTRY_VALUE"
        /**
         * ENTRY_KEY is the primary key, so each class name has at most one row.
         */
        private const val SQL_CREATE_ENTRIES =
                "CREATE TABLE $TABLE($KEY_COLUMN TEXT PRIMARY KEY, $VALUE_COLUMN TEXT)"

        /**
         * The file name matches the database key, so AppSettings gives AppSettings.ser. getPath
         * picks the folder from the package.
         */
        private fun getFileName(clazz: Class<*>): String {
            // set settings object class name as file name
            return (clazz.simpleName + ".ser")
        }
    }

    /**
     * Requires both the granted WRITE_EXTERNAL_STORAGE permission and a fully mounted medium. Each
     * failing check is logged and returns false.
     */
    private fun isExternalStorageWritable(): Boolean {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            L.warning("No right granted to write external storage.")
            return false
        }

        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            true
        } else {
            L.warning("External storage is not available or not writable.")
            false
        }
    }

    private fun isExternalStorageReadable(): Boolean {
        val state: String

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ) {
            L.warning("No right granted to read external storage.")
            return false
        }

        state = Environment.getExternalStorageState()

        // Unlike the write check, this one also accepts a read-only mount.
        return if (Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state) {
            true
        } else {
            L.warning("SD not readable or not available.")
            false
        }
    }

    private fun readFromDb(key: String): String? {
        val db = this.readableDatabase

        val cursor: Cursor?

        cursor = db.query(
                TABLE,
                arrayOf(VALUE_COLUMN),
                "$KEY_COLUMN= ?",
                arrayOf(key),
                null, null, null, null
        )

        if (cursor != null) {
            return try {
                // On an empty result moveToFirst returns false and getString(0) throws. A missing
                // key therefore ends in the catch, which closes the cursor and returns null.
                cursor.moveToFirst()
                val v = cursor.getString(0)
                cursor.close()
                v
            } catch (e: Exception) {
                cursor.close()
                L.error(e.toString())
                null
            }
        } else {
            return null
        }
    }


    /**
     * Upserts by reading first. No existing value means insert; otherwise the row with that key is
     * updated.
     */
    private fun writeToDb(key: String, value: String): Boolean {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(KEY_COLUMN, key)
        values.put(VALUE_COLUMN, value)

        val readResult = readFromDb(key)

        // Insert a new entry or update the existing one
        val result = if (readResult == null) {
            db.insert(TABLE, null, values)
        } else {
            db.update(TABLE, values, KEY_COLUMN + "=?", arrayOf(key)).toLong()
        }

        // insert returns the new row id, or -1 on failure, and update returns the number of
        // changed rows. Any positive number therefore means the write took effect.
        return result > 0

    }

    fun writeSettings(settings: Any) {
        L.debug("Backup data to DB")
        val gson = Gson()
        val jsonSettings = gson.toJson(settings)

        L.debug("settings as json: $jsonSettings")

        // The key is the runtime class's simple name, so readSettings must be given that same
        // class to find the row.
        writeToDb(settings.javaClass.simpleName, jsonSettings)

        if (this.backupToSD) {
            // Write settings to SD as backup
            this.backupToSD(settings)
        }
    }

    fun <T> readSettings(clazz: Class<T>): T? {
        // Reads settings from DB
        // If not found on device (removed from device) try archived object
        // on SD. If not found on SD too, null is returned

        var settings: T?
        L.debug("Read data from DB")

        var jsonSettings = readFromDb(clazz.simpleName)

        // The file is tried only when the database lookup gives null. A found row that Gson cannot
        // parse does not fall back to the file.
        if (jsonSettings == null && this.backupToSD) {
            L.debug("No data found in DB. Try reading from SD.")
            jsonSettings = readFromSD(clazz)
        }

        if (jsonSettings != null) {
            val gson = Gson()

            try {
                // Gson parse errors are caught and reported as null, the same result as finding
                // nothing.
                settings = gson.fromJson(jsonSettings, clazz)
            } catch (e: Exception) {
                L.error("Unable to deserialize found data")
                settings = null
            }

        } else {
            settings = null
        }

        return settings
    }

    /**
     * Returns false if the permission or mount checks fail, the folder cannot be made, or writing
     * throws. The JSON is written with writeUTF, so readFromSD must read it back with readUTF.
     */
    private fun backupToSD(settings: Any): Boolean {
        var success = false
        if (isExternalStorageWritable()) {
            L.debug("Backup data to SD.")
            val root = File(this.getPath(settings.javaClass))

            var exists = true
            if (!root.exists()) {
                exists = root.mkdirs()
            }
            // mkdirs creates any missing parent folders. If it fails, the method returns before
            // any file is opened.
            if (!exists) return false   // break method if output directory could not be created

            val toSave = File(root, getFileName(settings.javaClass))

            try {
                  val fos = FileOutputStream(toSave)
                val oos = ObjectOutputStream(BufferedOutputStream(fos))
                val gson = Gson()

                 // use closes the stream chain, which flushes the buffer to the file. writeUTF
                 // throws UTFDataFormatException, an IOException caught below, when the encoded
                 // JSON exceeds 65535 bytes.
                 oos.use { oos.writeUTF(gson.toJson(settings)) }
                 success = true
            } catch (e: FileNotFoundException) {
                 e.printStackTrace()
                 L.error("******* File not found. Did you" +
                 " add a WRITE_EXTERNAL_STORAGE permission to the manifest?")
                 success = false
            } catch (e: IOException) {
                 e.printStackTrace()
                 L.error("unable to write file" + e)
                 success = false
            }

        }
        return success
    }

    private fun getPath(settings: Class<*>) : String {
        // The external storage root plus the class's package name, so a class in com.example.app
        // is saved under root/com.example.app.
        return Environment.getExternalStorageDirectory().absolutePath + "/" + settings.`package`.name
    }


    /**
     * Returns the backed-up JSON string, or null if storage is unreadable, the file is absent, or
     * reading throws.
     */
    private fun readFromSD(clazz: Class<*>): String? {
        var settings: String? = null

        if (isExternalStorageReadable()) {
            L.debug("Read data from SD.")
            try {
                val root = File(getPath(clazz))
                val savedFile = File(root, getFileName(clazz))
                if (savedFile.exists()) {
                     val fis = FileInputStream(savedFile)
                    fis.use {
                        // ObjectInputStream reads a stream header in its constructor. A file not
                        // written through ObjectOutputStream therefore fails here with an
                        // IOException, caught below.
                        val ois = ObjectInputStream(BufferedInputStream(fis))
                        settings = ois.readUTF()
                    }
                     L.debug("Found backup on SD.")
                } else {
                    L.warning("No backup found on SD.")
                }

            } catch (e: IOException) {
                 e.printStackTrace()
                 L.error("could not find file" + e)
                settings = null
            }
        }
        return settings
    }



}
