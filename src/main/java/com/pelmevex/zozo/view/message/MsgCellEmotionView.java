/*
 * Shows an animated emotion GIF from the app assets. The message text is resolved to a file name
 * through EmotionsUtils, and render loads that asset into the GifImageView after the base
 * rendering. The inflater sets the direction and room flags, then runs afterInflate so that only
 * outgoing cells bind a spinner.
 */
package com.pelmevex.zozo.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.view.emoji.EmotionsUtils;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MsgCellEmotionView extends BaseMsgCellView {
	private GifImageView messageGif;
	
	public static MsgCellEmotionView inflater(Context context, ViewGroup parent, boolean isFromMe, boolean isRoom) {
		int layoutId = isFromMe ? R.layout.msgcell_emotion_fromme_item : R.layout.msgcell_emotion_tome_item;
		MsgCellEmotionView view = (MsgCellEmotionView) LayoutInflater.from(context).inflate(layoutId, parent, false);
		view.setIsFromMe(isFromMe);
		view.setIsRoom(isRoom);
		view.afterInflate();
		return view;
	}
	

	public MsgCellEmotionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		messageGif = (GifImageView) findViewById(R.id.message_image);
	}
	
	protected void afterInflate() {
		if (isFromMe)
			progressBar = (ProgressBar) findViewById(R.id.progress);
	}
	
	@Override
	public void render(XMessageModel msg, Context context) {
		super.render(msg, context);

		// Resolution order: the kulou table first, then the niu table, then a fixed default. For
		// example, if kulouForName returns "smile.gif", the asset path is "kulou/smile.gif".
		String fileName = EmotionsUtils.instance(context).kulouForName(xmessage.getMessage());
		String url;
		if (fileName != null && fileName.length() != 0) {
			url = "kulou/" + fileName;
		}
		else {
			fileName = EmotionsUtils.instance(context).niuForName(xmessage.getMessage());
			url = (fileName != null && fileName.length() != 0) ? "niu/" + fileName : null;
		}
		// When neither table matches the text, the cell falls back to kulou_angry.gif, so it
		// always attempts to load some asset.
		if (url == null || url.length() == 0) {
			url = "kulou/kulou_angry.gif";
		}

		// If the asset cannot be opened, the IOException is only printed and the view keeps
		// whatever drawable it already had.
		try {
			GifDrawable gifFromAssets = new GifDrawable(context.getAssets(), url);
			messageGif.setImageDrawable(gifFromAssets);
		
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public GifImageView getMessageGif() {
		return messageGif;
	}
}
