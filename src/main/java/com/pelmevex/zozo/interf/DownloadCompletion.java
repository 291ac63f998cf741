package com.pelmevex.zozo.interf;

/**
 * Progress and result of WebMgr.download_fileWithBlock; called on the main thread.
 */
public interface DownloadCompletion {

    void onSuccess(String url, String localPath);

    void onFailed(String url, int error);

    void onProgress(long current, long total);
}
