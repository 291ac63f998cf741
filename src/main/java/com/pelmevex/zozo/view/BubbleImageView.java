/*
 * Image view that draws a chat picture clipped to a speech-bubble nine-patch, from one of three
 * sources: a drawable resource (resource mode), a message's picture, or a fixed red-bag drawable.
 * Each source scales its bitmap to fit a box 30% of the screen width wide and 1.6 times that tall,
 * draws it, then masks it with the outgoing or incoming bubble shape chosen by message direction.
 * Message pictures load only while attached, from the bitmap cached on the model, a local file, or
 * a download. onAttachedToWindow replays whichever source was set last, using resMode, xmessage
 * and context to tell which.
 */
package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.DownloadCompletion;
import com.pelmevex.zozo.manager.BubbleNPMgr;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.XMessageModel;

import java.io.File;

public class BubbleImageView extends AppCompatImageView {
	
	private static String TAG = BubbleImageView.class.getSimpleName();

   
   
    
    protected boolean isAttachedOnWindow = false;
    /**
     * Message currently shown; download callbacks compare against it by identity to drop stale
     * results.
     */
    protected XMessageModel xmessage;
    
    /**
     * Bitmap loaded for imageresid, reused while it belongs to the same id and is not recycled.
     */
    protected Bitmap resPhoto;
    
    protected boolean resMode = false;
    protected int imageresid = 0;
    /**
     * Message direction used to pick the bubble shape in resource mode, where there is no
     * xmessage.
     */
    protected short resmsgdir = 0;
    /**
     * Set by setRedBagImageData and cleared by setImageData; kept so onAttachedToWindow can redraw
     * the red-bag image.
     */
    private Context context;

    public BubbleImageView(Context context) {
        super(context);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public void setCustImageResource(int resGeneral, short msgdir){
    	
    	// Set before rendering, because renderBubble reads resMode and resmsgdir to choose the
    	// bubble.
    	this.resMode = true;
    	// A different resource id drops the cached bitmap so it is reloaded below.
    	if (resGeneral != this.imageresid)
    		this.resPhoto = null;
    	this.imageresid = resGeneral;
        this.resmsgdir = msgdir;
        Log.d("[ZOZO]", "BubbleImageView res mode");
        

        if (resPhoto != null && !resPhoto.isRecycled() ){
	        this.renderBubble(resPhoto);
        }else{
        
        	this.resPhoto =  null;
        	String imageUri = "drawable://" + resGeneral; // from drawables (only images, non-9patch)
        	ImageLoader imageLoader = ImageLoader.getInstance();
	        // Loads synchronously through ImageLoader, then renders at once.
	        this.resPhoto  = imageLoader.loadImageSync(imageUri, ImageLoadTool.optionsMsgBubble);
	        this.renderBubble(this.resPhoto);
        } 

    }

   public void setRedBagImageData(XMessageModel msgmodel, Context context){
	   if (msgmodel==null){
		   return;
	   }
	   this.context = context;
	   this.resMode = false;
	   
	   this.xmessage = msgmodel;
	   // Unlike setImageData, this draws at once, attached or not, from a drawable decoded fresh
	   // on each call.
	   this.renderRedBagImageBubble( BitmapFactory.decodeResource(context.getResources(), R.drawable.pwd_redbag));
   }
    
   
    public void renderRedBagImageBubble(Bitmap bmp){
    	
    	Log.e(TAG,"走上传红包图片了");
        Bitmap scaleBitmap = null;
        Bitmap originBitmap = bmp;	
        int bitmapWidth = originBitmap.getWidth();
        int bitmapHeight = originBitmap.getHeight();        
        // Same sizing rules as renderBubble; see the worked numbers there.
        int imgDestWidth = (int)(ZozoApp.sWidthPix * (30.0/100.0));
        int imgDestHeight = (int)(imgDestWidth * 1.6);
        
        Rect dstRect = new Rect(0, 0, imgDestWidth,imgDestHeight);
        float scale1 = imgDestHeight / (float)bitmapHeight;	
        float scale2 = imgDestWidth /(float)bitmapWidth;
        
        
        // 当原始长宽小于宽，而长宽之比小于规定值，则用原始作气泡，如果大了，必须使用缩放比例小的缩放
        //当原图像比设定的放大倍数时，不放大
        if(scale1 >= 1 && scale2 >= 1){
        	dstRect.right = bitmapWidth;
        	dstRect.bottom = bitmapHeight;
        	//当原图像比一个参考值还要小，而且宽高都比它小，说明是和表情一样的图片，翻倍就去一下
        	if (bitmapWidth < (int)(ZozoApp.sWidthPix * 0.15) && bitmapHeight < (int)(ZozoApp.sWidthPix * 0.15)){
                dstRect.right = bitmapWidth * 2 ;	
                dstRect.bottom = bitmapHeight * 2 ;
        	}
        	
        }
        else if (scale2 <= scale1 ){
        	dstRect.bottom = (int)(bitmapHeight * scale2);	
        }
        else {
        	dstRect.right = (int)(bitmapWidth * scale1);	
        }
        
        
        
        int destWidth = dstRect.width();
        int destHeight =dstRect.height();
        

        scaleBitmap = Bitmap.createScaledBitmap(originBitmap, destWidth, destHeight, false);
        
        
        Bitmap bubbleBitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);	
        
        
        Canvas canvas = new Canvas(bubbleBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);  
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));  
  
        // 画缩放后的Bitmap，气泡多余的部分需要截取，不让拉伸
        canvas.drawBitmap(scaleBitmap, 0, 0, null);
        //使用dest,不用原图了
        Rect dst = new Rect(0,  0, destWidth, destHeight);  	
    	Log.e("[ZOZO","气泡 w="+ destWidth + "h =" +destHeight);
    	//从预制表里面获取微件
    	NinePatch ninePatch;
    	
    	// Unlike renderBubble, there is no resource-mode branch, so xmessage must be set;
    	// setRedBagImageData sets it first.
    	if(xmessage.getMsgdir() == DBConst.MD_FROMME){
    		ninePatch =BubbleNPMgr.instance().getFromNP(getContext());	
    	}else{
    		ninePatch =BubbleNPMgr.instance().getToNP(getContext());	
    	}
    	ninePatch.draw(canvas,  dst, paint);
        // 最终的矫正图像，
        paint.setXfermode(null);	
        
        setImageBitmap(bubbleBitmap);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
		setBackgroundResource(android.R.color.transparent);
        
    }
    
    
    public void setImageData(XMessageModel msgmodel){
        
    	if (msgmodel == null){
    			return;
    	}
    	
    	this.resMode = false;
    	// Clearing context takes the view out of red-bag mode, so a later attach reloads the
    	// picture instead.
    	this.context = null;
    	
    	this.xmessage = msgmodel;
    	
        // When detached, only the model is stored; onAttachedToWindow calls this again.
        if (this.isAttachedOnWindow){
        	
            // The decoded bitmap is cached on the model itself, so showing the same message again
            // skips the file and the network.
            if (this.xmessage.imgPhoto != null && !this.xmessage.imgPhoto.isRecycled()){
	            this.renderBubble(this.xmessage.imgPhoto);
            }
            else{
            	this.xmessage.imgPhoto = null;
	            // The local path is derived from the sender key and message id, and it is also
	            // where the download is written.
	            String wdpath = MsgMgr.instance(null).getLocalPicturePath(this.xmessage.getFromgk(),this.xmessage.getMessageid());            
	            
            	File local_file = new File(wdpath);
            	
            	if (local_file!= null && local_file.exists() && local_file.isFile()){
            		
            		String imageUriNewlfile =  "file://" + wdpath; 
            		
            		
            		
            	
            		ImageLoader imageLoader = ImageLoader.getInstance();
            		Bitmap bmp  = imageLoader.loadImageSync(imageUriNewlfile,ImageLoadTool.optionsMsgBubble); 
            		
         		
	           this.xmessage.imgPhoto = bmp;
	            this.renderBubble(xmessage.imgPhoto);
               	 }else {
	                String wdpath_download= WebMgr.instance().composeMsgPicPath(this.xmessage.url);
	                // Held so the callback can ignore a result if the view was given another
	                // message, or switched to a resource, in the meantime.
	                final XMessageModel requestModel = this.xmessage;
	            
        
	                WebMgr.instance().download_fileWithBlock(wdpath_download, wdpath, new DownloadCompletion() {
	
						@Override
						public void onSuccess(String url, String newfile) {
							
							if (requestModel == BubbleImageView.this.xmessage && !BubbleImageView.this.resMode){
								onDownloadSuccess(url, newfile);
							}
						}
	
						@Override
						public void onFailed(String url, int error) {
						}
	
						@Override
						public void onProgress(long totalByteNum, long loadedByteNum) {
							}
	                });
	            }

            }
        }
    }

    public void renderBubble(Bitmap srcImage) {
    	
    	// A null bitmap leaves the view unchanged.
    	if (srcImage == null){
    		return;
    	}
    	
        Bitmap scaleBitmap = null;
        Bitmap originBitmap = srcImage;	
        int bitmapWidth = originBitmap.getWidth();
        int bitmapHeight = originBitmap.getHeight();        
        // Target box is 30% of the screen width wide and 1.6 times that tall; with 1080 pixels,
        // that is 324 by 518 (518.4 truncated).
        int imgDestWidth = (int)(ZozoApp.sWidthPix * (30.0/100.0));	
        int imgDestHeight = (int)(imgDestWidth * 1.6);
        
        Rect dstRect = new Rect(0, 0, imgDestWidth,imgDestHeight);
        float scale1 = imgDestHeight / (float)bitmapHeight;	
        float scale2 = imgDestWidth /(float)bitmapWidth;
        
        
        // 当原始长宽小于宽，而长宽之比小于规定值，则用原始作气泡，如果大了，必须使用缩放比例小的缩放
        //当原图像比设定的放大倍数时，不放大
        if(scale1 >= 1 && scale2 >= 1){
        	dstRect.right = bitmapWidth;
        	dstRect.bottom = bitmapHeight;
        	//当原图像比一个参考值还要小，而且宽高都比它小，说明是和表情一样的图片，翻倍就去一下
        	if (bitmapWidth < (int)(ZozoApp.sWidthPix * 0.15) && bitmapHeight < (int)(ZozoApp.sWidthPix * 0.15)){
                dstRect.right = bitmapWidth * 2 ;	
                dstRect.bottom = bitmapHeight * 2 ;
        	}
        	
        }
        else if (scale2 <= scale1 ){
        	dstRect.bottom = (int)(bitmapHeight * scale2);	
        }
        else {
        	// Height-bound case: for 300x1036, scale1 is 0.5, so the image becomes 150x518.
        	dstRect.right = (int)(bitmapWidth * scale1);	
        }
        
        
        
        int destWidth = dstRect.width();
        int destHeight =dstRect.height();
        

        // Scaled without filtering, as the last argument is false.
        scaleBitmap = Bitmap.createScaledBitmap(originBitmap, destWidth, destHeight, false);
        
        
        Bitmap bubbleBitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);	
        
        
        Canvas canvas = new Canvas(bubbleBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);  
        // DST_IN keeps the already drawn picture only where the nine-patch drawn next is opaque,
        // clipping it to the bubble shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));  
  
        // 画缩放后的Bitmap，气泡多余的部分需要截取，不让拉伸
        canvas.drawBitmap(scaleBitmap, 0, 0, null);
        //使用dest,不用原图了
        Rect dst = new Rect(0,  0, destWidth, destHeight);  	
    	Log.d("[ZOZO","气泡 w="+ destWidth + "h =" +destHeight);
    	//从预制表里面获取微件
    	NinePatch ninePatch;
    	
    	// Resource mode has no message, so direction comes from resmsgdir; otherwise it comes from
    	// xmessage.
    	if(resMode){
    		if (resmsgdir == DBConst.MD_FROMME){
        		ninePatch =BubbleNPMgr.instance().getFromNP(getContext());	
        	}else{
        		ninePatch =BubbleNPMgr.instance().getToNP(getContext());	
        	}
    	}else{
    		if(xmessage.getMsgdir() == DBConst.MD_FROMME){
        		ninePatch =BubbleNPMgr.instance().getFromNP(getContext());	
        	}else{
        		ninePatch =BubbleNPMgr.instance().getToNP(getContext());	
        	}
    	}
    	
    	// The nine-patch is stretched over the whole bitmap, so the bubble always matches the
    	// image size.
    	ninePatch.draw(canvas,  dst, paint);
        // 最终的矫正图像，
        paint.setXfermode(null);	
        
        setImageBitmap(bubbleBitmap);
        // CENTER_CROP fills the view with the bubble bitmap, cropping whichever side overflows.
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        setBackgroundResource(android.R.color.transparent);
        
    }
    
    /**
     * Called only after the callback confirmed xmessage is still the requested model, so the
     * bitmap is cached on that model.
     */
    private void onDownloadSuccess(final String url, final String newfile){
 	   ImageLoader imageLoader = ImageLoader.getInstance();
 	   this.xmessage.imgPhoto  = imageLoader.loadImageSync("file://" + newfile,ImageLoadTool.optionsMsgBubble);
 	   this.renderBubble( this.xmessage.imgPhoto);
    }
    
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.isAttachedOnWindow = true;
        
        // Routing: outside resource mode, a message with no context means a normal picture;
        // resource mode with a positive id reloads that drawable; everything else goes to
        // setRedBagImageData, which returns at once when there is no message.
        if ( !resMode && this.xmessage != null && this.context == null){
        	Log.e(TAG,"红包的走图片的了BubbleImage");
        	this.setImageData(this.xmessage);
        }else if(resMode && imageresid > 0){
        	this.setCustImageResource(imageresid, resmsgdir);
        }
        else{
        	this.setRedBagImageData(xmessage, context);
        }
        
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.isAttachedOnWindow = false;
        
        // Cancels pending ImageLoader display work for this view.
        ImageLoader.getInstance().cancelDisplayTask(this);	// 暂时取消任务
    }
    
    
    
   
}
