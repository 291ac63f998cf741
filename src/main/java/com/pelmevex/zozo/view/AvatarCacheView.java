/*
 * Image view that shows a user avatar, identified by a global key and a short URL, through
 * ImageLoader. A non-empty URL first shows a file cached on disk under the key; when no file is
 * there, it shows a built-in drawable and downloads the avatar to that path, replacing the image
 * when the download is done. Work only runs while the view is attached: setAvatar called before
 * attach just records the key and URL, and onAttachedToWindow replays it. resMode and globalkey
 * tell later callbacks whether a result is still wanted.
 */
package com.pelmevex.zozo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.DownloadCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;

import java.io.File;

public class AvatarCacheView  extends ImageView {
	private static String TAG = AvatarCacheView.class.getSimpleName();

    protected boolean isAttachedOnWindow = false;
    protected long globalkey;
    protected String urlshort = null;
    
    /**
     * True while a drawable resource is shown; it blocks download results and the replay on
     * attach.
     */
    protected boolean resMode = false;
    
    public AvatarCacheView(Context context) {
		super(context);
	}

    public AvatarCacheView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AvatarCacheView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Switches to resource mode, so a pending download or a later attach won't overwrite the
     * drawable.
     */
    public void setAvatarResource(int resGeneral){
    	
    		resMode = true;
    		String imageUri = "drawable://" + resGeneral; // from drawables (only images, non-9patch)
    		ImageLoader.getInstance().displayImage(imageUri, this,ImageLoadTool.optionsAvatar);
    		
    	
    }
    

    public void setAvatar(long globalkey, String urlshort){
       
    	// A null or empty URL falls back to the default avatar drawable and leaves the stored key
    	// and URL unchanged.
    	if (urlshort == null || urlshort.length() == 0){
    			
    			setAvatarResource(R.drawable.avatar);
    			
    	}else{ 
    		
    		resMode = false;
    		this.globalkey = globalkey;
    		this.urlshort = urlshort;
    		
            // When detached, nothing loads now; onAttachedToWindow calls back into this method
            // with the stored values.
            if (this.isAttachedOnWindow){
            	// 先使用本地文件
            	
            	
            	String lfile = MsgMgr.instance(this.getContext()).getLocalAvatarPath(globalkey);
            	File localfile_new = new File(lfile);
            	
            	if (localfile_new!= null && localfile_new.exists() && localfile_new.isFile()){
            		
            		
            		String imageUriNewlfile =  "file://" + lfile; 
            		Log.e(TAG,"个人设置的图像地址"+imageUriNewlfile);
            		ImageLoader.getInstance().displayImage(imageUriNewlfile, this,ImageLoadTool.optionsAvatarnodefault);
            		
            	 	
            	}else {
            		// 默认图像
            		String imageUri =  "drawable://2131230827"; 
            		ImageLoader.getInstance().displayImage(imageUri, this,ImageLoadTool.optionsAvatar);
            		
            		
            		
                String wdpath = WebMgr.instance().composeAvatarPath(urlshort);
                // Captured so the callback can tell whether the view was given another key during
                // the download; for example, if key 7 is requested and key 9 is set before it
                // finishes, the result for 7 is dropped.
                final long requestKey = globalkey;
                
                
                // 先用默认图像，后台下载，下载完毕再用
                WebMgr.instance().download_fileWithBlock(wdpath, lfile, new DownloadCompletion() {

					@Override
					public void onSuccess(String url, String newfile) {
						
						if (!resMode && requestKey == AvatarCacheView.this.globalkey){
							onDownloadSuccess(url, newfile);
						}
					}

					@Override
					public void onFailed(String url, int error) {
						
						Log.e("[ZOZO]", "onFailed url:"+ url + ";error:"+error);
					}

					@Override
					public void onProgress(long totalByteNum, long loadByteNum) {
					}
                });
            	}
                
            }
        }
    	
    }
    
    
    public  void setAvatarWebUrl(String imageUri){
    		
    		// Setting globalkey to 0 stops onAttachedToWindow from replaying setAvatar over this
    		// URL.
    		resMode = false;
    		globalkey = 0;
    	ImageLoader.getInstance().displayImage(imageUri, this,ImageLoadTool.optionsAvatar);
		
    }
    
    
    
    private void onDownloadSuccess(final String url, final String newfile){
    	
		// 重新设置图像
		String imageUriNewlfile =  "file://" + newfile;  
		ImageLoader.getInstance().displayImage(imageUriNewlfile, AvatarCacheView.this,ImageLoadTool.optionsAvatar);
    	
    }
    
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.isAttachedOnWindow = true;
        
        if ( !resMode && globalkey > 0){
            setAvatar(globalkey, urlshort);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.isAttachedOnWindow = false;
        
        // Stops any pending ImageLoader display into this view so a late load doesn't land after
        // detach.
        ImageLoader.getInstance().cancelDisplayTask(this);
    }

}
