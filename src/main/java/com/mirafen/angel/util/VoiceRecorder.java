/*
 * Records microphone audio to a new AMR file and reports how long it lasted. startRecord replaces
 * any earlier recorder, starts capture and a background loop that samples the input level while
 * the volatile recording flag is set; stopRecord clears the flag, stops and releases the recorder,
 * and sets duration from the written file.
 */
package com.mirafen.angel.util;

import android.media.MediaRecorder;
import android.os.Message;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class VoiceRecorder {
    private boolean paused = false;
    /**
     * 是否正在录音 (volatile: the polling thread must see stopRecord clear it)
     */
    private volatile boolean recording;
    private long startTime;
    private MediaRecorder recorder;
    private File file;
    private String filePath;
    /**
     * Result of the last stopRecord: seconds recorded, 0 if nothing was recording, -1 for an
     * empty file.
     */
    private int duration;

    public void deleteFile() {
        if (null != file && file.exists() && !file.isDirectory()) {
            file.delete();
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public int getDuration() {
        return duration;
    }

    public void startRecord() {
        file = null;

        try {
            // Releases a recorder left by a start that was never stopped before building a new
            // one.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(8000);
            recorder.setAudioEncodingBitRate(8000);
            String path = VoiceFileHelper.createVoiceFilePath();
            file = new File(path);
            filePath = file.getAbsolutePath();
            recorder.setOutputFile(filePath);
            recorder.prepare();
            // If prepare throws, this line is skipped and the flag keeps its previous value, but
            // the sampling thread is still started.
            recording = true;
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception, such as the recorder being set to null by stopRecord, ends the
                // thread without a report.
                try {
                    while (recording) {
                        if (!paused) {
                            Message msg = new Message();
                            // getMaxAmplitude returns 0 to 32767, so dividing by 3000 gives a
                            // level of 0 to 10; for example 15000 gives 5.
                            msg.what = recorder.getMaxAmplitude() / 3000;
                            SystemClock.sleep(100);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
        startTime = new Date().getTime();

    }

    /**
     * Releases the native recorder if stopRecord was never called.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (recorder != null) {
            recorder.release();
        }
    }

    public int stopRecord() {
        int time = 0;
        if (recorder != null) {
            // Cleared before stop so the sampling loop ends rather than polling a recorder about
            // to be released.
            recording = false;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Stopped before any audio was written, or never started: the file holds no
                // recording, and the recorder is still released below.
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
            // -1 stays the result when the output file is missing.
            time = -1;
            if (file!=null&& file.exists() && file.isFile()) {
                if (file.length() == 0) {
                    file.delete();
                    duration = -1;
                    return -1;
                }
                time = VoiceDurationUtil.getDuration(filePath);
            }
        }
        duration = time;
        return time;
    }
}
