package com.pelmevex.zozo.interf;

/**
 * State of WebMgr's room-file upload and download; WebMgr casts the calling Context to it.
 */
public interface UploadingListener {

    void dowloadClicked(boolean downloading);

    void dowloadCompleteClicked(boolean complete);

    void dowloadFailClicked(boolean failed);

    void dowloadPositionFailClicked(int fid);

    void onProgress(long current, long total);

    void canCelClicked(boolean cancelable);

    void comPleteClicked(boolean complete);

    void upSecClicked(boolean success);

    void upFailClicked(boolean failed);
}
