package di

import java.awt.Toolkit

/** Plays the alarm sound. On desktop that is the system beep. */
class RingToneProvider {
    fun playRingTone() = Toolkit.getDefaultToolkit().beep()
}

fun CreateRingtoneProvider(): RingToneProvider = RingToneProvider()
