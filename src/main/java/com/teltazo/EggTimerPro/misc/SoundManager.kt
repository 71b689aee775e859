/*
 * Loads a tick loop and an alarm sound for the configured sound profile and lets callers start,
 * stop and query them. Sounds are created only in init, so a profile change takes effect only in a
 * new instance. The alarm player is re-prepared after every stop so that a later play can start it
 * again.
 */
package com.teltazo.EggTimerPro.misc

import android.content.Context
import android.media.MediaPlayer

import com.teltazo.EggTimerPro.EggTimerApp
import com.teltazo.EggTimerPro.R
import com.teltazo.EggTimerPro.model.SoundProfile
import com.teltazo.common.sound.LoopPlayer

class SoundManager(private val context: Context) {
    lateinit var ringSound: MediaPlayer
    lateinit var tickSound: LoopPlayer

    init {
        prepareSounds()
    }

    private fun prepareSounds()
    {
        val settings = EggTimerApp.getSettings()
        when (settings.soundProfile) {
            SoundProfile.Modern -> {
                tickSound = LoopPlayer(context , R.raw.tick_modern)
                ringSound = MediaPlayer.create(context, R.raw.alarm_modern)
            }
            SoundProfile.Retro->
            {
                tickSound = LoopPlayer(context , R.raw.tick_retro)
                ringSound = MediaPlayer.create(context, R.raw.alarm_retro)
            }
        }
        // The alarm plays once per start instead of repeating.
        ringSound.isLooping = false
    }

    enum class Sounds {
        RING,
        TICK
    }


    fun isPlaying() : Boolean{
        // True while either the alarm or the tick loop is playing.
        if(ringSound.isPlaying || tickSound.isPlaying()){
            return true
        }
        return false
    }

    fun play(sound: Sounds)
    {
        if(sound == Sounds.TICK){
            tickSound.play()
        }
        if(sound == Sounds.RING){
            // Start is only issued when the alarm is idle.
            if(!ringSound.isPlaying) {
                ringSound.start()
            }
        }
    }

    fun stop(sound: Sounds)
    {
        if(sound == Sounds.RING){
            // A stopped player starts again only after prepare.
            ringSound.stop()
            ringSound.prepare()
        }
        if(sound == Sounds.TICK){
            tickSound.stop()
        }
    }

    fun stopAll()
    {
        tickSound.stop()
        ringSound.stop()
        // Same re-prepare as in stop, so the alarm can ring again.
        ringSound.prepare()
    }
}
