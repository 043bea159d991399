/*
 * Stand-in for the Nokia UI API's Sound class, a device API that no package registry serves.
 * It holds only the members this game calls and plays nothing. The game reads it only on a
 * phone without MMAPI; MicroEmulator has MMAPI, so there it is never used.
 */
package com.nokia.mid.sound;

public class Sound
{
    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type)
    {
    }

    /**
     * The game treats 0 as playing; a stand-in that plays nothing is always stopped.
     */
    public int getState()
    {
        return 1;
    }
}
