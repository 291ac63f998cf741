/*
 * Plays a voice message meant to be heard once. A tap on the message layout marks an unread
 * incoming message as read, downloads its audio if no local copy exists yet, and then starts or
 * stops playback through the shared AudioPlayerHandler. The first tap that reaches playback starts
 * a 90-second countdown on the UI-thread handler, which closes the activity when it runs out. A
 * screen wake lock sized from the clip length keeps the display on while it plays. Every played
 * tap marks the message destroyed through MsgMgr, and onDestroy deletes the local audio file.
 */
package com.pelmevex.zozo.activity.messagerDestoy;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.handler.AudioPlayerHandler;
import com.pelmevex.zozo.interf.DownloadCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.message.XReadStateModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CharvoicemessagerActivity extends BaseActivity {
    XMessageModel message;
    private RelativeLayout messageLayout;
    private View audioAnttView;
    private TextView audioDuration;
    /**
     * Holds at most one entry, keyed by this message's id, and is handed to MsgMgr to report the
     * read state; a new map is made for each activity instance.
     */
    protected Map<Long, XReadStateModel> sendReadStateQueueDict = new HashMap<>();
    protected TextView timeView;
    private TextView message_content;
    protected PowerManager.WakeLock wakeLock;

    /**
     * Created on the thread that builds the activity, so the posted countdown ticks run on the UI
     * thread and may update views.
     */
    private Handler handler = new Handler();

    /**
     * Seconds left on the countdown; setTime lowers it once per second, and the activity finishes
     * once it reaches zero.
     */
    private int time = 90;

    /**
     * Stays true until the countdown has started, so repeated taps do not post a second ticking
     * chain that would count down twice as fast.
     */
    private boolean timerStarted = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_charvoicemessager);

        // The message comes serialized in the launching intent under the "message" key and must be
        // present, because every step below reads it.
        message = (XMessageModel)getIntent().getSerializableExtra("message");

        messageLayout = (RelativeLayout)findViewById(R.id.message_layout);

        audioAnttView = (View)findViewById(R.id.audio_antt_view);

        audioDuration = (TextView)findViewById(R.id.audio_duration);

        timeView = (TextView)findViewById(R.id.timeView);

        audioDuration = (TextView)findViewById(R.id.audioDuration);

        message_content = (TextView)findViewById(R.id.message_content);

        // Shows the duration followed by a quote sign; for example, 12 is shown as 12".
        audioDuration.setText(message.voiceduration+"\"");

        // Only voice-with-text messages show text, which is taken from the bigurl field; every
        // other type hides the text view.
        if (message.getMsgtype() == DBConst.MMT_VOICE_TEXT) {
            message_content.setText(message.bigurl);
        } else
            message_content.setVisibility(View.GONE);

        WebMgr.instance().composeAudioPath(message.url);

        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an incoming message that is not yet read is switched to read, and its
                // read-state entry is queued here so the lookup further down finds it.
                if(message.getMsgdir() == DBConst.MD_TOME && message.getMsgstate() != DBConst.MS_VOICEMSG_READ){
                    message.setMsgstate(DBConst.MS_VOICEMSG_READ);
                    XReadStateModel readState = sendReadStateQueueDict.get(message.getMessageid());
                    if(readState == null){
                        readState = new XReadStateModel();
                        readState.msg = message;
                        readState.bHandled = false;
                        sendReadStateQueueDict.put(message.getMessageid(), readState);
                    }
                }
                // Releasing any earlier lock and clearing the field lets acquireWakeLock below
                // create a fresh lock with this clip's timeout, because it only acquires a lock
                // when the field is null.
                releaseWakeLock();
                String audioPath = MsgMgr.instance(CharvoicemessagerActivity.this).getLocalVoicePath(message.getFromgk(), message.getMessageid());
                //语音可能未下载
                if (message.getMsgdir() == DBConst.MD_TOME) {
                    File file = new File(audioPath);
                    // The tap ends here while the download runs, so the timer, the read report and
                    // the destroy flag all wait until the file exists.
                    if (!file.exists()) {
                        //下载音频
                        WebMgr.instance().download_fileWithBlock(WebMgr.instance().composeAudioPath(message.url), audioPath, new DownloadCompletion() {
                            @Override
                            public void onSuccess(String cachePath, String URL) {
                                // Once the file is downloaded the tap runs again and plays it.
                                if (!isFinishing()) {
                                    messageLayout.performClick();
                                }
                            }

                            @Override
                            public void onFailed(String URL, int errCode) {

                            }

                            @Override
                            public void onProgress(long written, long totalBytes) {

                            }
                        });
                        return;
                    }
                }

                Log.e("[ZOZO]","audioPath"+audioPath);
                final String currentPlayPath = AudioPlayerHandler.getInstance().getCurrentPlayPath();
                // A tap while this same clip is playing only stops it; if a different clip is
                // playing, that clip is stopped and this one starts instead.
                if(currentPlayPath != null && AudioPlayerHandler.getInstance().isPlaying()){
                    AudioPlayerHandler.getInstance().stopPlayer();
                    if(currentPlayPath.equals(audioPath)){
                        return;
                    }
                }
                startPlay(audioPath);
                // The timeout is the clip length plus ten seconds, times 1000; for example, a
                // 5-second clip gives (5 + 10) * 1000 = 15000.
                acquireWakeLock(CharvoicemessagerActivity.this, (message.voiceduration + 10) * 1000);
                XReadStateModel readState = sendReadStateQueueDict.get(message.getMessageid());
                if(readState == null){
                    readState = new XReadStateModel();
                    readState.msg = message;
                    readState.bHandled = false;
                    sendReadStateQueueDict.put(message.getMessageid(), readState);
                }
                // Only incoming messages report their read state back, while every played tap
                // marks the message destroyed, whichever way it was sent.
                if(message.getMsgdir() == DBConst.MD_TOME) {
                    MsgMgr.instance(CharvoicemessagerActivity.this).onUIReadMsgStateChanged(sendReadStateQueueDict, true);
                }
                MsgMgr.instance(CharvoicemessagerActivity.this).setMessageDestoryed(message);
                // The countdown starts on the first tap that reaches playback, not when the screen
                // opens.
                if (timerStarted) {
                    setTime();
                    timerStarted = false;
                }
            }
        });
    }

    /**
     * Releases the lock only while it is still held, since a timed lock may already have run out;
     * exceptions are logged, and the field is cleared in every case.
     */
    protected void releaseWakeLock(){
        try{
            if(wakeLock != null && wakeLock.isHeld()){
                wakeLock.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        wakeLock = null;
    }

    /**
     * Does nothing while a lock is already stored, so callers must release it first to apply a new
     * timeout; the seconds argument is passed straight to acquire as its timeout.
     */
    protected void acquireWakeLock(Context appContext, long seconds){
        try{
            if(wakeLock == null) {
                PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "zozo_msgcheckwakelock");
                wakeLock.acquire(seconds);
                Log.i("[ZOZO]", "acquireWakeLock:" + seconds);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Registers a stop listener on the shared player before playback starts, so that when the clip
     * ends or is stopped the wave animation halts and resets to its first frame.
     */
    public void startPlay(final String audioPath){
        final AnimationDrawable animationDrawable = (AnimationDrawable)audioAnttView.getBackground();
        AudioPlayerHandler.getInstance().setAudioListener(new AudioPlayerHandler.AudioListener() {
            @Override
            public void onStop() {
                if(animationDrawable != null && animationDrawable.isRunning()){
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                }
                AudioPlayerHandler instance = AudioPlayerHandler.getInstance();
                if ( CharvoicemessagerActivity.this != null && instance.getAudioMode(CharvoicemessagerActivity.this) == 2) {
                    instance.setAudioMode(0,CharvoicemessagerActivity.this);
                }
            }
        });

        // Playback starts about 200 ms after the tap, on a separate thread, so the click handler
        // returns at once; the animation is started on the UI thread.
        Thread openVoice = new Thread(){
            public void run() {
                try {
                    Thread.sleep(200);
                    AudioPlayerHandler.getInstance().startPlay(audioPath);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            animationDrawable.start();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        };
        openVoice.start();
    }


    /**
     * Each tick posts the next one a second later, so the chain runs until time reaches zero.
     * Starting from 90, the view shows 89 after one second and 0 after 90 seconds, and the 91st
     * tick finishes the activity.
     */
    public void setTime (){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(time <= 0){
                    finish();
                }else{
                    time --;
                    setTime ();
                    timeView.setText(""+time);
                    startAnimal();
                }
            }
        },1000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the pending ticks keeps a queued runnable from updating views or calling finish
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        // The downloaded or cached audio is deleted when the screen closes, so no local copy of
        // the voice remains.
        String audioPath = MsgMgr.instance(this).getLocalVoicePath(message.getFromgk(), message.getMessageid());
        File file = new File(audioPath);
        if(file.exists())file.delete();
    }

    /**
     * Shrinks the countdown number from full to half size around its centre over one second,
     * matching the tick interval, so each new value pulses once.
     */
    private void startAnimal(){
        AnimationSet animationSet = new AnimationSet(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        animationSet.addAnimation(scaleAnimation);
        timeView.startAnimation(animationSet);
    }
}
