// Stand-in for mobile-ffmpeg's util.SingleExecuteCallback (com.arthenica.mobileffmpeg).
package com.arthenica.mobileffmpeg.util;

/**
 * Receives the end of one command run: its return code (0 on success) and its output.
 */
public interface SingleExecuteCallback {

    void apply(int returnCode, String commandOutput);
}
