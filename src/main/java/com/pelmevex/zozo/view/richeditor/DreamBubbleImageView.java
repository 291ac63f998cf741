/*
 * Shows a picture clipped to a chat-bubble shape, taken either from a drawable resource or from a
 * Dream message's photo. For a message it reuses the bitmap cached on the message, else loads the
 * local file, else downloads to that path and renders on completion. Message loading waits until
 * the view is attached, and onAttachedToWindow replays whichever mode was last set. renderBubble
 * scales the bitmap into a screen-width-based box and masks it with a bubble chosen by message
 * direction.
 */
package com.pelmevex.zozo.view.richeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.DownloadCompletion;
import com.pelmevex.zozo.manager.BubbleNPMgr;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Dream;

import java.io.File;

public class DreamBubbleImageView extends ImageView {
	/**
	 * Gates message loading and is set and cleared by the attach and detach callbacks.
	 */
	protected boolean isAttachedOnWindow = false;
	protected Dream xmessage;
	/**
	 * Set by setCustImageResource and cleared by setImageData; it picks what onAttachedToWindow
	 * reloads and how renderBubble picks the bubble direction.
	 */
	protected boolean resMode;
	protected int imageresid;
	protected short resmsgdir;
	protected Bitmap resPhoto;

	public DreamBubbleImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		resMode = false;
		imageresid = 0;
		resmsgdir = 0;
	}

	public void setCustImageResource(int res, short dir) {
		resMode = true;
		// A different resource drops the cached bitmap so it is loaded again below.
		if (res != imageresid)
			resPhoto = null;
		imageresid = res;
		resmsgdir = dir;
		Log.d("[ZOZO]", "BubbleImageView res mode");
		if (resPhoto != null && !resPhoto.isRecycled()) {
			renderBubble(resPhoto);
		} else {
			// Unlike message mode, this path loads and renders at once, even while detached.
			resPhoto = null;
			String imageUri = "drawable://" + res;
			resPhoto = ImageLoader.getInstance().loadImageSync(imageUri,
					ImageLoadTool.optionsMsgBubble);
			renderBubble(resPhoto);
		}
	}

	public void setImageData(Dream msg) {
		if (msg == null)
			return;
		resMode = false;
		setImageData_internal(msg);
	}

	public DreamBubbleImageView(Context context) {
		super(context);
	}

	public DreamBubbleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void setImageData_internal(Dream msg) {
		xmessage = msg;
		// While detached, only the message is remembered; onAttachedToWindow calls back here.
		if (!isAttachedOnWindow) {
			return;
		}
		if (xmessage.imgPhoto != null && !xmessage.imgPhoto.isRecycled()) {
			renderBubble(xmessage.imgPhoto);
		} else {
			xmessage.imgPhoto = null;

			// The same path is the download target, so a later call finds the file and skips
			// downloading.
			String localpath = MsgMgr.instance(null).getLocalPicturePath(
					msg.fromgk, msg.cid);
			File f = new File(localpath);

			if (f.exists() && f.isFile()) {
				String imageUri = "file://" + localpath;
				Bitmap bm = ImageLoader.getInstance().loadImageSync(imageUri,
						ImageLoadTool.optionsMsgBubble);
				xmessage.imgPhoto = bm;
				renderBubble(xmessage.imgPhoto);
			} else {
				final Dream target = msg;
				WebMgr.instance().download_fileWithBlock(msg.picurl, localpath,
						new DownloadCompletion() {
							@Override
							public void onSuccess(String url, String filePath) {
								// Renders only if the view still shows this message in message
								// mode, so a slow download cannot overwrite newer content.
								if (!resMode && xmessage == target)
									onDownloadSuccess(url, filePath);
							}

							@Override
							public void onProgress(long downloadLen, long fileTotal) {

							}
							@Override
							public void onFailed(String url, int statusCode) {

							}
						});
			}
		}
	}
	private void renderBubble(Bitmap xbm)
	{
		if(xbm == null)
			return;
		int bmw = xbm.getWidth();
		int bmh = xbm.getHeight();
		// The box is 30% of screen width wide and 1.6 times that tall, e.g. 300x480 when sWidthPix
		// is 1000.
		int maxw = (int) (ZozoApp.sWidthPix * 0.3);
		int maxh = (int) (maxw * 1.6);
		final Rect outRect = new Rect(0, 0, maxw, maxh);
		final float scaleRateH = (float) (outRect.height()) / (float) bmh;
		final float scaleRateW = (float) (outRect.width()) / (float) bmw;
		// A bitmap that fits keeps its size, doubled when both sides are under 15% of screen
		// width, e.g. 100x80 becomes 200x160 at width 1000.
		if (scaleRateW >= 1.0 && scaleRateH >= 1.0) {
			outRect.right = bmw;
			outRect.bottom = bmh;
			if (bmw < (int) (ZozoApp.sWidthPix * 0.15)
					&& bmh < (int) (ZozoApp.sWidthPix * 0.15)) {
				outRect.right = bmw * 2;
				outRect.bottom = bmh * 2;
			}
		} else {
			// A larger bitmap is scaled by the smaller ratio, keeping aspect; e.g. 600x400 in
			// 300x480 gives ratios 0.5 and 1.2, so the result is 300x200.
			if (scaleRateW <= scaleRateH) {
				outRect.bottom = (int) (scaleRateW * (float) bmh);
			} else {
				outRect.right = (int) (scaleRateH * (float) bmw);
			}
		}
		bmw = outRect.width();
		bmh = outRect.height();
		Bitmap bitmap = Bitmap.createScaledBitmap(xbm, bmw, bmh, false);
		Bitmap output = Bitmap.createBitmap(bmw, bmh, Bitmap.Config.ARGB_8888); // 8888格式
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The photo is drawn with no paint first; the bubble drawn after with DST_IN keeps photo
		// pixels only where the bubble is opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(bitmap, 0, 0, null);
		outRect.right = bmw;
		outRect.bottom = bmh;
		Log.d("[ZOZO", "气泡 w=" + bmw + "h =" + bmh);
		// mask the picture with the bubble shape for the message direction; in resource mode the
		// direction comes from resmsgdir
		((resMode ? resmsgdir == DBConst.MD_FROMME : xmessage.toMe)
				? BubbleNPMgr.instance().getFromNP(getContext())
				: BubbleNPMgr.instance().getToNP(getContext()))
				.draw(canvas, outRect, paint);
		paint.setXfermode(null);
		setImageBitmap(output);
		setScaleType(ImageView.ScaleType.CENTER_CROP);
		setBackgroundResource(android.R.color.transparent);
	}
	private void onDownloadSuccess(String url, String filePath) {
		String imageUri = "file://" + filePath;
		Bitmap bm = ImageLoader.getInstance().loadImageSync(imageUri,
				ImageLoadTool.optionsMsgBubble);
		xmessage.imgPhoto = bm;
		renderBubble(xmessage.imgPhoto);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Replays the last mode; a resource id of 0 or less is not reloaded.
		isAttachedOnWindow = true;
		if (!resMode && xmessage != null)
			setImageData_internal(xmessage);
		else if (resMode && imageresid > 0)
			setCustImageResource(imageresid, resmsgdir);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isAttachedOnWindow = false;
		ImageLoader.getInstance().cancelDisplayTask(this);
	}
}
