/*
 * States LoopPlayer moves through while starting and stopping its loop.
 */
package com.teltazo.common.sound

enum class LoopPlayerState {
    StartPlaying,
    Playing,
    Stopping,
    Stopped
}
