/*
 * Runs the egg timer as a started and bound Android service that counts elapsed seconds on a
 * worker thread and shows them in an ongoing notification. Clients bind through LocalBinder, call
 * startCounter, and may call stopCounter. startCounter also starts the service, so onStartCommand
 * can promote it to the foreground on Android O and later. On each tick, doWork waits for the next
 * whole second and stores it in the shared settings.eggs, updateNotification redraws the remaining
 * time, and createFinishToastMessage runs on the main thread to announce newly finished eggs. Once
 * every egg is done and the ring has ended, or about ten seconds have passed, the ITimerFinished
 * listeners are called on the main thread.
 */
package com.teltazo.EggTimerPro.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.widget.RemoteViews
import android.widget.Toast

import com.teltazo.EggTimerPro.EggTimerApp
import com.teltazo.EggTimerPro.R
import com.teltazo.EggTimerPro.activities.WaitForm
import com.teltazo.EggTimerPro.misc.SoundManager
import com.teltazo.EggTimerPro.misc.Utils
import com.teltazo.EggTimerPro.model.Settings
import com.teltazo.common.util.L

import java.util.ArrayList
import java.util.Date

class EggTimerService: Service() {
    /**
     * Returned to in-process clients from onBind; its getService hands back this service instance
     * itself.
     */
    private val binder = LocalBinder()

    /**
     * Written by startCounter, stopCounter and the worker's cleanup, and read by the worker loop
     * on another thread, hence volatile.
     */
    @Volatile var isRunning = false
        private set

    /**
     * Counts startCounter's runs, so a worker thread left from an earlier run leaves the tick sound
     * and isRunning to the current one.
     */
    @Volatile private var run = 0

    lateinit var soundManager: SoundManager
    /**
     * Set by the worker thread when a run begins; doWork measures elapsed seconds from it.
     */
    internal var timerStart: Date? = null

    lateinit var settings: Settings
    lateinit var contentView: RemoteViews

    /**
     * The same id names the channel in createNotificationChannel and is passed to the O+ builder
     * in createNotification.
     */
    private var channelId = "com.teltazo.EggTimerPro"

    lateinit var notificationManager: NotificationManager
    /**
     * Makes startCounter start this service at most once per instance; later runs reuse it.
     */
    private var started = false

    lateinit var notificationChannel: NotificationChannel

    lateinit var notificationBuilder: Notification.Builder

    /**
     * Built when the service object is created on the main thread, so runnables posted from worker
     * threads run there.
     */
    internal val handler = Handler()

    /**
     * One id for startForeground, notify and cancel, so each update replaces the foreground
     * notification and removeNotification clears it.
     */
    private val NOTIFICATION_ID = 5001
    /**
     * Iterated on the main thread once all eggs are done and the ring has ended.
     */
    internal val finishedListeners = ArrayList<ITimerFinished>()

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()

        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        settings = EggTimerApp.getSettings()
        soundManager = SoundManager(this)
    }

    fun addFinishedListener(finishedListener: ITimerFinished)
    {
        finishedListeners.add(finishedListener)
    }

    fun removeFinishedListener(finishedListener: ITimerFinished)
    {
        finishedListeners.remove(finishedListener)
    }

    inner class LocalBinder: Binder() {
        fun getService(): EggTimerService {
            return this@EggTimerService
        }
    }

    /**
     * Clears the timer notification when the app's task is removed.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        removeNotification()
    }

    // Notification channels and foreground services are required from Android O on.
    private fun isAndroidOOrGreater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    /**
     * Reached after startCounter's startService or startForegroundService. On O and later, the
     * notification is built first because startForeground needs notificationBuilder. START_STICKY
     * asks the system to restart the service if it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        L.info("Received start id " + startId + ": " + intent)

        if (isAndroidOOrGreater())
        {
            createNotification()

            startForeground(NOTIFICATION_ID, notificationBuilder.build())
        }
        return START_STICKY
    }

    /*
        Main method to start the counter service.
    */
    @Synchronized
    fun startCounter(): Boolean {
        // The first call starts the service, so it keeps running without a bound client. On O+ it
        // must then call startForeground, which onStartCommand does.
        if (!started) {
            val intent = Intent(this, EggTimerService::class.java)

            if (isAndroidOOrGreater()) {
                startForegroundService(intent)
            }
            else {
                startService(intent)
            }
            started = true
        }

        // A call while counting returns false and leaves the current run untouched.
        if (isRunning) {
            return false
        }

        if (settings.eggs.areDone()) {
            return false
        }

        isRunning = true
        // Captured so the worker thread can tell whether it still owns the timer.
        val thisRun = ++run
        settings.eggs.elapsedTime = 0
        // Taken once, so the loop's end point does not follow later changes to the eggs' total.
        val totalTime = settings.eggs.totalTime.toInt()

        createNotification()

        playTickSound()

        // One worker per run; each pass through the loop is one tick of about a second.
        Thread(Runnable {
            timerStart = Date()

            // Ends when elapsed time reaches the total, stopCounter clears isRunning or a new run
            // has begun.
            while (settings.eggs.elapsedTime < totalTime &&
                    isRunning && thisRun == run) {
                doWork()

                updateNotification()

                // Posted to the handler so the toast is shown from the main thread; on most ticks
                // no egg has newly finished and it does nothing.
                handler.post(Runnable {
                    this@EggTimerService.createFinishToastMessage()
                })
            }

            // Under the service's lock, so a new startCounter cannot overlap this loop's cleanup.
            synchronized(this@EggTimerService) {
                // If stopCounter ended the loop, run is unchanged and this cleanup still stops the
                // tick. If a later startCounter bumped run, the newer run keeps its tick and
                // isRunning.
                if (thisRun == run) {
                    soundManager.stop(SoundManager.Sounds.TICK)
                    isRunning = false
                }
            }
        }).start()

        return true
    }

    private fun playTickSound() {
        if (settings.isClockTick) {
            soundManager.play(SoundManager.Sounds.TICK)
        }
    }

    /**
     * Eggs already announced are marked by invalidate and skipped through isInvalid, so each
     * finished egg is toasted once.
     */
    internal fun createFinishToastMessage() {
        var message = ""

        for (egg in settings.eggs) {
            if (egg.isDone && !egg.isInvalid) {
                // Positions are one-based: with eggs 1 and 3 done, this builds "1, 3, ".
                message += (settings.eggs.indexOf(egg) + 1).toString() + ", "
                egg.invalidate()
            }
        }

        if (message.isNotEmpty()) {
            // Cuts the trailing comma and space, leaving "1, 3" in that example.
            val index = message.length - 2
            message = message.substring(0, index)

            // The % in the string resource is replaced by the egg list.
            message = getText(R.string.eggDone).toString().replace("%", message)
            Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()

            soundManager.play(SoundManager.Sounds.RING)

            // Only after the last egg finishes are the listeners told, once the ring ends.
            if (settings.eggs.areDone()) {
                notifyWhenSoundFinished()
            }
        }
    }

    /**
     * Polls every 100 ms for at most 100 polls, about ten seconds, so listeners are called even if
     * isPlaying stays true.
     */
    private fun notifyWhenSoundFinished() {
        Thread(Runnable {
            var count = 0

            while (soundManager.isPlaying() && count < 100) {
                count++

                try {
                    Thread.sleep(100)
                }
                catch (ex: Exception) {
                    L.error(ex.toString())
                }
            }

            handler.post({
                finishedListeners.forEach { finishedListener ->
                    finishedListener.soundFinished()
                }
            })
       }).start()
    }

    /**
     * Synchronized with startCounter. Clearing isRunning ends the worker loop at its next check,
     * and the worker's own cleanup then runs too.
     */
    @Synchronized
    fun stopCounter() {
        if (isRunning) {
            isRunning = false
            soundManager.stopAll()

            settings.eggs.clear()

            settings.eggs.elapsedTime = 0

            removeNotification()
        }
    }

    override fun onDestroy() {
        removeNotification()

        L.debug("Service destroyed")

        super.onDestroy()
    }

    /**
     * Blocks until the whole-second count since timerStart differs from the stored elapsedTime,
     * then stores the new count. The division is on Long values, so the seconds are truncated
     * before rounding: 2,700 ms gives 2.
     */
    internal fun doWork() {
        try {
            // lets sleep until the next second
            while (settings.eggs.elapsedTime ==
                Math.round(((Date().time - timerStart!!.time) / 1000).toFloat()).toLong()) {
                Thread.sleep(100)
            }
        }
        catch (ex: Exception) {
            L.debug(ex.toString())
        }

        // In debug builds the stored value is ten times the real seconds, so 2 s counts as 20.
        if (EggTimerApp.isDebug()) {
            settings.eggs.elapsedTime =
                (Math.round(((Date().time - timerStart!!.time) / 1000).toFloat()) * 10).toLong()
        } else {
            settings.eggs.elapsedTime =
                (Math.round(((Date().time - timerStart!!.time) / 1000).toFloat())).toLong()
        }
    }

    /**
     * Low importance, with lights and vibration off, keeps the per-second updates quiet.
     */
    private fun createNotificationChannel() {
        // Notification channels are only available in OREO and higher.
        // So, add a check on SDK version.
        if (isAndroidOOrGreater()) {
            notificationChannel = NotificationChannel(
                channelId,
                "Test notification", NotificationManager.IMPORTANCE_LOW
            )

            notificationChannel.enableLights(false)
            notificationChannel.enableVibration(false)

            notificationManager.createNotificationChannel(notificationChannel)
        }
    }


    /**
     * Rebuilt from scratch on each call: a fresh RemoteViews with the caption, and a builder whose
     * content intent opens WaitForm.
     */
    private fun createNotification() {
        contentView = RemoteViews(packageName, R.layout.notification)
        contentView.setTextViewText(R.id.caption, EggTimerApp.getApplicationName() + " - " + getText(R.string.info))

        val notificationIntent = Intent(this, WaitForm::class.java)
        // CLEAR_TOP with SINGLE_TOP brings an existing WaitForm to the front instead of stacking
        // another copy.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        notificationIntent.action = Intent.ACTION_MAIN

        if (isAndroidOOrGreater()) {
            createNotificationChannel()

            // Starting in Android O, the following builder is used. This requires a NotificationChannel, which
            // needs to be declared beforehand.
            val builder = Notification.Builder(applicationContext, channelId)

            notificationBuilder = builder
                .setCustomContentView(contentView)
                .setSmallIcon(R.drawable.notification_icon)
                .setOngoing(true)
                .setContentIntent(
                    PendingIntent.getActivity(
                        this, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
        } else {
            // Make sure notificationBuilder is instantiated for apps below SDK 26.
            notificationBuilder = Notification.Builder(applicationContext)
            notificationBuilder
                .setContent(contentView)
                .setOngoing(true)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(
                    PendingIntent.getActivity(
                        this, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
        }
    }

    /**
     * Does nothing once isRunning is false, so a tick finishing after stopCounter does not post
     * the notification again.
     */
    internal fun updateNotification() {
        if (isRunning) {
            val remainingTime = settings.eggs.remainingTime.toInt()
            val elapsedTime = settings.eggs.elapsedTime.toInt()
            val totalTime = settings.eggs.totalTime.toInt()

            var message = Utils.getTimeString(remainingTime.toLong()) + "\t " + getText(R.string.remainingTime) + "\n"

            if (settings.eggs.size > 1) {
                if (elapsedTime == totalTime) {
                    message = getText(R.string.allDone).toString()
                } else {
                    // Starts from a large sentinel and keeps the smallest cooking time among
                    // unfinished eggs. With eggs of 300 and 420 seconds at elapsed 100, nextTime
                    // is 300 and the line shows 200.
                    var nextTime = 1000000
                    for (egg in settings.eggs) {
                        if (!egg.isDone && nextTime > egg.cookingTime) {
                            nextTime = egg.cookingTime.toInt()
                        }
                    }

                    // When the next egg is also the last, its time equals the total and the line
                    // would repeat the remaining time, so it is left out.
                    if (totalTime != nextTime) {
                        message += Utils.getTimeString((nextTime - elapsedTime).toLong()) + "\t " + getText(R.string.nextEggReady)
                    }
                }
            }

            // Replaces contentView, so the text is written into the new view before posting.
            createNotification()
            contentView.setTextViewText(R.id.infoText, message)

            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build())
        }
    }

    private fun removeNotification() {
        notificationManager.cancel(NOTIFICATION_ID)
    }
}
