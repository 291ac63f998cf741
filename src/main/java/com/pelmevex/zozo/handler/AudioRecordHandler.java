package com.pelmevex.zozo.handler;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelmevex.zozo.support.audio.SpeexEncoder;
import com.pelmevex.zozo.support.audio.SpeexWriteClient;

/**
 * Records one voice message: 16 kHz mono PCM from the microphone, handed frame by frame to a
 * SpeexEncoder that writes the .spx file. Runs on its own thread; the registered handler gets
 * 3 (peak volume, Integer), 4 (60 s reached), 7 (recording failed), and from the encoder 6 (file
 * finished, SpeexEncoderJob).
 */
public class AudioRecordHandler implements Runnable {

    public static final int SAMPLE_RATE = 16000;
    // 最长录音时间(秒)
    private static final float MAX_RECORD_SECONDS = 60.0f;
    // 音量上报间隔(毫秒)
    private static final long VOLUME_INTERVAL = 100;

    private static Handler audioHandler = null;

    private final Object mutex = new Object();
    private volatile boolean isRecording = false;
    private String fileName;
    private SpeexEncoder encoder;

    /**
     * Must be called on a thread with a Looper (the encoder binds a Handler there).
     */
    public AudioRecordHandler(String fileName) {
        this.fileName = fileName;
        this.encoder = new SpeexEncoder(fileName, SAMPLE_RATE, null);
    }

    public static void registerAudioHandler(Handler handler) {
        audioHandler = handler;
    }

    public static Handler getAudioHandler() {
        return audioHandler;
    }

    public void setRecording(boolean isRecording) {
        synchronized (mutex) {
            this.isRecording = isRecording;
        }
    }

    public boolean isRecording() {
        synchronized (mutex) {
            return isRecording;
        }
    }

    private static void sendToUI(int what, Object obj) {
        Handler h = audioHandler;
        if (h == null) {
            return;
        }
        Message msg = h.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        h.sendMessage(msg);
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        int minBuf = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minBuf, SpeexWriteClient.FRAME_SIZE * 2 * 10));
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            recorder.startRecording();
        } catch (Exception e) {
            Log.e("[ZOZO]", "AudioRecordHandler start failed: " + e);
            if (recorder != null) {
                recorder.release();
            }
            setRecording(false);
            encoder.setRecording(false, 0);
            sendToUI(7, null);
            return;
        }

        Thread encodeThread = new Thread(encoder);
        encoder.setRecording(true, 0);
        encodeThread.start();

        short[] frame = new short[SpeexWriteClient.FRAME_SIZE];
        long startTime = System.currentTimeMillis();
        long lastVolumeTime = startTime;
        int maxVolume = 0;
        boolean tooLongSent = false;
        boolean failed = false;

        while (isRecording()) {
            int read = recorder.read(frame, 0, frame.length);
            if (read < 0) {
                Log.e("[ZOZO]", "AudioRecordHandler read error " + read);
                failed = true;
                break;
            }
            if (read == 0) {
                continue;
            }
            encoder.putData(frame, read);
            for (int i = 0; i < read; i++) {
                int v = Math.abs((int) frame[i]);
                if (v > maxVolume) {
                    maxVolume = v;
                }
            }
            long now = System.currentTimeMillis();
            if (now - lastVolumeTime >= VOLUME_INTERVAL) {
                sendToUI(3, Integer.valueOf(maxVolume));
                maxVolume = 0;
                lastVolumeTime = now;
            }
            if (!tooLongSent && (now - startTime) / 1000.0f >= MAX_RECORD_SECONDS) {
                // The screen stops the recording when it gets this message.
                tooLongSent = true;
                sendToUI(4, null);
            }
        }

        float seconds = (System.currentTimeMillis() - startTime) / 1000.0f;
        try {
            recorder.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        recorder.release();
        setRecording(false);

        // The encoder drains, closes the file and then reports 6 with the path and the length.
        encoder.setRecording(false, seconds);
        if (failed) {
            sendToUI(7, null);
        }
        Log.d("[ZOZO]", "AudioRecordHandler finished " + fileName + " " + seconds + "s");
    }
}
