// Stand-in for mobile-ffmpeg's Statistics (com.arthenica.mobileffmpeg): progress of a running command.
package com.arthenica.mobileffmpeg;

/**
 * How far a command has got: the media time processed so far, in milliseconds.
 */
public class Statistics {
    private final int time;

    Statistics(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }
}
