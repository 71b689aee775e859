/*
 * Base activity for a waiting screen: it binds to EggTimerService while in the foreground, starts
 * its counter and registers itself as the finished listener. A background thread polls the service
 * every 100 ms and posts view refreshes to the main thread. onStart loads the settings and views
 * before onResume binds and refreshes them, and onPause releases the optional screen wake lock and
 * unbinds. Cancel, or Back once all eggs are done, stops the counter and the service and then
 * finishes the activity.
 */
package com.teltazo.EggTimerPro.activities

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import com.teltazo.EggTimerPro.EggTimerApp
import com.teltazo.EggTimerPro.R
import com.teltazo.EggTimerPro.arrayAdapter.EggListAdapter
import com.teltazo.EggTimerPro.misc.Utils
import com.teltazo.EggTimerPro.model.Settings
import com.teltazo.EggTimerPro.services.EggTimerService
import com.teltazo.EggTimerPro.services.ITimerFinished
import com.teltazo.common.util.L

abstract class WaitFormBase: Activity(), ITimerFinished {

    /**
     * Assigned in onStart, which runs before onResume and onPause, both of which read it.
     */
    lateinit var settings: Settings
    protected var service: EggTimerService? = null
    /**
     * Marks that a bind was requested, before the connection callback arrives; the update loop
     * also stops once it turns false.
     */
    private var bound = false
    private var progressBar: ProgressBar? = null
    private var elapsedView: TextView? = null
    private var remainingView: TextView? = null
    private var eggList: EggListAdapter? = null
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Created while the activity is constructed, so posted runnables run on the main thread, where
     * the views may be touched.
     */
    private val handler = Handler()


    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            className: ComponentName,
            binder: IBinder
        ) {
            // The cast expects an EggTimerService.LocalBinder; any other binder type throws
            // ClassCastException.
            service = (binder as EggTimerService.LocalBinder).getService()
            service!!.startCounter()

            service!!.addFinishedListener(this@WaitFormBase)
            // Starts polling on each connect; onPause clears service, so after a pause polling
            // resumes here rather than in onResume.
            startUpdateThread()
            L.debug("Connected to Egg Timer Service.")
        }

        override fun onServiceDisconnected(className: ComponentName) {

            // A null service ends the update loop at its next check.
            service = null
            L.debug("Egg Timer Service disconnected")
        }
    }

    // Back only leaves the screen once all eggs are done
    override fun onBackPressed() {
        if (settings.eggs.areDone()) {
            closeActivity()
        }
    }

    fun rateClicked(v: View) {
        // Opens AppRater with request code 3.
        startActivityForResult(Intent(this, AppRater::class.java), 3)
    }

    override fun onResume() {
        super.onResume()
        if (!bound) {
            bindService()
        }
        if (service != null) {
            startUpdateThread()
        }
        updateViews()
        getWakeLock()
    }

    private fun getWakeLock() {
        if (settings.isScreenOn) {

            val powerManager = getSystemService(POWER_SERVICE) as PowerManager
            wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK,
                "EggTimerPro:MyWakeLook"
            )
            // The lock times out after 600,000 ms (10 minutes) even if it is never released.
            wakeLock!!.acquire(10 * 60 * 1000L /*10 minutes*/)
        }
    }
    private fun releaseWakeLock() {
        // An exception from release, including a null wakeLock, is caught and logged.
        if (settings.isScreenOn) {
            try {
                wakeLock!!.release()
            } catch (e: Exception) {
                L.error("Error on releasing wake lock" + e)
                }
        }
    }

    override fun onPause() {
        releaseWakeLock()
        unbindService()
        super.onPause()
    }

    private fun bindService() {
        if (!bound) {
            // Set before binding so that repeated onResume calls do not bind a second time.
            bound = true
            bindService(
                Intent(
                    this@WaitFormBase,
                    EggTimerService::class.java
                ),
                serviceConnection,
                BIND_AUTO_CREATE
            )
            L.debug("service bound")
        }
    }

    private fun unbindService() {
        if (bound) {
            bound = false
            try {
                // A null service or a failed unbind is caught and logged; service is cleared in
                // any case.
                service!!.removeFinishedListener(this)
                unbindService(serviceConnection)
            } catch (e: Exception) {
                L.debug("unable to unbind Service: $e")
            }
            service = null
            L.debug("service unbound")
        }
    }

    // Refreshes the views every 100 ms while the service is counting
    private fun startUpdateThread() {
        val thread = Thread(object : Runnable {
            override fun run() {
                var finished = false
                // Exits when the activity is paused, the service disconnects, or isRunning is not
                // true.
                while (bound && service != null) {
                    finished = service?.isRunning != true
                    if (finished) {
                        break
                    }
                    try {
                        Thread.sleep(100)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        L.debug(e.message!!)
                    }

                    // Views are only updated through the handler, never from this worker thread.
                    handler.post(object : Runnable {
                        override fun run() {
                            updateViews()
                        }
                    })
                }
                // One last refresh so the screen shows the final elapsed and remaining values.
                handler.post(object : Runnable {
                    override fun run() {
                        updateViews()
                    }
                })
                // Runs timerFinished on this worker thread, not on the main thread.
                if (settings.eggs.areDone()) {
                    timerFinished()
                }
                L.debug("update thread finished")
            }
        })
        thread.start()
    }

    private fun updateViews() {
        val elapsedTime: Long = settings.eggs.elapsedTime
        val totalTime: Long = settings.eggs.totalTime
        eggList!!.notifyDataSetChanged()
        // Times are narrowed to Int, so the bar runs from 0 to totalTime.
        progressBar!!.setMax(totalTime.toInt())
        progressBar!!.setProgress(elapsedTime.toInt())
        elapsedView!!.text = Utils.getTimeString(elapsedTime)
        // For example, totalTime 300000 and elapsedTime 120000 give 180000 as the remaining value.
        remainingView!!.text = Utils.getTimeString(totalTime - elapsedTime)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wait_form)
    }

    override fun onStart() {
        super.onStart()
        settings = EggTimerApp.getSettings()
        progressBar = findViewById(R.id.progressBar)
        elapsedView = findViewById(R.id.elapsed)
        remainingView = findViewById(R.id.remaining)
        val listView = findViewById<ListView>(R.id.eggList)
        listView.choiceMode = ListView.CHOICE_MODE_NONE

        eggList = EggListAdapter(
            applicationContext,
            settings.eggs
        )
        listView.adapter = eggList
    }

    fun cancelClicked(v: View) {
        closeActivity()
    }

    private fun closeActivity() {
        // The counter and service are only stopped while connected; the activity finishes either
        // way.
        if (service != null) {
            service!!.stopCounter()
            unbindService()
            stopService(
                Intent(
                    this@WaitFormBase,
                    EggTimerService::class.java
                )
            )
        }
        // Cancel and Back both report RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Empty hook for subclasses, called when the update thread ends with all eggs done.
     */
    protected open fun timerFinished() {}
    override fun soundFinished() {}
}
