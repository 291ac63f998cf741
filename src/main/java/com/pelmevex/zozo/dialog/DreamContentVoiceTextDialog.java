/*
 * Shows a title-less dialog with sender details, a text field, an image grid and a voice row, and
 * plays a remote voice clip. playVoice turns the clip URL into a local file path. If that file
 * exists, it plays it at once; if not, it downloads the clip through WebMgr and plays it when the
 * download succeeds. Playback is posted to the dialog's Handler and then run by onPlay against the
 * shared AudioPlayerHandler singleton. onPlay keeps the playing flag, the play/pause icon on
 * buttonFloating and the activity window's keep-screen-on flag in step, and the AudioListener's
 * onStop resets all three.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.handler.AudioPlayerHandler;
import com.pelmevex.zozo.interf.DownloadCompletion;
import com.pelmevex.zozo.manager.WebMgr;

import java.io.File;

public class DreamContentVoiceTextDialog extends Dialog implements View.OnClickListener {


    private BaseActivity context;
    public TextView name, place, distance, timelenTv;
    public Button replyButton, putBack;
    public ImageView avater, sexIv;
    public LinearLayout playView;
    public FloatingActionButton buttonFloating;
    public EditText textViewContent;
    public GridView gridView;
    /**
     * Holds the constructor argument; playVoice takes its URL as a parameter instead of reading
     * this field.
     */
    public String url = "";
    /**
     * True while a download is in flight; doWebDownloadVoice returns early while it is set, and
     * both onSuccess and onFailed clear it so a later call can try again.
     */
    private boolean isdownvoice = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the dialog, so
     * construction must happen on a thread that has one, such as the main thread.
     */
    private Handler mHandler = new Handler();

    private FloatingActionButton mPlayButton = null;
    private boolean playing = false;

    /**
     * A BaseActivity is needed here because onPlay sets and clears keep-screen-on on that
     * activity's window.
     */
    public DreamContentVoiceTextDialog(BaseActivity context, String url) {
        super(context);
        this.context = context;
        this.url = url;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_contentpicvoice_recordplay);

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
        textViewContent = (EditText) findViewById(R.id.contenttv);

        replyButton.setOnClickListener(this);
        putBack.setOnClickListener(this);

        playView = (LinearLayout) findViewById(R.id.g11_announcemendetails_recordfile);
        timelenTv = (TextView) findViewById(R.id.voicetimelen);
        buttonFloating = (FloatingActionButton) findViewById(R.id.fab_play);
        gridView = (GridView) findViewById(R.id.gridView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.throwbutton:
                this.dismiss();
                break;
            case R.id.exchangebutton:

                break;
        }
    }

    /**
     * A null or empty URL does nothing. The file name is the text after the last slash, for
     * example "dream/v/123.amr" gives "123.amr"; with no slash, lastIndexOf returns -1 and the
     * whole string is used.
     */
    public void playVoice(String correctVoiceUrl) {
        if (correctVoiceUrl != null && correctVoiceUrl.length() > 0) {
            String voiceFileName = correctVoiceUrl;
            int index = voiceFileName.lastIndexOf("/");
            if (index >= 0) {
                voiceFileName = voiceFileName.substring(index + 1, voiceFileName.length());
            }
            String localVoice = Helper.getShifuRemoteAudioSavePath(voiceFileName, context);
            File file = new File(localVoice);
            // A cached copy is played at once; otherwise the download's success callback does the
            // playing later.
            if (file != null && file.exists()) {
                doPlayVoice(localVoice);

            } else {
                doWebDownloadVoice(correctVoiceUrl, localVoice);
            }

            Log.d("[ZOZO]", "playVoice O:" + correctVoiceUrl + " l:" + localVoice);
        }
    }

    /**
     * The request URL is built by WebMgr.composeDreamPath from the remote path, and the file is
     * written to localVoice.
     */
    private void doWebDownloadVoice(String remoteVoice, final String localVoice) {
        if (isdownvoice) {
            return;
        }
        // The flag is set before the request starts, so repeated calls made while it is pending
        // are dropped.
        isdownvoice = true;

        Log.e("[ZOZO]", "下载路径" + WebMgr.composeDreamPath(remoteVoice) + "   localVoice" + localVoice);
        WebMgr.instance().download_fileWithBlock(WebMgr.composeDreamPath(remoteVoice)
                , localVoice, new DownloadCompletion() {
                    @Override
                    public void onProgress(long totalSize, long doneSize) {

                    }

                    @Override
                    public void onSuccess(String url, String saveUrl) {
                        isdownvoice = false;

                        Log.e("[ZOZO]", "下载路径成功" + url);
                        // Plays the localVoice path captured from the caller, not the saveUrl that
                        // the callback passes in.
                        doPlayVoice(localVoice);
                    }

                    @Override
                    public void onFailed(String url, int resultcode) {
                        isdownvoice = false;

                        Log.e("[ZOZO]", "下载失败");
                    }
                });
    }

    /**
     * Posting to mHandler makes initPlay, and so onPlay's view updates, run on the thread that
     * owns mHandler, whichever thread called this method. An exception while posting is ignored.
     */
    private void doPlayVoice(final String voice) {
        if (voice != null && voice.length() > 0) {
            try {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initPlay(voice);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * With isStopPlay false, it starts currenturl or stops it if it is already playing. With true,
     * it stops whatever is playing. initPlay only ever passes false.
     */
    private void onPlay(boolean isStopPlay , final String currenturl) {
        if (!isStopPlay) {
            final String currentPlayPath = AudioPlayerHandler.getInstance().getCurrentPlayPath();
            Log.d("[ZOZO]", "播放声音currentPlayPath: " + currentPlayPath);
            // Any clip that is playing is stopped first. If it is the same path, the call acts as
            // a toggle and returns without restarting. If it is a different path, execution falls
            // through and starts the new clip.
            if (currentPlayPath != null && AudioPlayerHandler.getInstance().isPlaying()) {
                AudioPlayerHandler.getInstance().stopPlayer();
                // tapping the voice that is already playing stops it
                if (currentPlayPath.equals(currenturl)) {
                    playing = false;
                    buttonFloating.setImageResource(R.drawable.ic_media_play);
                    context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    return;
                }
            }

            Log.e("[ZOZO]", "播放声音: " + currenturl);

            // This replaces the singleton's listener. When playback stops, onStop resets the icon
            // and the screen flag, and switches the audio mode back to MODE_NORMAL only if it is
            // MODE_IN_CALL.
            AudioPlayerHandler.getInstance().setAudioListener(new AudioPlayerHandler.AudioListener() {
                @Override
                public void onStop() {

                    Log.e("[ZOZO]", "播放声音结束");
                    playing = false;
                    buttonFloating.setImageResource(R.drawable.ic_media_play);
                    if (context != null) {
                        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    AudioPlayerHandler audioPlayerMgr = AudioPlayerHandler.getInstance();
                    if (getContext() != null) {
                        if (audioPlayerMgr.getAudioMode(getContext()) == AudioManager.MODE_IN_CALL) {
                            audioPlayerMgr.setAudioMode(AudioManager.MODE_NORMAL , getContext());
                        }
                    }
                }
            });

            // startPlay runs on a new thread after a 200 ms sleep, so the calling thread is not
            // blocked. Any exception is only printed, which leaves playing true and the pause icon
            // showing.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);

                        AudioPlayerHandler.getInstance().startPlay(currenturl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

            // These updates run right away, before the delayed startPlay, so the pause icon
            // appears before the sound starts.
            playing = true;
            buttonFloating.setImageResource(R.drawable.ic_media_pause);

            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {

            // Stops the player only when it reports a current path and is playing; the UI reset
            // below runs either way.
            if (AudioPlayerHandler.getInstance().getCurrentPlayPath() != null
                    && AudioPlayerHandler.getInstance().isPlaying()) {
                AudioPlayerHandler.getInstance().stopPlayer();
            }
            playing = false;
            buttonFloating.setImageResource(R.drawable.ic_media_play);

            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void initPlay(final String voicePath) {
        onPlay(false , voicePath);
    }

}
