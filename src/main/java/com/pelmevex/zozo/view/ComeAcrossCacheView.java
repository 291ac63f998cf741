/*
 * Shows a picture for a numeric key and short name, taken from a local cache file or downloaded
 * into it, or else an avatar loaded straight from a web URL. setComeAcrossImage stores the key and
 * short name, and acts only while the view is attached. It then either displays the cached file,
 * or shows a placeholder and starts a download whose callback displays the file. The fields
 * globalkey, urlshort, webUrl and resMode remember the last request, so onAttachedToWindow can
 * replay it. onDetachedFromWindow cancels any pending ImageLoader display for this view.
 */
package com.pelmevex.zozo.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.DownloadCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;

import java.io.File;

public class ComeAcrossCacheView extends AppCompatImageView {
    private Context mContext;
    /**
     * A positive value makes onAttachedToWindow reload through setComeAcrossImage; setAvatarWebUrl
     * resets it to 0 so the web URL branch is taken instead.
     */
    protected long globalkey;
    protected boolean isAttachedOnWindow = false;
    protected String urlshort = null;
    protected boolean resMode = false;
    private String webUrl = null;


    public ComeAcrossCacheView(Context context) {
        super(context);
    }

    public ComeAcrossCacheView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ComeAcrossCacheView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context,attrs,defStyle);
    }

    /**
     * Reads the stored globalkey field, which the empty-name branch of setComeAcrossImage does not
     * update first.
     */
    public void setMyImageResource(){
        String file_url = "file://" + MsgMgr.instance(getContext()).getLocalAvatarPath(globalkey);
        ImageLoader.getInstance().displayImage(file_url, this, ImageLoadTool.optionsImage);
    }

    public void setComeAcrossImage(long globalkey,String urlshort){
        webUrl = null;
        if(urlshort==null||urlshort.length()==0){
            setMyImageResource();
            return;
        }
        resMode = false;
        this.globalkey = globalkey;
        this.urlshort = urlshort;
        // When detached, the key and name are only stored; onAttachedToWindow calls this method
        // again once the view is on screen.
        if(isAttachedOnWindow){
            final String localcomeacrosspath = MsgMgr.instance(getContext()).getLoaclComeAcrossPicPath(globalkey,urlshort);
            File file = new File(localcomeacrosspath);
            if(file.exists()&&file.isFile()){
                String file_url2 = "file://" + localcomeacrosspath;
                ImageLoader.getInstance().displayImage(file_url2, this, ImageLoadTool.optionsAvatarnodefault);
            }else{
                // show the default picture while the file is downloaded
                ImageLoader.getInstance().displayImage("drawable://2131230827", this, ImageLoadTool.optionsAvatar);
                String url = WebMgr.instance().composeAvatarPath(urlshort);
                // The request's key and name are captured so the callback can tell whether the
                // view still wants this file when the download ends.
                final long requestkey = globalkey;
                final String requestshort = urlshort;
                WebMgr.instance().download_fileWithBlock(url, localcomeacrosspath, new DownloadCompletion(){
                    @Override
                    public void onSuccess(String url, String localpath){
                        // The view may have been given another key or name while the download ran,
                        // for example when reused in a list; a stale result is dropped.
                        if(requestkey == ComeAcrossCacheView.this.globalkey
                                && requestshort.equals(ComeAcrossCacheView.this.urlshort)){
                            ComeAcrossCacheView.this.onDownloadSuccess(url, localpath);
                        }
                    }
                    @Override
                    public void onFailed(String url, int errorcode) {
                        // On failure the placeholder stays and only a log line is written.
                        Log.e("[ZOZO]", "onFailed url:"+url+";error:"+errorcode);
                    }
                    @Override
                    public void onProgress(long totalbytes, long currentbytes) {
                    }
                });
            }
        }
    }
    public void setAvatarWebUrl(String url){
        resMode = false;
        // Zeroing the key makes a later reattach take the webUrl branch, since that branch
        // requires globalkey not to be positive.
        globalkey = 0;
        webUrl = url;
        ImageLoader.getInstance().displayImage(url, this, ImageLoadTool.optionsAvatar);
    }

    private void onDownloadSuccess(String url, String localpath){
        String file_url2 = "file://" + localpath;
        ImageLoader.getInstance().displayImage(file_url2, this, ImageLoadTool.optionsAvatar);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedOnWindow = true;
        // The key branch is checked first, so a stored webUrl is used only when globalkey is 0 or
        // less.
        if(!resMode && globalkey > 0){
            setComeAcrossImage(this.globalkey,this.urlshort);
        }else if(!resMode && webUrl != null){
            ImageLoader.getInstance().displayImage(webUrl, this, ImageLoadTool.optionsAvatar);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedOnWindow = false;
        // Cancelling here stops a detached view from receiving a late ImageLoader result.
        ImageLoader.getInstance().cancelDisplayTask(this);
    }
}
