/*
 * Encodes queued 16-bit PCM chunks with Speex on a background thread and writes each encoded
 * packet to a file. The constructor prepares the codec and opens the output file. Callers feed
 * chunks through putData and control the loop with setRecording; both share the mutex with run.
 * When run ends, it stops the file writer and closes the codec. It then sends a message with the
 * file path and recording time to the AudioRecordHandler handler and posts onSpeexEncoderFinished
 * to the thread that built the encoder.
 */
package com.pelmevex.zozo.support.audio;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.aip.asrwakeup3.core.recog.listener.AsrAudioData;
import com.pelmevex.zozo.handler.AudioRecordHandler;
import com.pelmevex.zozospx.Speex;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * speex 编码，写入文件
 */

public class SpeexEncoder implements Runnable {
    /**
     * This is both the sample capacity of each queued chunk and the byte size of the encode output
     * buffer; a putData size above it makes System.arraycopy throw.
     */
    public static int encoder_packagesize = 1024;
    /**
     * Guards the chunk queue and keeps the recording flag and recording time updated as one pair.
     */
    private Object mutex = new Object();
    private volatile boolean isRecording;
    private Speex speex = new Speex();
    private String fileName;
    private float recordTime = 0;
    /**
     * Reused for every chunk, so each packet is written out before the next encode overwrites it.
     */
    private byte[] processedData = new byte[encoder_packagesize];
    private SpeexWriteClient fileWriter = new SpeexWriteClient();
    private AsrAudioData asrListener;
    private Handler hHandler;

    public SpeexEncoder(String filePath, int sampleRate, AsrAudioData asrListener) {
        speex.init();
        list = Collections.synchronizedList(new LinkedList<ReadData>());
        this.fileName = filePath;
        this.asrListener = asrListener;
        fileWriter.setSampleRate(sampleRate);
        fileWriter.start(filePath);

        // Binds to the Looper of the constructing thread, so the finish callback runs there;
        // building the encoder on a thread without a Looper throws.
        hHandler = new Handler();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        // The loop exits once setRecording(false, …) is seen and the queue is empty, so entries
        // still queued at that moment are encoded first.
        while (isRecording() || list.size() > 0) {
            // With nothing queued, the loop polls every 20 ms instead of blocking.
            if (list.size() == 0) {
                Log.d("[ZOZO]", "SpeexEncoder no data need to do encode");
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            int size;
            synchronized (mutex) {
                size = list.size();
            }
            // The size is re-read after each removal, so chunks added during the drain are encoded
            // in the same pass.
            while (size > 0) {
                ReadData rdata;
                synchronized (mutex) {
                    rdata = list.remove(0);
                    size = list.size();
                }
                short[] data = new short[rdata.size];
                // Encodes rdata.size samples into processedData; len is the packet length in
                // bytes, and a non-positive len writes nothing.
                int len = speex.encode(rdata.ready, 0, processedData, rdata.size);
                if (len > 0) {
                    fileWriter.writeTag(processedData, len);
                }
            }
        }
        // 线程退出
        Log.d("[ZOZO]", "SpeexEncoder encode thread exit");
        // The file is finished and the codec released before either notification, so receivers get
        // a complete file.
        fileWriter.stop();
        speex.close();

        if (AudioRecordHandler.getAudioHandler() != null) {
            SpeexEncoderJob job = new SpeexEncoderJob();
            job.audiopath = new String(fileName);
            job.audiolen = recordTime;
            Message msg = AudioRecordHandler.getAudioHandler().obtainMessage();
            // Receivers of this handler tell the finished-encoding message apart by what 6.
            msg.what = 6;
            msg.obj = job;
            AudioRecordHandler.getAudioHandler().sendMessage(msg);
        }

        if (asrListener != null) {
            final String ffname = fileName;
            // recordTime is the value from the last setRecording call, normally the one that
            // stopped recording.
            final float frtime = recordTime;
            hHandler.post(new Runnable() {
                @Override
                public void run() {
                    asrListener.onSpeexEncoderFinished(ffname, frtime);
                }
            });
        }
    }

    public class SpeexEncoderJob {
        public String audiopath;
        public float audiolen;
    }

    class ReadData {
        private short[] ready = new short[encoder_packagesize];
        private int size;
    }

    List<ReadData> list = null;

    /**
     * The samples are copied, so the caller may reuse its buffer right after this returns.
     */
    public void putData(short[] buffer, int size) {
        ReadData t = new ReadData();
        t.size = size;
        System.arraycopy(buffer, 0, t.ready, 0, size);

        synchronized (mutex) {
            list.add(t);
        }
    }

    /**
     * setRecording(true, …) must come before the thread starts; otherwise run sees no recording
     * and an empty queue and exits at once.
     */
    public void setRecording(boolean isRecording, float recordTime) {
        synchronized (mutex) {
            this.isRecording = isRecording;
            this.recordTime = recordTime;
        }
    }

    public boolean isRecording() {
        synchronized (mutex) {
            return isRecording;
        }
    }
}
