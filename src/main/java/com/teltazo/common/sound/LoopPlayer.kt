/*
 * Plays one sound resource in an endless loop through a SoundPool. The constructor starts loading
 * the sound. play() marks the player as starting and spawns a thread that waits for the load
 * callback before it starts the stream. stop() halts that stream. The state field and the loaded
 * flag are shared between the caller's thread and that worker thread.
 */
package com.teltazo.common.sound

import android.content.Context
import android.media.SoundPool
import com.teltazo.common.util.L

class LoopPlayer(context: Context, resourceId: Int) {

    private val soundPool: SoundPool
    private var soundId: Int = -1
    private var streamId: Int = 0
    private var state: LoopPlayerState = LoopPlayerState.Stopped
    /**
     * Set by the load-complete callback and polled by the worker thread in playThis, so the write
     * must be visible across threads.
     */
    @Volatile private var loaded = false
    private val volume = 15f

    init {
        soundPool = SoundPool.Builder().setMaxStreams(5).build()
        soundPool.setOnLoadCompleteListener(object : SoundPool.OnLoadCompleteListener {
            override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
                loaded = true
            }
        })
        soundId = soundPool.load(context, resourceId, 1)
    }

    fun isPlaying(): Boolean {
        return (this.state == LoopPlayerState.Playing)
    }

    fun play() {
        this.state = LoopPlayerState.StartPlaying
        playThis()
    }

    private fun playThis() {
        Thread(Runnable {
            while (!this.loaded) {
                try {
                    Thread.sleep(50) // wait for sound file to be loaded
                } catch (e: Exception) {
                    L.debug(e.toString())
                }
            }
            // Loop count -1 repeats until stopped; rate 1f is normal speed. A stop() during the
            // wait leaves the state other than StartPlaying, and nothing is played.
            synchronized(this) {
                if (this.state == LoopPlayerState.StartPlaying) {
                    this.streamId = this.soundPool.play(this.soundId, this.volume, this.volume, 200, -1, 1f)

                    this.state = LoopPlayerState.Playing
                }
            }
        }).start()
    }

    /**
     * Locks the same instance as the worker's synchronized block, so stopping cannot interleave
     * with starting the stream.
     */
    @Synchronized
    fun stop() {
        this.state = LoopPlayerState.Stopping
        this.soundPool.stop(this.streamId)
        this.state = LoopPlayerState.Stopped
    }

}
