// Stand-in for com.baidu.aip.asrwakeup3.core.recog.listener.IRecogListener (Baidu speech demo
// core, not served): what MyRecognizer tells its listener.
package com.baidu.aip.asrwakeup3.core.recog.listener;

public interface IRecogListener {
    /** Recognition has started. */
    void onAsrReady();

    /** Recorded audio, 16 kHz mono 16-bit PCM: length bytes of data from offset (recording thread). */
    void onAsrAudio(byte[] data, int offset, int length);

    /** Input volume of the last block read (recording thread). */
    void onAsrVolume(int volumePercent, int volume);

    /** Recognition ended without a result. */
    void onAsrFinishError(int errorCode, String errorMessage);

    /** Recognition was cancelled or released. */
    void onAsrExit();
}
