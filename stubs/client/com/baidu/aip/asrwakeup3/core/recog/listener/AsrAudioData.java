// Stand-in for com.baidu.aip.asrwakeup3.core.recog.listener.AsrAudioData (Baidu speech demo
// core, not served): receives the recogniser's audio and volume, and the Speex encoder's end.
package com.baidu.aip.asrwakeup3.core.recog.listener;

public interface AsrAudioData {
    /** 16-bit mono PCM: length bytes of data from offset. */
    void onAsrAudio(byte[] data, int offset, int length);

    void onAsrVolume(int volumePercent, int volume);

    /** The encoded file is complete; duration in seconds. */
    void onSpeexEncoderFinished(String outputFile, float duration);
}
