// Stand-in for mobile-ffmpeg's StatisticsCallback (com.arthenica.mobileffmpeg).
package com.arthenica.mobileffmpeg;

/**
 * Receives the statistics of running commands.
 */
public interface StatisticsCallback {

    void apply(Statistics statistics);
}
