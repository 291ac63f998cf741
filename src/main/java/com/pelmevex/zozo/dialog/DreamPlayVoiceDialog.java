/*
 * Shows a dialog that plays one voice clip from its remote URL and caches the file locally.
 * playVoice maps the URL's last path segment to a local path. If that file exists, it plays it at
 * once; otherwise it downloads the file through WebMgr and plays it on success. Playback is posted
 * through mHandler to onPlay, which toggles the shared AudioPlayerHandler: a request for the file
 * already playing stops it, and any other path replaces the current clip. While a clip plays, the
 * pause icon shows and the host activity's screen stays on; the player's stop callback reverses
 * both.
 */
package com.pelmevex.zozo.dialog;

import android.app.Dialog;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.handler.AudioPlayerHandler;
import com.pelmevex.zozo.interf.DownloadCompletion;
import com.pelmevex.zozo.manager.WebMgr;

import java.io.File;

public class DreamPlayVoiceDialog extends Dialog implements
		android.view.View.OnClickListener {

	public Button replyButton;
	public Button putBack;

	private Handler mHandler = new Handler();

	public TextView name;
	public ImageView sexIv;
	public TextView distance;
	public TextView place;
	private BaseActivity context;
	/**
	 * Assigned from the constructor. The methods below take their own url parameters, which shadow
	 * this field.
	 */
	public String url = "";
	public ImageView avater;

	private FloatingActionButton mPlayButton = null;
	/**
	 * Set true before the player actually starts. It is cleared by the player's stop callback or
	 * by onPlay.
	 */
	private boolean playing = false;
	public ImageView playView;

	/**
	 * Builds an untitled dialog from its layout and binds the views. Back cancels it, but a touch
	 * outside does not. Playback starts only when playVoice is called.
	 */
	public DreamPlayVoiceDialog(BaseActivity context, String url) {
		super(context);
		this.context = context;
		this.url = url;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_voice_recordplay);

		initView();

	}

	private void initView() {
		name = (TextView) findViewById(R.id.name);
		sexIv = (ImageView) findViewById(R.id.sex);
		place = (TextView) findViewById(R.id.place);
		distance = (TextView) findViewById(R.id.distance);
		replyButton = (Button) findViewById(R.id.throwbutton);
		avater = (ImageView) findViewById(R.id.avatar);
		putBack = (Button) findViewById(R.id.exchangebutton);
		replyButton.setOnClickListener(this);
		putBack.setOnClickListener(this);
		playView = (ImageView) findViewById(R.id.playvideo);
	}

	/**
	 * Does nothing for a null or empty URL. For "a/b/clip.spx" the cached name is "clip.spx". A
	 * URL without a slash is used whole, and one ending in a slash gives an empty name. The local
	 * variable name shadows the TextView field of the same name.
	 */
	public void playVoice(String remoteUrl) {
		if (remoteUrl != null && remoteUrl.length() > 0) {
			String localVoice;

			String name = remoteUrl;

			int pos = remoteUrl.lastIndexOf("/");
			if (pos >= 0) {
				name = remoteUrl.substring(pos + 1, remoteUrl.length());
			}
			localVoice = Helper.getShifuRemoteAudioSavePath(name, context);

			File voiceFile = new File(localVoice);
			if (voiceFile.exists()) {
				// play voice file
				doPlayVoice(localVoice);
			} else {
				// download it;
				doWebDownloadVoice(remoteUrl, localVoice);
			}

			Log.d("[ZOZO]", "playVoice O:" + remoteUrl + " l:" + localVoice);
		}

	}

	/**
	 * Blocks overlapping downloads. A request made while one is pending is dropped, not queued,
	 * and either callback clears the flag.
	 */
	private boolean isdownvoice = false;

	private void doWebDownloadVoice(String remoteVoice,
			final String localVoice) {

		if (isdownvoice) {
			return;
		}
		isdownvoice = true;

		Log.e("[ZOZO]", "下载路径" + WebMgr.composeDreamPath(remoteVoice) + "   localVoice" + localVoice);
		// WebMgr.composeDreamPath builds the server path from the remote URL. On success the local
		// copy, not the URL, is what gets played.
		WebMgr.instance()
				.download_fileWithBlock(WebMgr.composeDreamPath(remoteVoice), localVoice, new DownloadCompletion() {
					@Override
					public void onSuccess(String url, String filePath) {
						isdownvoice = false;
						Log.e("[ZOZO]","下载路径成功"+url);
						doPlayVoice(localVoice);
					}

					@Override
					public void onFailed(String url, int error) {
						isdownvoice = false;
						Log.e("[ZOZO]","下载失败");
					}

					@Override
					public void onProgress(long current, long max) {
					}
				});

	}

	/**
	 * Posting through mHandler runs initPlay on the thread whose looper mHandler was bound to when
	 * the dialog was built, whichever thread the download callback used.
	 */
	private void doPlayVoice(String voice) {
		if (voice != null && voice.length() > 0) {
			try {
				final String fvoice = voice;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						initPlay(fvoice);
					}
				});
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Here url is the local file path passed down from doPlayVoice. With finish false the method
	 * toggles playback. A busy player is stopped first, and if it was playing this same path the
	 * method ends with the play icon shown, so a second request stops the clip. With finish true
	 * it only stops the player and resets the icon and the screen flag.
	 */
	private void onPlay(boolean finish, final String url) {
		if (!finish) {
			String currentfile = AudioPlayerHandler.getInstance()
					.getCurrentPlayPath();
			Log.d("[ZOZO]", "播放声音currentPlayPath: " + currentfile);
			if (currentfile != null
					&& AudioPlayerHandler.getInstance().isPlaying()) {
				AudioPlayerHandler.getInstance().stopPlayer();
				if (currentfile.equals(url)) {
					playing = false;
					playView.setImageResource(R.drawable.ic_mediaplay_dream);
					context.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					return;
				}
			}
			Log.e("[ZOZO]","播放声音: " + url);

			// The listener is installed before playback begins. Its stop callback resets this
			// dialog's icon and screen flag and returns the audio mode from MODE_IN_CALL to
			// MODE_NORMAL.
			AudioPlayerHandler.getInstance().setAudioListener(
					new AudioPlayerHandler.AudioListener() {
						@Override
						public void onStop() {
							Log.e("[ZOZO]","播放声音结束");
							playing = false;
							playView.setImageResource(R.drawable.ic_mediaplay_dream);
							if (context != null) {
								context.getWindow()
										.clearFlags(
												WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
							AudioPlayerHandler handler = AudioPlayerHandler
									.getInstance();
							if (getContext() != null
									&& handler.getAudioMode(getContext()) == AudioManager.MODE_IN_CALL) {
							    handler.setAudioMode(AudioManager.MODE_NORMAL, getContext());
							}
						}
					});

			// startPlay runs on a new thread about 200 ms later, so the pause icon and
			// keep-screen-on flag below are set before playback starts.
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(200);
						AudioPlayerHandler.getInstance().startPlay(url);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}.start();

			playing = true;
			playView.setImageResource(R.drawable.ic_media_dreampause);
			context.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		} else {
			if (AudioPlayerHandler.getInstance().getCurrentPlayPath() != null
					&& AudioPlayerHandler.getInstance().isPlaying()) {
				AudioPlayerHandler.getInstance().stopPlayer();
			}
			playing = false;
			playView.setImageResource(R.drawable.ic_mediaplay_dream);
			context.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

	}

	private void initPlay(String url) {
		onPlay(false, url);
	}

	@Override
	public void onClick(View v) {
		// Only the throw button acts, dismissing the dialog.
		switch (v.getId()) {
		case R.id.exchangebutton:

			break;
		case R.id.throwbutton:
			this.dismiss();
			break;
		}

	}

}
