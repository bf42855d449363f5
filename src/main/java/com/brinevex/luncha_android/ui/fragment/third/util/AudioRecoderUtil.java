/*
 * Records microphone audio into the one file given at construction, as AAC in an MPEG-4 container.
 * While recording, it polls the recorder's peak amplitude on the main thread and reports a level
 * to the listener. startRecord and stopRecord share the single mediaRecorder field. release tears
 * down both the recorder and the polling loop, and startRecord calls it first, so a new start
 * discards any recording in progress.
 */
package com.brinevex.luncha_android.ui.fragment.third.util;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 用MediaRecorder把麦克风录音写入给定文件；录音时每100毫秒回调一次音量（分贝）
 */
public class AudioRecoderUtil {

    private static final String TAG = "AudioRecoderUtil";
    private static final long UPDATE_INTERVAL = 100;

    private final File file;
    private MediaRecorder mediaRecorder;
    private OnAudioStatusUpdateListener audioStatusUpdateListener;
    /**
     * The handler is bound to the main looper, so onUpdate runs on the main thread whichever
     * thread starts recording.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable updateVolume = new Runnable() {
        @Override
        public void run() {
            if (mediaRecorder == null) {
                return;
            }
            // getMaxAmplitude returns the peak since its last call, so each value covers the last
            // interval.
            int amplitude = mediaRecorder.getMaxAmplitude();
            // The level is 20 × log10 of the peak: 1000 gives 60 dB and 32767 gives about 90.3.
            // Peaks of 0 and 1 give 0, which avoids log10(0).
            double db = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
            if (audioStatusUpdateListener != null) {
                audioStatusUpdateListener.onUpdate(db);
            }
            // The runnable re-posts itself until release removes it; the null check above stops it
            // if it runs after the recorder is gone.
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public interface OnAudioStatusUpdateListener {
        /**
         * @param db 当前音量
         */
        void onUpdate(double db);
    }

    public AudioRecoderUtil(File file) {
        this.file = file;
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener) {
        this.audioStatusUpdateListener = audioStatusUpdateListener;
    }

    /**
     * 开始录音，重新录制会覆盖文件中上一次的录音
     */
    public void startRecord() {
        // Stops any earlier recording and its polling first.
        release();
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start. Other orders throw IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            handler.post(updateVolume);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRecord failed: " + e.getMessage());
            // After a failure mediaRecorder is null, so stopRecord does nothing and no polling
            // runs.
            release();
        }
    }

    /**
     * 停止录音并保存文件；录音过短无法保存时删除文件
     */
    public void stopRecord() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            // stop throws a RuntimeException when no valid audio was captured, for example when it
            // is called right after start.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopRecord failed: " + e.getMessage());
            file.delete();
        }
        release();
    }

    private void release() {
        handler.removeCallbacks(updateVolume);
        if (mediaRecorder != null) {
            // reset returns the recorder to its idle state before release frees it.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
