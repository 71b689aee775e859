package com.teltazo.EggTimerPro.services

/*
    This interface is used by the EggTimerService to fire an event when the sound has played completely.
*/
interface ITimerFinished {
    /**
     * Called on the service handler's thread after all eggs are done and the ring has stopped.
     */
    fun soundFinished()
}
