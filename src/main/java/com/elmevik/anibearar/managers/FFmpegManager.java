/*
 * Builds mobile-ffmpeg argument strings for two jobs, putting a separate audio file under a video
 * and remuxing an HLS stream to MP4, and runs any such string on a background executor with the
 * caller's callback.
 */
package com.elmevik.anibearar.managers;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.util.AsyncSingleFFmpegExecuteTask;
import com.arthenica.mobileffmpeg.util.SingleExecuteCallback;

public class FFmpegManager {
    
    private static final String TAG = "FFmpegManager";
    
    public static String generateBGMtoMixScript(String videoPath, String audioPath, String outPath){
        StringBuilder sb = new StringBuilder();
        // Streams are copied without re-encoding: input 0 supplies its first video stream, input 1
        // its first audio stream, and -shortest cuts the output at the shorter of the two.
        sb.append("-i \"").append(videoPath).append("\" ")
          .append("-i '").append(audioPath).append("' ")
          .append("-c:v copy ")
          .append("-c:a copy ")
          .append("-map 0:v:0 ")
          .append("-map 1:a:0 ")
          .append("-shortest ")
          .append("'").append(outPath);

        return sb.toString();
    }
    
    //hls 영상 -> mp4 변환하는 코드
    public static String generateHLStoMP4Script(String inVideoPath, String outPath) {
        StringBuilder sb = new StringBuilder();
        sb.append("-i \"").append(inVideoPath).append("\" ")
          .append("-c copy ")
          .append("-bsf:a aac_adtstoasc ")
          .append("\"").append(outPath);

        return sb.toString();
    }

    public static void executeAsync(SingleExecuteCallback cb, String script){
        AsyncSingleFFmpegExecuteTask task = new AsyncSingleFFmpegExecuteTask(script, cb);
        // The shared thread pool lets several scripts run at once instead of queuing on the serial
        // default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
