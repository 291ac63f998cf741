/*
 * Shows a voice message bubble whose width grows with its duration. It keeps a playback animation
 * in step with the shared audio player and fetches missing audio for received messages. The static
 * inflater sets direction and room, then afterInflate finds the unread dot, on received cells
 * only. Each render builds the local audio path from sender and message id and matches it against
 * the player to start or reset the animation. It resizes the bubble and starts a download when a
 * received file is absent. startPlay registers a stop listener on the player singleton, then
 * starts playback and the animation from a background thread.
 */
package com.pelmevex.zozo.view.message;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.event.AudioEvent;
import com.pelmevex.zozo.handler.AudioPlayerHandler;
import com.pelmevex.zozo.interf.DownloadCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.XMessageModel;

import de.greenrobot.event.EventBus;

import java.io.File;

public class MsgCellVoiceView extends BaseMsgCellView {

    private static String TAG = "MsgCellVoiceView";
    private View audioAnttView;
    private TextView audioDuration;
    private View audioUnreadNotify;

    private RelativeLayout messageLayout;

    /**
     * Re-read from the animation view's background on every render; startPlay and its stop
     * listener act on whichever drawable the latest render stored.
     */
    AnimationDrawable animationDrawable;

    public static MsgCellVoiceView inflater(Context context, ViewGroup root,boolean fromMe, boolean isRoom) {

        int layoutId = fromMe ? R.layout.msgcell_voice_fromme_item : R.layout.msgcell_voice_tome_item;
        MsgCellVoiceView itemView = (MsgCellVoiceView) LayoutInflater.from(context).inflate(layoutId, root, false);
        itemView.setIsFromMe(fromMe);
        itemView.setIsRoom(isRoom);

        itemView.afterInflate();
        return itemView;
    }

    public MsgCellVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageLayout = (RelativeLayout) findViewById(R.id.message_layout);
        audioAnttView = (View) findViewById(R.id.audio_antt_view);
        audioDuration = (TextView) findViewById(R.id.audio_duration);
        progressBar = (ProgressBar) findViewById(R.id.progress) ;

    }

    protected void afterInflate() {
        // Only received layouts carry the unread dot, so sent cells leave the field null; this
        // needs isFromMe to be set before the call.
        if (!isFromMe) {
            this.audioUnreadNotify = (View) findViewById(R.id.audio_unread_notify);
        }
    }

    @Override
    public void render(XMessageModel message, Context context) {
        super.render(message, context);
        // Built only from sender id and message id. It is both the download target and the key
        // matched against the player's current path.
        String voicePath = MsgMgr.instance(context).getLocalVoicePath(message.getFromgk(), message.getMessageid()) ;
        int bgId ;
        if (isFromMe){
            bgId = R.anim.voice_play_fromme;
        }else{
            bgId = R.anim.voice_play_tome;
        }
        audioAnttView.setBackgroundResource(bgId);
        animationDrawable= (AnimationDrawable) audioAnttView.getBackground();//获取动画的AnimationDrawable对象;
        // A recycled cell showing the message now playing restarts its animation. Any other cell
        // whose animation is running stops it, returns to frame 0 and posts ANIMOTION_STOP_PLAY.
        if (AudioPlayerHandler.getInstance().getCurrentPlayPath() != null && AudioPlayerHandler.getInstance().getCurrentPlayPath().equals(voicePath)){
            animationDrawable.start();
        }else{
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
                EventBus.getDefault().post(AudioEvent.ANIMOTION_STOP_PLAY);
            }
        }
        // The dot exists only on cells inflated with fromMe false, so an MD_TOME message must be
        // rendered in such a cell. The dot is hidden only for MS_VOICEMSG_READ.
        if (message.getMsgdir() == DBConst.MD_TOME) {
            if (message.getMsgstate() == DBConst.MS_VOICEMSG_READ) {
                this.audioUnreadNotify.setVisibility(View.GONE);
            }else{
                this.audioUnreadNotify.setVisibility(View.VISIBLE);
            }
        }
        audioDuration.setText(message.voiceduration + "\"");
        //调整语音条宽度
        float DEFAULT_AUDIO_MSG_MAX_DURATION = 60.0f;//最大时长为60秒
        int MAX_AUDIO_WIDTH = (int) (ZozoApp.sWidthPix * 0.6); // 最大宽度
        int DEFAULT_AUDIO_MIN_WIDTH = Helper.dip2px(context, 72);//最小宽度72dp
        // The width is the minimum plus a share of the range that grows linearly with duration. On
        // a 1080 px wide screen at density 3, the maximum is 648 and the minimum is 216, so each
        // second adds 7.2 px and 10 s gives 216 + 72 = 288 px. At 0 s the width is the minimum.
        int voiceMsgWidth = DEFAULT_AUDIO_MIN_WIDTH + (int) ((MAX_AUDIO_WIDTH - DEFAULT_AUDIO_MIN_WIDTH) / DEFAULT_AUDIO_MSG_MAX_DURATION * message.voiceduration);

        // The cast requires messageLayout's parent to be a LinearLayout in both voice layouts.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageLayout.getLayoutParams();
        params.width = voiceMsgWidth;
        messageLayout.setLayoutParams(params);

        // Hidden first so a recycled cell never keeps a spinner from an earlier message; it is
        // shown again only while a download runs.
        progressBar.setVisibility(View.GONE);
        //如果有语音，则判断本地语音路径是否存在语音，不存在，则下载
        if (xmessage.getMsgdir() == DBConst.MD_TOME) {
            if (!new File(voicePath).exists()) {
                progressBar.setVisibility(View.VISIBLE);
                // The remote address comes from WebMgr.composeAudioPath on the message url.
                // Success and failure both just hide the spinner, and progress reports are
                // ignored.
                WebMgr.instance().download_fileWithBlock(WebMgr.composeAudioPath(xmessage.url), voicePath, new DownloadCompletion() {
                    @Override
                    public void onSuccess(String path, String fileUrl) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onProgress(long current, long total) {

                    }

                    @Override
                    public void onFailed(String path, int statuscode) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    public View getMessageLayout() {
        return messageLayout;
    }

    /**
     * Hides the dot only if this cell still shows the message with that sender and id; sent cells
     * have no dot and are skipped by the null check.
     */
    public void setRead(long fromgk, long messageid) {
        if (this.xmessage == null) {
            return;
        }
        if (this.xmessage.getFromgk() == fromgk && this.xmessage.getMessageid() == messageid) {
            if (audioUnreadNotify != null) {
                this.audioUnreadNotify.setVisibility(View.GONE);
            }
            return;
        }
    }

    /**
     * 点播录音
     */
    public void startPlay(final String voicePath) {
        // On stop, the animation is halted and reset to frame 0 only if it was running, and then
        // the stop event is posted. The audio mode is set back to MODE_NORMAL only when it was
        // MODE_IN_CALL.
        AudioPlayerHandler.getInstance().setAudioListener(new AudioPlayerHandler.AudioListener() {

            @Override
            public void onStop() {
                if (animationDrawable!=null&&animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                    EventBus.getDefault().post(AudioEvent.ANIMOTION_STOP_PLAY);
                }
                AudioPlayerHandler audioPlayerHandler = AudioPlayerHandler.getInstance();
                if (getContext() != null) {
                    int audioType = audioPlayerHandler.getAudioMode(getContext());//获取当前音频模式
                    if (audioType == AudioManager.MODE_IN_CALL) {//切换成扬声器模式播放
                        audioPlayerHandler.setAudioMode(AudioManager.MODE_NORMAL, getContext());
                    }
                }
            }
        });
        // Playback starts on a background thread after 200 ms, and the animation is posted to the
        // UI thread. If startPlay throws, the exception is only printed and the animation does not
        // start.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(200);
                    AudioPlayerHandler.getInstance().startPlay(voicePath);
                    post(new Runnable() {
                        public void run() {
                            // Runs on the UI thread through post, since the drawable belongs to a
                            // view.
                            animationDrawable.start();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }
}
