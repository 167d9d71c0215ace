package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia tone player, which no registry serves: it takes the clip and
 * its type, and nothing is heard.
 */
public class Sound {
    public Sound(byte[] data, int type) {
    }

    public void play(int loops) {
    }

    public void stop() {
    }
}
