// Stand-in for mobile-ffmpeg's util.AsyncSingleFFmpegExecuteTask (com.arthenica.mobileffmpeg): runs one
// command in the background and reports its end on the main thread.
package com.arthenica.mobileffmpeg.util;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.FFmpeg;

/**
 * Runs the command through FFmpeg in doInBackground; onPostExecute, on the main thread, passes the
 * return code and the command's output to the callback.
 */
public class AsyncSingleFFmpegExecuteTask extends AsyncTask<Void, Void, Integer> {
    private final String command;
    private final SingleExecuteCallback singleExecuteCallback;
    private String commandOutput;

    public AsyncSingleFFmpegExecuteTask(String command, SingleExecuteCallback singleExecuteCallback) {
        this.command = command;
        this.singleExecuteCallback = singleExecuteCallback;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        int returnCode = FFmpeg.execute(command);
        commandOutput = FFmpeg.getLastCommandOutput();
        return returnCode;
    }

    @Override
    protected void onPostExecute(Integer returnCode) {
        if (singleExecuteCallback != null) {
            singleExecuteCallback.apply(returnCode, commandOutput);
        }
    }
}
