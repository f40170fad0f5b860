// Stand-in for mobile-ffmpeg's Config (com.arthenica.mobileffmpeg): return codes and the statistics
// callback of the FFmpeg runner.
package com.arthenica.mobileffmpeg;

/**
 * Holds the statistics callback that command runs report to, and the statistics of the current
 * run.
 */
public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;

    private static StatisticsCallback statisticsCallback;
    private static Statistics lastReceivedStatistics = new Statistics(0);

    private Config() {
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void resetStatistics() {
        lastReceivedStatistics = new Statistics(0);
    }

    /**
     * Called by a run, on the main thread: stores the statistics and hands them to the enabled
     * callback, if any.
     */
    static void statistics(Statistics statistics) {
        lastReceivedStatistics = statistics;
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            callback.apply(statistics);
        }
    }
}
