/*
 * Shows a voice clip for a Dream item. render loads the avatar, maps the clip URL to a local file
 * path, syncs the play animation with the shared AudioPlayerHandler, widens the bubble with the
 * clip's duration, and downloads the file when it is missing. startPlay registers a stop listener
 * on the handler, then plays the file and starts the animation. animationDrawable is shared by
 * render, startPlay and the stop listener, so render must run before startPlay.
 */
package com.pelmevex.zozo.view.message;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.event.AudioEvent;
import com.pelmevex.zozo.handler.AudioPlayerHandler;
import com.pelmevex.zozo.interf.DownloadCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Dream;

import de.greenrobot.event.EventBus;

import java.io.File;

public class DreamCellVoiceView extends RelativeLayout {
	private RelativeLayout messageLayout;
	private TextView audioDuration;
	private ProgressBar progressBar;
	private View audioUnreadNotify;
	private View audioAnttView;
	private ImageView avatar;
	private boolean isFromMe;

	public static DreamCellVoiceView inflater(Context context,
			ViewGroup parent, boolean isFromMe) {
		Log.e("[ZOZO]", "voiceCellRenderinflater5");
		int layoutId = isFromMe ? R.layout.dreamcell_voice_fromme_item
				: R.layout.dreamcell_voice_tome_item;

		// The cast only succeeds when the chosen layout's root element is this class.
		DreamCellVoiceView view = (DreamCellVoiceView) LayoutInflater.from(
				context).inflate(layoutId, parent, false);
		// Kept on each cell because render reads this flag to pick the animation.
		view.isFromMe = isFromMe;
		Log.e("[ZOZO]", "voiceCellRenderinflater6");
		return view;
	}

	public DreamCellVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		messageLayout = (RelativeLayout) findViewById(R.id.message_layout);
		audioAnttView = findViewById(R.id.audio_antt_view);
		audioDuration = (TextView) findViewById(R.id.audio_duration);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		audioUnreadNotify = findViewById(R.id.audio_unread_notify);
		avatar = (ImageView) findViewById(R.id.avatar);
	}

	/**
	 * Set by each render from audioAnttView's background; null until the first render.
	 */
	AnimationDrawable animationDrawable;

	public void render(final Dream msg, Context context) {
		// 加载图像
		ImageLoader.getInstance().displayImage(msg.avatar, avatar,
				ImageLoadTool.optionsAvatar);
		// The local file name is the URL's last path segment: "dir/clip.amr" gives "clip.amr", and
		// a URL with no slash is used whole.
		int lastIndex = msg.voiceurl.lastIndexOf("/");
		String name = msg.voiceurl;
		if (lastIndex >= 0) {
			name = msg.voiceurl.substring(lastIndex + 1, msg.voiceurl.length());
		}
		final String audiopath = Helper.getShifuRemoteAudioSavePath(name,
				context);
		Log.e("[ZOZO]", "audiopath" + audiopath);

		// 音频动画
		int antid = isFromMe ? R.anim.voice_play_fromme : R.anim.voice_play_tome;
		audioAnttView.setBackgroundResource(antid);
		animationDrawable = (AnimationDrawable) audioAnttView.getBackground();
		// If the handler is playing this same file, the animation starts so a re-rendered cell
		// still shows playback. Otherwise a running animation is stopped, reset to its first
		// frame, and a stop event is posted.
		if (AudioPlayerHandler.getInstance().getCurrentPlayPath() != null
				&& AudioPlayerHandler.getInstance().getCurrentPlayPath()
						.equals(audiopath)) {
			animationDrawable.start();
			Log.e("[ZOZO]", "render动画开始执行");
		} else {
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				Log.e("[ZOZO]", "render动画停止了");
				animationDrawable.selectDrawable(0);
				EventBus.getDefault().post(
						AudioEvent.ANIMOTION_STOP_PLAY);// 播放结束，激发接受事件
			}
		}

		audioDuration.setText(msg.voiceduration + "\"");

		// 适应音频文件长度
		final int duration = msg.voiceduration;
		// Width grows linearly from 72dp to 60% of the screen width over 60 seconds. For example,
		// with a 1080 px screen and minWidth 216, a 30-second clip gives 216 + (648 - 216) / 60 ×
		// 30 = 432. A clip longer than 60 seconds yields more than maxWidth.
		int maxWidth = (int) (ZozoApp.sWidthPix * 0.6);
		int minWidth = Helper.dip2px(context, 72);
		int width = minWidth + (int) ((maxWidth - minWidth) / 60f * duration);
		// This cast requires messageLayout's parent to be a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageLayout
				.getLayoutParams();
		layoutParams.width = width;
		messageLayout.setLayoutParams(layoutParams);

		// 检查下载完成或进行下载
		File audio = new File(audiopath);
		// The spinner is hidden first and shown only while a download is pending. Both the success
		// and failure callbacks hide it again.
		progressBar.setVisibility(View.GONE);
		if (!audio.exists()) {
			progressBar.setVisibility(View.VISIBLE);

			// The remote address comes from WebMgr.composeDreamPath(voiceurl), and the file is
			// saved to the same audiopath that the playing check compares against.
			WebMgr.instance().download_fileWithBlock(
					WebMgr.composeDreamPath(msg.voiceurl), audiopath,
					new DownloadCompletion() {
						@Override
						public void onProgress(long sofar, long total) {

						}

						@Override
						public void onSuccess(String filename, String code) {
							Log.e("[zozo]", "下载成功" + audiopath + "     网址"
									+ WebMgr.composeDreamPath(msg.voiceurl));
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onFailed(String code, int errcode) {
							Log.e("[zozo]", "下载失败");
							progressBar.setVisibility(View.GONE);
						}
					});
		}

	}

	public View getMessageLayout() {
		return messageLayout;
	}

	/**
	 * The listener is registered before playback starts, so onStop always finds it. Playback
	 * begins on a new thread after 200 ms, the animation is posted to the UI thread, and this
	 * method returns at once.
	 */
	public void startPlay(final String audioPath) {
		AudioPlayerHandler.getInstance().setAudioListener(
				new AudioPlayerHandler.AudioListener() {

					@Override
					public void onStop() {
						if (animationDrawable != null
								&& animationDrawable.isRunning()) {
							animationDrawable.stop();
							Log.e("[ZOZO]", "onStop---动画播放完毕");
							animationDrawable.selectDrawable(0);
							EventBus.getDefault().post(
									AudioEvent.ANIMOTION_STOP_PLAY);// 播放结束，激发接受事件
						}
						// 播放结束后从模式2恢复到模式0
						AudioPlayerHandler instance = AudioPlayerHandler
								.getInstance();
						// getContext is checked before the handler's audio mode is read or reset.
						if (getContext() != null && instance.getAudioMode(getContext()) == 2) {
							instance.setAudioMode(
									0, getContext());
						}
					}
				});
		new Thread() {
			@Override
			public void run() {
				try {
					// Any exception from the sleep or from startPlay is only printed, and the
					// animation is then never started.
					Thread.sleep(200);
					Log.e("[ZOZO]", "star---动画播放" + audioPath);
					AudioPlayerHandler.getInstance().startPlay(audioPath);
					post(new Runnable() {
						public void run() {
							animationDrawable.start();
						}
					});
					Log.e("[ZOZO]", "执行播放动画");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
